package com.solrotra.nmr.common.interfaces.py;

/**
 * abs and dc each have a workspace overload, and abs also takes a float cutoff array.
 */
public interface IPyBaseLineCmd {

	// will call noready
	public void abs() throws Exception;

	// will call noready
	public void dc() throws Exception;

	// with @ws
	// will call noready
	public void abs(Object ws) throws Exception;

	// will call noready
	public void dc(Object ws) throws Exception;

	// will call noready
	public void abs(float[] cutoff) throws Exception;

	// will call noready
	public void abs(Object ws, float[] cutoff) throws Exception;

}
