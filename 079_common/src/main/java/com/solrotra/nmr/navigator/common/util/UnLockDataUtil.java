/*
 * Decides whether the current user may unlock a data file. It returns true only if the file is
 * locked and the user holds the "UnLock All Data" permission or is the recorded lock user. When
 * VerifyTimer reports more than five minutes since the last verification, the user must also pass
 * a verification dialog.
 */
package com.solrotra.nmr.navigator.common.util;

import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.navigator.common.language.Messages;
import com.solrotra.nmr.navigator.common.ui.VerifyUserDialog;

import java.io.File;

import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;

public class UnLockDataUtil {

	public static boolean verifyFile(File file) {
		String filePath = file.getAbsolutePath().replace(File.separator, "/");
		WnmrIn in = new WnmrIn();
		String isLocked = in.getAttribute(file, "", "lock");
		// A missing, empty or "false" lock attribute means there is nothing to unlock.
		if (isLocked == null || isLocked.isEmpty() || isLocked.equals("false")) {
			return false;
		}
		if (!UserPermissionsUtil.hasPermissions("UnLock All Data")) {
			String userName = in.getAttribute(file, "", "lockuser");
			if (userName != null && !userName.isEmpty() && userName.equals(NmrUser.username)) {
			} else {
				NMRLog.warn(NLS.bind(Messages.UnLockDataUtil_unlockFailed, filePath, userName));
				return false;
			}
		}
		long currTime = System.currentTimeMillis();
		if (VerifyTimer.isOverTime(currTime)) {
			boolean isGxPUser = false;
			VerifyUserDialog loginDialog = new VerifyUserDialog(null, isGxPUser, NmrUser.username);
			int rtn = loginDialog.open();
			// Only a successful dialog restarts the timer, so after a cancel the next call prompts
			// again.
			if (rtn == Window.CANCEL || rtn == 7) {
				return false;
			} else {
				VerifyTimer.setVerifyTime(currTime);
			}
		}
		return true;
	}
}
