/*
 * Declares one argument-free tilt command that may throw any Exception.
 */
package com.solrotra.nmr.common.interfaces.py;

public interface IPyTiltCmd {

	public void tilt() throws Exception;

}
