/*
 * Pairs pyGetProbe with a writer that stores plvl and pw for an experiment path.
 */
package com.solrotra.nmr.common.interfaces.py;

public interface IPyGetProbeCmd {

	public void pyGetProbe() throws Exception;

	// will call notready
	public void pyWritePlvlAndPwToProbeFile(double plvl, double pw, String exp_path, boolean en) throws Exception;
}
