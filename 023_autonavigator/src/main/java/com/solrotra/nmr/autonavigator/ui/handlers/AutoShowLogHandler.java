package com.solrotra.nmr.autonavigator.ui.handlers;

import com.solrotra.nmr.autonavigator.ui.views.AuditDialog;
import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.navigator.common.util.NavigatorUtil;

import java.io.File;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;

public class AutoShowLogHandler extends AbstractNavigatorHandler {
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		super.execute(event);
		
		Object selectedObject = getTreeSelection().getFirstElement();
		String log = "";
		if(selectedObject != null && selectedObject instanceof IFile) {
			IFile ifile = (IFile) selectedObject;

			if (checkNmrFile(ifile) && verifyPassword(ifile)) {
				boolean acquFlag = false;
				boolean procFlag = false;
				try {
					log = WnmrIn.readLog(ifile.getLocation().toString(), "");
					log = log.replace("\u0000", "");
					acquFlag = WnmrIn.checkFileMd5Code(new File(ifile.getLocation().toString()), "acqupara");
					procFlag = WnmrIn.checkFileMd5Code(new File(ifile.getLocation().toString()), "procpara");
				} catch (HDFException e) {
					this.log.error("Failed to read log.");
					if (log.isEmpty()) {
						MessageDialog.openError(getActiveShell(), "Show Log", "Failed to read the audit trail.\n" + e.getMessage());
						return null;
					}
				}
				if(log == null || log.trim().isEmpty()) {
					MessageDialog.openInformation(getActiveShell(), "Show Log", "No log information.");
					return null;
				}else {
					AuditDialog dialog = new AuditDialog(getActiveShell(), log, acquFlag, procFlag, ifile.getLocation().toString());
					dialog.open();
				}
			}
			try {
				ifile.refreshLocal(IResource.DEPTH_ZERO, null);
				NavigatorUtil.getAutoCommonViewer().refresh();
			} catch (Exception e) {
				this.log.error("Failed to refresh the IFile.\n" + e.getClass() + ": " + e.getMessage());
			}			
		}else {
			this.log.error("Illegal enabled. Enabled when select an IFile node.");
		}
		return null;
	}
}
