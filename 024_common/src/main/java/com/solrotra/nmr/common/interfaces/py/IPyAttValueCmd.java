/*
 * Declares four attval queries over Double inputs that differ mainly in result shape: a String, a
 * double, a list, or a list of lists.
 */
package com.solrotra.nmr.common.interfaces.py;

import java.util.List;

public interface IPyAttValueCmd {

	public String attval(Double freq1, Double freq2) throws Exception;

	public List<List<Double>> attvalFloat(Double distance, Double freqFrom) throws Exception;

	public double attvale(Double distance, Double freqFrom, Double hz_ppm) throws Exception;

	public List<Double> attvalb(Double distance, Double freqFrom, Double hz_ppm) throws Exception;

}
