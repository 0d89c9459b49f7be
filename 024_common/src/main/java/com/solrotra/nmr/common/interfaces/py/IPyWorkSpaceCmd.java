/*
 * Declares one lookup returning the current user's work path, failing with StopException.
 */
package com.solrotra.nmr.common.interfaces.py;

import com.solrotra.nmr.common.exception.jy.StopException;

public interface IPyWorkSpaceCmd {

	// will call noready
	public String getWorkPathOfCurrentUser() throws StopException;
}
