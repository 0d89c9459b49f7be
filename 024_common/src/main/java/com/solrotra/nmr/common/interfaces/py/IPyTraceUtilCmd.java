package com.solrotra.nmr.common.interfaces.py;

/**
 * Every makePS form returns a String. range_left and range_right are ints, and each form has a
 * workspace overload.
 */
public interface IPyTraceUtilCmd {

	// will call noready
	public String makePS() throws Exception;

	// will call noready
	public String makePS(int range_left, int range_right) throws Exception;

	// with @ws
	// will call noready
	public String makePS(Object ws) throws Exception;

	// with @ws
	// will call noready
	public String makePS(Object ws, int range_left, int range_right) throws Exception;
}
