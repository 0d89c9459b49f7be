/*
 * Unlocks the NMR data files in the navigator selection. execute stops early if the data can't be
 * edited or the user lacks the unlock permission. Otherwise it passes each selected resource to
 * unlockResource, which walks folders recursively so every file beneath them reaches
 * unlockOneData. That method unlocks only files that pass the NMR file check and currently read as
 * locked, then writes an audit entry. The viewer is refreshed and an end message logged once,
 * after the whole selection is processed.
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
import com.solrotra.nmr.navigator.common.util.SelectionUtil;
import com.solrotra.nmr.navigator.util.Messages;

import java.io.File;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Unlocks every NMR file in the selection and descends into folders. It stops before touching
 * anything unless the data is editable and the user holds the "Lock / UnLock Data" permission.
 */
public class UnlockDataHandler extends AbstractEditHandler {
	private final String PERMIS_NAME_UNLOCK_DATA = "Lock / UnLock Data";

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		super.execute(event);
		if(!canEdit())
			return null;

		// The permission is checked after canEdit, so a non-editable state returns before any
		// permission warning is logged.
		if(!verifyPermission())
			return null;

		//unlock datas
		for(Object selectedObject : SelectionUtil.getElementsInSelection()){
			// Selection elements that are not workspace resources are skipped without a message.
			if(selectedObject instanceof IResource){
				unlockResource((IResource) selectedObject);
			}
		}
		NavigatorUtil.getCommonViewer().refresh();
		NMRLog.info(Messages.UnlockAllDataHandler_unlockEnd);
		return null;
	}

	private boolean unlockResource(IResource resource){
		if(resource instanceof IFile){
			unlockOneData((IFile)resource);
		}else if(resource instanceof IFolder){
			// If a folder's members can't be listed, the stack trace is printed and that folder is
			// skipped, while the other selected items are still processed.
			try {
				for(IResource childResource : ((IFolder) resource).members()){
					unlockResource(childResource);
				}
				return true;
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	private boolean unlockOneData(IFile ifile){
		if(ifile == null)
			return false;

		File nmrFile = ifile.getLocation().toFile();
		String filePath = nmrFile.getAbsolutePath().replace(File.separator, "/");

		if(!checkNmrFile(ifile))
			return false;

		// Only locked files are written; an unlocked file returns false with no write and no audit
		// entry.
		if(Util.isDataLock(nmrFile, new boolean[]{false})){
			try {
				new WnmrOut().setNmrFileLock(nmrFile, false, "");
			} catch (HDFException e) {
				// On a failed write the path is logged with "/" separators and no audit entry is
				// made.
				NMRLog.error(Messages.UnlockDataHandler_unlockFailed+filePath);
				e.printStackTrace();
				return false;
			}
			//audit
			AuditNmrLog.write(nmrFile.getAbsolutePath(), "", "Unlock Data by " + NmrUser.username);
			return true;
		}else{
			return false;
		}
	}

	private boolean verifyPermission(){
		if(UserPermissionsUtil.hasPermissions(PERMIS_NAME_UNLOCK_DATA))
			return true;
		NMRLog.warn(UserPermissionsUtil.getPermisLog());
		return false;
	}
}
