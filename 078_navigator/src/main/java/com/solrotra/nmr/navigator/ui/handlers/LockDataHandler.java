/*
 * Locks the NMR data files selected in the navigator for the current user, but only when editing
 * is allowed and the user holds a named permission. Selected folders are walked recursively so
 * that NMR files beneath them are locked too. An audit entry comes before each lock, and the
 * common viewer is refreshed once at the end.
 */
package com.solrotra.nmr.navigator.ui.handlers;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.core.datacenter.util.audit.AuditNmrLog;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.navigator.common.util.NavigatorUtil;
import com.solrotra.nmr.navigator.common.util.SelectionUtil;
import com.solrotra.nmr.navigator.util.Messages;

import java.io.File;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class LockDataHandler extends AbstractEditHandler {

	/**
	 * Permission name passed to the permissions utility; a user without it is refused, and the
	 * utility's log text is written as a warning.
	 */
	private final String PERMIS_NAME_LOCK_DATA = "Lock / UnLock Data";

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		super.execute(event);
		// The permission check runs only when editing is allowed, because && stops at the first
		// false operand.
		if (this.canEdit() && verifyPermission()) {
			Object[] allSelectedObject = SelectionUtil
					.getElementsInSelection();
			// An empty selection ends the command without the viewer refresh or the completion
			// log.
			if (allSelectedObject == null || allSelectedObject.length == 0) {
				return null;
			}

			for (Object selectedObject : allSelectedObject) {
				if (selectedObject instanceof IResource) {
					lockResource((IResource) selectedObject);
				}
			}
			// Refresh Common View
			NavigatorUtil.getCommonViewer().refresh();
			NMRLog.info(Messages.LockDataHandler_lockEnd);
		}
		return null;
	}

	private boolean lockResource(IResource resource) {
		if (resource instanceof IFile) {
			lockOneData((IFile) resource);
		} else if (resource instanceof IFolder) {
			IFolder iFolder = (IFolder) resource;
			try {
				// Members are locked depth-first. A CoreException while listing one folder stops
				// only that folder, and the rest of the selection still proceeds.
				for (IResource re : iFolder.members()) {
					lockResource(re);
				}
				return true;
			} catch (CoreException e) {
				e.printStackTrace();
			}

		}
		return true;
	}

	private boolean lockOneData(IFile ifile) {
		if (ifile == null) {
			return false;
		}

		File file = ifile.getLocation().toFile();
		String path = file.getAbsolutePath().replace(File.separator, "/");

		// Files that are not NMR data, or are already locked, are left untouched. The audit line
		// is written before the lock is set, so a failed lock still leaves an audit entry.
		if (this.checkNmrFile(ifile) && !this.isDataLock(ifile)) {
			try {
				AuditNmrLog.write(file.getAbsolutePath(), "", "Lock Data by " + NmrUser.username);
				new WnmrOut().setNmrFileLock(file, true, NmrUser.username);
				return true;
			} catch (HDFException e) {
				NMRLog.error(Messages.LockDataHandler_lockFailed + path);
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	private boolean verifyPermission() {
		if (!UserPermissionsUtil.hasPermissions(PERMIS_NAME_LOCK_DATA)) {
			NMRLog.warn(UserPermissionsUtil.getPermisLog());
			return false;
		}
		return true;
	}

}
