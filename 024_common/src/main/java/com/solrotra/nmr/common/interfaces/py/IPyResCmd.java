package com.solrotra.nmr.common.interfaces.py;

/**
 * Both overloads return the result as a String, so a caller that needs a number must parse it.
 */
public interface IPyResCmd {

	// will call noready
	public String res() throws Exception;

	// with @ws
	// will call noready
	public String res(Object ws) throws Exception;
}
