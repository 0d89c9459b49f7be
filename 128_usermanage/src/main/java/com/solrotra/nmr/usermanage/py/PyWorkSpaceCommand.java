/*
 * Returns the workspace root path for the current user to Python callers through Py4j, but first
 * raises StopException and logs when Py4jUtil reports that execution was stopped.
 */
package com.solrotra.nmr.usermanage.py;

import com.solrotra.nmr.common.exception.jy.StopException;
import com.solrotra.nmr.common.interfaces.py.IPyWorkSpaceCmd;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.util.Py4jUtil;

public class PyWorkSpaceCommand implements IPyWorkSpaceCmd {

	@Override
	public String getWorkPathOfCurrentUser() throws StopException {
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("getWorkPathOfCurrentUser is stopped");
			throw new StopException("getWorkPathOfCurrentUser is stopped.");
		}

		return NmrUser.wksRoot;
	}

}
