/*
 * Declares two experiment creators returning a String; only newExpT takes a useSample flag.
 */
package com.solrotra.nmr.common.interfaces.py;

public interface IPyNewExpCmd {

	public String newExpT(String exp_dsp, boolean useSample, String samFile, int scans, boolean opt) throws Exception;

	// will call notready
	public String newExpF(String exp_dsp, String samFile, int scans, boolean opt) throws Exception;
}
