/*
 * Modal dialog that shows the current user's name and asks for a password. It lets OK close only
 * when the MD5 digest of the typed text matches the password value held in NmrUser. Validation
 * lives in buttonPressed, which returns early and keeps the dialog open on empty input, a mismatch
 * or an exception; Cancel goes straight to the default handling.
 */
package com.solrotra.nmr.esign.dialog;

import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.esign.language.Messages;
import com.solrotra.nmr.io.wnmrdatainout.MD5Check;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ESignLoginDialog extends Dialog {
	
	Text  passwordText = null;
	String password="";
	public ESignLoginDialog(Shell parentShell) {
		super(parentShell);
	}
	
	protected Control createDialogArea(Composite parent) {
		
		parent.getShell().setText(Messages.EsignLoginDialog_title);
		Composite composite = new Composite(parent, SWT.NONE);
		
		GridLayout layout = new GridLayout(2, true);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		composite.setLayout(layout);
		composite.setLayoutData(gridData);
		
		new Label(composite, SWT.NONE).setText(Messages.EsignLoginDialog_usernam + " : ");
		Label name = new  Label(composite, SWT.BORDER);
		// A bordered label rather than a text field, so the password is always checked against the
		// account held in NmrUser.
		name.setText(NmrUser.username);
		name.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		
		new Label(composite, SWT.NONE).setText(Messages.EsignLoginDialog_password + " : ");
		passwordText = new Text(composite, SWT.BORDER);
		passwordText.setEchoChar('*');
		passwordText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		return composite;
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		
		if (IDialogConstants.OK_ID == buttonId) {
			if(passwordText.getText().isEmpty()){
				MessageDialog.openWarning(getShell(), "Warning", Messages.EsignLoginDialog_enterNewPassword);
				return;
			}
			try {
				// The typed text is hashed and compared with NmrUser.password. An exception from
				// either call only prints the trace and keeps the dialog open with no message.
				boolean flag =  MD5Check.check(MD5Check.getMD5String(passwordText.getText()), NmrUser.password);
				if(!flag){
					MessageDialog.openError(getShell(), "Warning", Messages.incorrectPassword );
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		// Reached for any non-OK button, or for OK once the check passes, letting Dialog set the
		// return code and close.
		super.buttonPressed(buttonId);
	}
	private void setPassword(String password) {
		this.password = password;
	}
	public String getPassword() {
		return password;
	}
	
}
