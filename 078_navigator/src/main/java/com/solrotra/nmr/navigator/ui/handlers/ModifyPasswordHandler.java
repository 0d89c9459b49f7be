/*
 * Sets, changes or clears the password of the first NMR file selected in the navigator. The file's
 * password attribute decides the path: an empty or missing value opens the set-password dialog,
 * and any other value opens the modify dialog, which can also erase the password. Both paths
 * reject passwords with multi-byte characters before anything is written, and the file and viewer
 * are refreshed afterwards.
 */
package com.solrotra.nmr.navigator.ui.handlers;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.system.NmrHistory;
import com.solrotra.nmr.common.ui.dialogs.SetPasswordDialog;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.navigator.common.util.NavigatorUtil;
import com.solrotra.nmr.navigator.ui.dialogs.ModifyPasswordDialog;
import com.solrotra.nmr.navigator.util.Messages;

import java.io.File;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;

@SuppressWarnings("restriction")
public class ModifyPasswordHandler extends AbstractEditHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		super.execute(event);

		Object selectedObject = this.getTreeSelection().getFirstElement();
		if (selectedObject != null && selectedObject instanceof IFile) {
			IFile ifile = (IFile) selectedObject;

			// Only NMR files that may be edited and are not locked get a dialog; the refresh below
			// still runs for any selected file.
			if (this.checkNmrFile(ifile) && this.canEdit()
					&& !this.isDataLock(ifile)) {

				File file = ifile.getLocation().toFile();
				String encryptedCheck;
				encryptedCheck = WnmrIn.getAttribute(file, "", "password");
				if (encryptedCheck == null || encryptedCheck.isEmpty()) {
					setPassword(file);
				} else {
					// for encrypted file
					modifyPassword(file);
				}
			}

			try {
				ifile.refreshLocal(IFile.DEPTH_ZERO, null);
				NavigatorUtil.getCommonViewer().refresh();
			} catch (Exception e) {
				log.error("Failed to refresh the IFile.\n" + e.getClass() + ": "
						+ e.getMessage());
			}

		} else {
			log.error("Illegal enabled. Enabled when select an IFile node.");
		}
		return null;
	}

	private void setPassword(File file) {

		SetPasswordDialog dialog = new SetPasswordDialog(this.getActiveShell(),
				file, Messages.isUnEncryptedFile,
				Messages.ModifyPasswordHandler_encryptedMessage);

		if (dialog.open() == Window.OK) {
			// no chinese characters
			if (dialog.getNewPassword().getBytes().length != dialog
					.getNewPassword().length()) {
				MessageDialog.openInformation(this.getActiveShell(),
						Messages.warningtitle, Messages.noChineseCharactors);
			} else {
				try {
					WnmrOut.setNmrFilePassWord(file, dialog.getNewPassword());
				} catch (HDFException e2) {
					log.error(e2.getMessage());
				}
			}
		}
	}

	private void modifyPassword(File file) {
		ModifyPasswordDialog dialog = new ModifyPasswordDialog(
				this.getActiveShell(), file, Messages.isEncryptedFile,
				Messages.askToErase);

		if (dialog.open() == Window.OK) {
			// no chinese characters
			if (dialog.getNewPassword().getBytes().length != dialog
					.getNewPassword().length()) {
				MessageDialog.openInformation(this.getActiveShell(),
						Messages.warningtitle, Messages.noChineseCharactors);
			} else {
				try {
					// Erasing writes an empty password. Either way, the history records the file
					// path as verified, together with the value just written.
					String password = dialog.isErase() ? "" : dialog.getNewPassword();
					WnmrOut.setNmrFilePassWord(file, password);
					NmrHistory.getInstance().addVerifiedNmrFile(file.getAbsolutePath(), password);
				} catch (HDFException e1) {
					log.error(e1.getMessage());
				}
			}
		}
	}
}
