package com.solrotra.nmr.common.ui.dialogs;

import com.solrotra.nmr.common.ui.util.Messages;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.common.ui.util.Util;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for the password of an encrypted .nmr file. OK closes the dialog only when the password
 * opens the file (Util.verifyPassword, which also records the file as verified); a wrong password
 * shows an error and keeps the dialog open. A null or empty title or message gives the default
 * one.
 */
public class VerifyPasswordDialog extends TitleAreaDialog {

	private File file;

	private String title;

	private String message;

	private Text passwordText = null;

	public VerifyPasswordDialog(Shell parentShell, File file, String title, String message) {
		super(parentShell);
		this.file = file;
		this.title = title;
		this.message = message;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title == null || title.isEmpty() ? Messages.VerifyPasswordDialog_title : title);
	}

	@Override
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		setTitle(getShell().getText());
		setMessage(message == null || message.isEmpty() ? Messages.VerifyPasswordDialog_message : message);
		return contents;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite composite = new Composite(area, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		SWTUtil.createLabel(composite, Messages.VerifyPasswordDialog_passwordLabel, null);
		passwordText = SWTUtil.createText(composite, SWT.BORDER, "", null);
		passwordText.setEchoChar('*');
		return composite;
	}

	@Override
	protected void okPressed() {
		if (!Util.verifyPassword(file, passwordText.getText())) {
			MessageDialog.openError(getShell(), getShell().getText(), Messages.VerifyPasswordDialog_incorrectPassword);
			return;
		}
		super.okPressed();
	}

}
