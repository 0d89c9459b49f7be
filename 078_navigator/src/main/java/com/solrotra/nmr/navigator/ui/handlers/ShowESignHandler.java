/*
 * Shows the electronic signature stored in a selected NMR file in a read-only dialog, once the
 * base handler's file check and password check pass. The signature is read through WnmrIn, and a
 * read error or empty text ends with a message dialog. The file and the navigator viewer are
 * refreshed afterwards.
 */
package com.solrotra.nmr.navigator.ui.handlers;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.navigator.common.util.NavigatorUtil;
import com.solrotra.nmr.navigator.util.Messages;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;

/**
 * Handler class of show electronic signature.
 */
public class ShowESignHandler extends AbstractNavigatorHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		super.execute(event);
		Object selectedObject = this.getTreeSelection().getFirstElement();
		if (selectedObject != null && selectedObject instanceof IFile) {
			IFile ifile = (IFile) selectedObject;
			// Because of &&, the password is asked for only when the file passes checkNmrFile.
			if (this.checkNmrFile(ifile) && this.verifyPassword(ifile)) {
				String log = ""; //$NON-NLS-1$
				try {
					log = WnmrIn.readESignature(ifile.getLocation().toString(), ""); //$NON-NLS-1$
				} catch (HDFException e) {
					this.log.error("Failed to read log."); //$NON-NLS-1$
					MessageDialog.openError(this.getActiveShell(), Messages.ShowESignHandler_name,
							"Failed to read the electronic signature.\n" + e.getMessage()); //$NON-NLS-1$
					return null;
				}
				// A failed read shows an error and an empty text shows the no-signature message;
				// both paths return before the refresh below.
				if (log == null || log.trim().isEmpty()) {
					MessageDialog.openInformation(this.getActiveShell(), Messages.ShowESignHandler_name, Messages.ShowESignHandler_noES);
					return null;
				}
				CInputDialog dialog = new CInputDialog(this.getActiveShell(), Messages.ShowESignHandler_name, null, log, null);
				// The input dialog serves as a viewer: read-only, multi-line text holding the
				// signature, with no validator.
				dialog.setInputTextStyle(SWT.READ_ONLY | SWT.MULTI);
				dialog.open();
			}

			// This refresh also runs when the file check or the password check fails, since it
			// sits outside that if. It is skipped only by the early returns above.
			try {
				ifile.refreshLocal(IResource.DEPTH_ZERO, null);
				NavigatorUtil.getCommonViewer().refresh();
			} catch (Exception e) {
				log.error("Failed to refresh the IFile.\n" + e.getClass() + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} else {
			// Reached when the first selected element is not an IFile.
			this.log.error("Illegal enabled. Enabled when select an IFile node."); //$NON-NLS-1$
		}
		return null;
	}
}
