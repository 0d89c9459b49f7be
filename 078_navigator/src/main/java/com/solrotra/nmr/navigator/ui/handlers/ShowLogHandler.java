/*
 * Opens the audit trail of a selected NMR file in an AuditDialog, once the file check and the
 * password check pass. The log is read through WnmrIn and stripped of NUL characters. Two MD5
 * checks, one on the acqupara part and one on the procpara part, supply flags to the dialog. The
 * file and the navigator viewer are refreshed afterwards.
 */
package com.solrotra.nmr.navigator.ui.handlers;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.navigator.common.util.NavigatorUtil;
import com.solrotra.nmr.navigator.ui.dialogs.AuditDialog;
import com.solrotra.nmr.navigator.util.Messages;

import java.io.File;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Handler class of show log.
 */
public class ShowLogHandler extends AbstractNavigatorHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		super.execute(event);

		Object selectedObject = this.getTreeSelection().getFirstElement();
		if (selectedObject != null && selectedObject instanceof IFile) {
			IFile ifile = (IFile) selectedObject;
			if (this.checkNmrFile(ifile) && this.verifyPassword(ifile)) {
				String log = ""; //$NON-NLS-1$
				boolean acquFlag = false;
				boolean procFlag = false;
				try {
					log = WnmrIn.readLog(ifile.getLocation().toString(), ""); //$NON-NLS-1$
					// strip NUL characters
					log = log.replace("\0", "");
					
					acquFlag = WnmrIn.checkFileMd5Code(new File(ifile.getLocation().toString()), "acqupara"); //$NON-NLS-1$
					procFlag = WnmrIn.checkFileMd5Code(new File(ifile.getLocation().toString()), "procpara"); //$NON-NLS-1$
				} catch (HDFException e) {
					this.log.error("Failed to read log."); //$NON-NLS-1$
					// If readLog itself threw, log is still empty, and an error dialog ends the
					// command. If an MD5 check threw after the log was read, the dialog still
					// opens, and any flag not yet set stays false.
					if (log.isEmpty()) {
						MessageDialog.openError(this.getActiveShell(), Messages.ShowLogHandler_name,
								"Failed to read the audit trail.\n" + e.getMessage()); //$NON-NLS-1$
						return null;
					}
				}
				// A failed read of the log itself shows an error and an empty log shows the no-log
				// message; both skip the refresh below.
				if (log == null || log.trim().isEmpty()) {
					MessageDialog.openInformation(this.getActiveShell(), Messages.ShowLogHandler_name, Messages.ShowLogHandler_noLog);
					return null;
				}
				// The dialog receives the log text, both MD5 flags and the file's location string.
				AuditDialog dialog = new AuditDialog(this.getActiveShell(), log, acquFlag, procFlag, ifile.getLocation().toString());
				dialog.open();
			}

			// This refresh also runs when a check failed, since it sits outside that if.
			try {
				ifile.refreshLocal(IResource.DEPTH_ZERO, null);
				NavigatorUtil.getCommonViewer().refresh();
			} catch (Exception e) {
				this.log.error("Failed to refresh the IFile.\n" + e.getClass() + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} else {
			this.log.error("Illegal enabled. Enabled when select an IFile node."); //$NON-NLS-1$
		}
		return null;
	}
}
