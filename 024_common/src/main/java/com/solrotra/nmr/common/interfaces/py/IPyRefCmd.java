/*
 * Declares aref and arefBySolvent, two argument-free commands that may throw.
 */
package com.solrotra.nmr.common.interfaces.py;

public interface IPyRefCmd {
	public void aref() throws Exception;

	public void arefBySolvent() throws Exception;
}
