/*
 * Command handler that clears the lock flag on NMR data files selected in the AutoExplorer view.
 * execute runs only when the inherited execute returns true and the user holds the "Lock / UnLock
 * Data" permission. It then passes each selected resource to unlockResource, which walks folders
 * recursively and hands each file to unlockOneData. unlockOneData skips files that fail the NMR
 * check or are not locked, clears the lock through WnmrOut and writes an audit entry naming the
 * current user. The viewer is refreshed once, after the whole selection has been processed.
 */
package com.solrotra.nmr.autonavigator.ui.handlers;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.ui.util.Util;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.core.datacenter.util.audit.AuditNmrLog;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.navigator.common.util.NavigatorUtil;
import com.solrotra.nmr.navigator.common.util.SelectionUtil;

import java.io.File;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class UnlockDataHandler extends AbstractEditHandler {
	private final String PERMIS_NAME_UNLOCK_DATA	= "Lock / UnLock Data"; //$NON-NLS-1$
	
	@Override
	public Object execute(ExecutionEvent aEvent) throws ExecutionException {
		// The inherited execute result gates the command: when it is false, no permission check,
		// unlocking or refresh happens.
		boolean lisEnable = Boolean.class.cast(super.execute(aEvent));
		if (!lisEnable)
			return null;
		
		if (!verifyPermission())
			return null;
		
		Object[] lObjectsInSelection = SelectionUtil.getElementsInSelectionOfAutoExplorer();
		// Selected elements that are not workspace resources are skipped without any message.
		for (Object lObj : lObjectsInSelection) {
			if (lObj instanceof IResource)
				unlockResource((IResource)lObj);
		}
		// force refresh
		NavigatorUtil.getAutoCommonViewer().refresh();
		
		NMRLog.info("Finish to unlock data."); //$NON-NLS-1$
		
		return null;
	}
	
	/*
	 * Unlock Resource if exist the condition.
	 */
	private boolean unlockResource(IResource aResource) {
		if (aResource instanceof IFile) {
			unlockOneData((IFile)aResource);
		} else if (aResource instanceof IFolder) {
			// If members() fails, that folder's contents are skipped and the stack trace is
			// printed, while the other resources in the selection are still processed.
			try {
				IFolder lFolder = IFolder.class.cast(aResource);
				for (IResource lResource : lFolder.members()) {
					unlockResource(lResource);
				}
			} catch (CoreException lCE) {
				lCE.printStackTrace();
			}
		}
		return true;
	}

	/*
	 * Unlock One Data if exist the condition.
	 */
	private boolean unlockOneData(IFile aFile) {
		if (aFile == null)
			return false;
		
		File fid = aFile.getLocation().toFile();
		
		// The forward-slash form of the path is used only in the failure log message.
		String lAbsoPath = fid.getAbsolutePath().replace(File.separator, "/"); //$NON-NLS-1$
		
		// check nmr fid
		if (!checkNmrFile(aFile))
			return false;
		
		// check is locked
		boolean[] bpLock = new boolean[]{false};
		boolean lIsLocked = Util.isDataLock(fid, bpLock);
		
		// Files that are not locked return false without being rewritten or audited.
		if (lIsLocked) {
			
			// Unlock
			try {
				new WnmrOut().setNmrFileLock(fid, false, ""); //$NON-NLS-1$
			} catch (HDFException lHDFE) {
				NMRLog.error("Failed to unlock data:" + lAbsoPath); //$NON-NLS-1$
				lHDFE.printStackTrace();
				return false;
			}
			
			// Log: Unlock Data, by UserName
			AuditNmrLog.write(fid.getAbsolutePath(), "", "Unlock Data by " + NmrUser.username);  //$NON-NLS-1$//$NON-NLS-2$
			
			return true;
		}
		return false ;
	}
	
	/**
	 * Permission is looked up by the name "Lock / UnLock Data"; a denied user gets a warning in the log
	 * and the command does nothing.
	 */
	private boolean verifyPermission(){
		if (UserPermissionsUtil.hasPermissions(PERMIS_NAME_UNLOCK_DATA))
			return true;
		else{
			NMRLog.warn(UserPermissionsUtil.getPermisLog());
			return false;
		}
	}
}
