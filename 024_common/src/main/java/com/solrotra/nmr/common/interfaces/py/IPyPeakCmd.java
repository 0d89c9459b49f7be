package com.solrotra.nmr.common.interfaces.py;

import com.solrotra.nmr.common.exception.jy.StopException;

public interface IPyPeakCmd {

	// will call noready
	public void ppa() throws Exception;

	// with @ws
	// will call noready
	public void ppa(Object ws) throws Exception;

	// will call noready
	public double[][] getPeaks() throws Exception;

	// will call noready
	public double[][] getPeaks(Object ws) throws Exception;

	// will call noready
	public void updatePeakShow() throws StopException;

	// with @ws
	// will call noready
	public void updatePeakShow(Object ws) throws StopException;

	/**
	 * getPeaksInfo declares Exception, but updatePeakShow declares only StopException, so callers
	 * need different handling.
	 */
	public String getPeaksInfo() throws Exception;

	public String getPeaksInfo(Object ws) throws Exception;
}
