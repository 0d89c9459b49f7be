package com.solrotra.nmr.common.ui.dialogs;

import com.solrotra.nmr.common.ui.util.Messages;
import com.solrotra.nmr.common.ui.util.SWTUtil;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for a new password of a .nmr file, typed twice. OK is accepted only when both entries
 * match, and an empty password only when the dialog allows it (an empty password then means no
 * encryption). The entries are kept in fields, so getNewPassword still answers after the dialog
 * has closed. Subclasses can add the old-password field with createPasswordGroup, whose entry
 * getNmrfilePasswd returns.
 */
public class SetPasswordDialog extends TitleAreaDialog {

	private File file = null;

	private String title;

	private String message;

	private boolean allowEmpty;

	private boolean show = false;

	private String nmrfilePasswd = "";

	private String newPassword = "";

	private String confirmPassword = "";

	/** The old-password field made by createPasswordGroup. */
	protected Text passwordText = null;

	protected Text newPasswordText = null;

	protected Text confirmPasswordText = null;

	private Label newPasswordLabel = null;

	private Label confirmPasswordLabel = null;

	/**
	 * For setting the password of file; an empty password is refused.
	 */
	public SetPasswordDialog(Shell parentShell, File file, String title, String message) {
		this(parentShell, title, message, "", false);
		this.file = file;
	}

	/**
	 * @param password the current password, shown in both fields
	 * @param allowEmpty whether OK accepts an empty password
	 */
	public SetPasswordDialog(Shell parentShell, String password, boolean allowEmpty) {
		this(parentShell, null, null, password, allowEmpty);
	}

	/**
	 * A null or empty title or message gives the default one.
	 */
	public SetPasswordDialog(Shell parentShell, String title, String message, String password,
			boolean allowEmpty) {
		super(parentShell);
		this.title = title;
		this.message = message;
		this.newPassword = password == null ? "" : password;
		this.confirmPassword = this.newPassword;
		this.allowEmpty = allowEmpty;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title == null || title.isEmpty() ? Messages.SetPasswordDialog_title : title);
	}

	@Override
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		setTitle(getShell().getText());
		// A message set while the dialog area was built (by a subclass) is kept.
		if (getMessage() == null || getMessage().isEmpty()) {
			setMessage(message == null || message.isEmpty() ? Messages.SetPasswordDialog_message : message);
		}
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
		createSetPasswordGroup(composite);
		createShowPasswordGroup(composite);
		return composite;
	}

	/**
	 * A label and the old-password field (passwordText) holding password.
	 */
	protected void createPasswordGroup(Composite parent, String labelText, String password) {
		SWTUtil.createLabel(parent, labelText, null);
		passwordText = createPasswordText(parent, password);
		nmrfilePasswd = passwordText.getText();
		passwordText.addModifyListener(e -> nmrfilePasswd = passwordText.getText());
	}

	/**
	 * The new-password and confirm-password fields, each with its label.
	 */
	protected void createSetPasswordGroup(Composite parent) {
		newPasswordLabel = SWTUtil.createLabel(parent, Messages.SetPasswordDialog_newPasswordLabel, null);
		newPasswordText = createPasswordText(parent, newPassword);
		newPasswordText.addModifyListener(e -> newPassword = newPasswordText.getText());

		confirmPasswordLabel = SWTUtil.createLabel(parent, Messages.SetPasswordDialog_confirmPasswordLabel, null);
		confirmPasswordText = createPasswordText(parent, confirmPassword);
		confirmPasswordText.addModifyListener(e -> confirmPassword = confirmPasswordText.getText());
	}

	/**
	 * The check box that shows the typed passwords in plain text.
	 */
	protected void createShowPasswordGroup(Composite parent) {
		final Button showButton = SWTUtil.createButton(parent, SWT.CHECK,
				Messages.SetPasswordDialog_showPasswordButton, new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		showButton.setSelection(show);
		showButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				show = showButton.getSelection();
				handleShowPasswordCheckboxSelected(show);
			}
		});
	}

	private Text createPasswordText(Composite parent, String text) {
		Text passwordField = SWTUtil.createText(parent, SWT.BORDER, text, null);
		passwordField.setEchoChar('*');
		return passwordField;
	}

	/**
	 * Shows ('\0') or masks ('*') the new and confirm fields.
	 */
	protected void handleShowPasswordCheckboxSelected(boolean show) {
		char echo = show ? '\0' : '*';
		newPasswordText.setEchoChar(echo);
		confirmPasswordText.setEchoChar(echo);
	}

	public void setVisibleOfNewGroup(boolean visible) {
		SWTUtil.setVisible(visible, newPasswordLabel, newPasswordText);
		newPasswordText.getParent().layout();
	}

	public void setVisibleOfConfirmGroup(boolean visible) {
		SWTUtil.setVisible(visible, confirmPasswordLabel, confirmPasswordText);
		confirmPasswordText.getParent().layout();
	}

	/**
	 * Checks the entries when OK is pressed.
	 * 
	 * @return true if the dialog may close
	 */
	protected boolean handleOkPressed() {
		if (!newPassword.equals(confirmPassword)) {
			MessageDialog.openError(getShell(), getShell().getText(), Messages.SetPasswordDialog_notMatch);
			return false;
		}
		if (newPassword.isEmpty() && !allowEmpty) {
			MessageDialog.openError(getShell(), getShell().getText(), Messages.SetPasswordDialog_emptyPassword);
			return false;
		}
		return true;
	}

	@Override
	protected void okPressed() {
		if (handleOkPressed()) {
			super.okPressed();
		}
	}

	public boolean isShow() {
		return show;
	}

	public File getFile() {
		return file;
	}

	/**
	 * @return the entry of the old-password field
	 */
	public String getNmrfilePasswd() {
		return nmrfilePasswd;
	}

	public String getNewPassword() {
		return newPassword;
	}

}
