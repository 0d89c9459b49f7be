/*
 * Locks the NMR files selected in the auto explorer, descending into folders recursively. execute
 * stops early when the base handler returns false, when the user lacks the lock permission, or
 * when nothing is selected. Otherwise each selected resource goes to lockResource, and the viewer
 * is refreshed once at the end. Each file that passes the NMR check and is not yet locked gets an
 * audit entry naming the current user, and then its lock flag is written.
 */
package com.solrotra.nmr.autonavigator.ui.handlers;

import com.solrotra.nmr.autonavigator.language.Messages;
import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.system.NmrUser;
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

/**
 * 说明: 锁定数据
 */
public class LockDataHandler extends AbstractEditHandler {
	
	private final String PERMIS_NAME_LOCK_DATA = "Lock / UnLock Data";
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The base result is unboxed as a Boolean; false ends the command before the permission
		// check.
		if(!(Boolean)super.execute(event)) {
			return null;
		}
	
		if(!verifyPermission()) {
			return null;
		}
		
		Object[] allSelectedObject = SelectionUtil.getElementsInSelectionOfAutoExplorer();
		
		if(allSelectedObject == null || allSelectedObject.length == 0) {
			return null;
		}
		
		for(Object selectedObject : allSelectedObject) {
			if(selectedObject instanceof IResource) {
				IResource resource = (IResource) selectedObject;
				// 锁定该数据
				lockResource(resource);
			}
		}
		NavigatorUtil.getAutoCommonViewer().refresh();
		
		NMRLog.info("Finish to lock data.");
		return null;
	}
	
	/**
	 * Files are locked directly and folder members are walked depth-first, while other resource
	 * types are skipped. A CoreException while listing a folder skips only that folder. The return
	 * value is always true.
	 */
	private boolean lockResource(IResource resource) {
		
		if(resource instanceof IFile) {
			lockOneData((IFile) resource);
		}else if (resource instanceof IFolder) {
			try {
				IFolder iFolder = (IFolder) resource;
				IResource[] members = iFolder.members();
				for(IResource re : members) {
					lockResource(re);
				}
			} catch (CoreException e) {
				e.printStackTrace();
			}
			
		}
		return true;
	}
	
	private boolean lockOneData(IFile ifile) {

		if(ifile == null) {
			return false;
		}
		File file = ifile.getLocation().toFile();
		String path = file.getAbsolutePath().replace(File.separator, "/");
		// Non-NMR and already locked files return false without writing; the audit entry is
		// written before the lock flag.
		if (checkNmrFile(ifile) && !isDataLock(ifile)) {
			try {
				AuditNmrLog.write(file.getAbsolutePath(), "", "Lock Data by " + NmrUser.username);
				WnmrOut out = new WnmrOut();
				out.setNmrFileLock(file, true, NmrUser.username);				
				return true;
			} catch (HDFException e) {
				NMRLog.error(Messages.LockDataHandler_lockFailed + path);
				e.printStackTrace();
				return false;
			}
		}
		
		return false;
	}
	
	/**
	 * 权限验证
	 */
	private boolean verifyPermission() {
		if(!UserPermissionsUtil.hasPermissions(PERMIS_NAME_LOCK_DATA)) {
			NMRLog.warn(UserPermissionsUtil.getPermisLog());
			return false;
		}
		return true;
	}
}
