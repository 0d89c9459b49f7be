/*
 * Declares one argument-free deptproc command that may throw any Exception.
 */
package com.solrotra.nmr.common.interfaces.py;

public interface IPyDeptCmd {

	public void deptproc() throws Exception;

}
