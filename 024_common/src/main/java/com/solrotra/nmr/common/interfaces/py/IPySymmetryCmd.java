package com.solrotra.nmr.common.interfaces.py;

/**
 * Neither method takes arguments, and neither has a workspace overload.
 */
public interface IPySymmetryCmd {

	// will call notready
	public void sym() throws Exception;

	// will call noready
	public void symj() throws Exception;

}
