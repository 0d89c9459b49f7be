/*
 * Unlocks a chosen set of NMR data files, for users who hold the unlock permission. After the
 * permission check, a dialog returns the selected files. Each file that passes the NMR file check
 * and is reported locked has its lock cleared through WnmrOut and gets an audit entry naming the
 * current user. The navigator is refreshed once at the end.
 */
package com.solrotra.nmr.navigator.ui.handlers;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.ui.util.Util;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.core.datacenter.util.audit.AuditNmrLog;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.navigator.common.util.NavigatorUtil;
import com.solrotra.nmr.navigator.ui.dialogs.UnLockAllDataDialog;
import com.solrotra.nmr.navigator.util.Messages;

import java.io.File;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Display;

/**
 * Class for unlock all data.
 */
public class UnlockAllDataHandler extends AbstractEditHandler {

	private final String PERMIS_NAME_UNLOCK_DATA = "UnLock All Data";
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (!verifyPermission()) {
			return null;
		}
		
		UnLockAllDataDialog dataDialog = new UnLockAllDataDialog(Display.getCurrent().getActiveShell());
		if (dataDialog.open() == Dialog.OK) {
			List<File> fileList = dataDialog.getSelectedPaths();
			if (fileList == null || fileList.isEmpty()) {
				NMRLog.warn(Messages.UnLockAllDataDialog_nodata);
				return null;
			}

			// Each file is handled on its own: a failed unlock is logged and the loop continues
			// with the next file.
			for (File file : fileList) {
				unlockOneData(file);
			}
			NavigatorUtil.getCommonViewer().refresh();
			NMRLog.info(Messages.UnlockAllDataHandler_unlockEnd);
		} else {
			return null;
		}

		return null;
	}

	private boolean unlockOneData(File file) {
		if (file == null) {
			return false;
		}
		// The forward-slash path is used only in the failure message.
		String filePath = file.getAbsolutePath().replace(File.separator, "/");
		
		if (this.checkNmrFile(file)) {
			// Files not reported as locked are skipped and return false, with no audit entry
			// written.
			if(Util.isDataLock(file,new boolean[]{false})) {
				try {
					WnmrOut wnmrOut = new WnmrOut();
					wnmrOut.setNmrFileLock(file, false, "");
				} catch (HDFException e) {
					NMRLog.error(Messages.UnlockDataHandler_unlockFailed + filePath);
					e.printStackTrace();
					return false;
				}
				// The audit entry is written only after the lock was cleared without an exception.
				AuditNmrLog.write(file.getAbsolutePath(), "", "Unlock Data by " + NmrUser.username);
				return true;
			}
		}
		return false;
	}
	
	private boolean verifyPermission() {
		// Without the permission, the log text from UserPermissionsUtil is written as a warning
		// and no dialog opens.
		if (UserPermissionsUtil.hasPermissions(PERMIS_NAME_UNLOCK_DATA)) {
			return true;
		}
		NMRLog.warn(UserPermissionsUtil.getPermisLog());
		return false;
	}
	
}
