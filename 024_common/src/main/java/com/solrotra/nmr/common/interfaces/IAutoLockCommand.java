/*
 * A lock contract with start, stop and file check, plus two Python forms that return boolean and
 * may throw.
 */
package com.solrotra.nmr.common.interfaces;

public interface IAutoLockCommand {
	
	public void alock();
	
	public boolean checkAutoLockFile();
	
	public void stopalock();
	
	public boolean alock4python() throws Exception;
	
	public boolean alock4python(int frq) throws Exception;
}
