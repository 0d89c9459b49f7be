/*
 * Declares one autoPrint command taking its synchronize setting as a String.
 */
package com.solrotra.nmr.common.interfaces.py;

public interface IPyAutoPrintCmd {

	public void autoPrint(String synchronize) throws Exception;
}
