/*
 * Shows one user's details in a JFace dialog that has only an OK button. The constructor stores
 * the User, and createDialogArea fills a three-column grid with one row per attribute, each row a
 * label and a text field spanning two columns, filled from that User. The role row shows a name
 * that AutomationDBUtil looks up from the user's role id. The createButton override stops the
 * default buttons, and initializeBounds then adds the one OK button through the superclass before
 * the dialog is sized.
 */
package com.solrotra.nmr.automation.dialog;

import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.database.H2.bean.automation.User;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class UserInforDialog extends Dialog {
	private Text realNameText;
	private Text loginNameText;
	private Text phoneNumText;
	private Text groupText;
	/**
	 * Set by the constructor and dereferenced throughout createDialogArea, so it must be non-null
	 * before the dialog opens.
	 */
	private User user = null;
	private Text emailText = null;
	private Text roleText = null;

	public UserInforDialog(Shell parent, User user) {
		super(parent);
		this.user = user;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText("User Information");
		Composite composite = new Composite(parent, SWT.NONE);
		// The second argument makes all three columns equal width, so each text field, spanning
		// two columns, takes two thirds of the width.
		final GridLayout gridLayout = new GridLayout(3, true);
		GridData gridData = new GridData(0, SWT.FILL, true, true, 1, 1);
		composite.setLayout(gridLayout);
		composite.setLayoutData(gridData);

		Label realNameLabel = new Label(composite, SWT.NONE);
		realNameLabel.setText("Real Name");
		realNameText = new Text(composite, 2056);
		realNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		realNameText.setTextLimit(20);
		realNameText.setText(user.getRealName());
		// Compiled once and shared by the listener below; it matches any single character from the
		// backslash, slash, question mark, colon, quote, asterisk, angle brackets, pipe and
		// ampersand set.
		final Pattern pattern = Pattern.compile("[\\\\/?:\"*<>|&]");
		realNameText.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				// find() scans the whole inserted text, so a paste such as "a/b" is refused
				// entirely rather than stripped. The else branch does not reset the tooltip once
				// it has been set.
				Matcher matcher = pattern.matcher(e.text);
				if (matcher.find()) {
					realNameText
							.setToolTipText("The name can't contain characters:\\ / ? : \" * < > | &!");
					e.doit = false;
				} else {
					e.doit = true;
				}
			}
		});

		Label loginNameLabel = new Label(composite, SWT.NONE);
		loginNameLabel.setText(Messages.AutomationPrefDialogUserManager_name);
		loginNameText = new Text(composite, 2056);
		loginNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		loginNameText.setText(user.getName());

		Label phoneNumLabel = new Label(composite, SWT.NONE);
		phoneNumLabel.setText("Phone Number");
		phoneNumText = new Text(composite, 2056);
		phoneNumText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		phoneNumText.setText(user.getPhoneNum());

		Label roleLabel = new Label(composite, SWT.NONE);
		roleLabel.setText(Messages.AutomationPrefDialogUserManager_role);
		roleLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		roleText = new Text(composite, 2056);
		roleText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		// The field shows the role's name, not the numeric id held on the User.
		roleText.setText(AutomationDBUtil.getRoleNameById(user.getRoleid()));

		Label groupLabel = new Label(composite, SWT.NONE);
		groupLabel.setText(Messages.AutomationPrefDialogUserManager_group);
		groupText = new Text(composite, 2056);
		groupText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		groupText.setText(user.getGroupName());

		Label emailLabel = new Label(composite, SWT.NONE);
		emailLabel.setText("Email:");
		emailText = new Text(composite, 2056);
		emailText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		emailText.setText(user.getEmail());

		return composite;
	}

	/**
	 * Returning null here means Dialog's own button-bar setup adds no OK or Cancel buttons. The
	 * one button is added in initializeBounds.
	 */
	@Override
	protected Button createButton(Composite parent, int id, String label,
			boolean defaultButton) {
		return null;
	}

	@Override
	protected void initializeBounds() {
		// The button bar already exists at this point, because JFace runs initializeBounds after
		// the dialog contents are created.
		Composite comp = (Composite) getButtonBar();
		// Must call super.createButton, because this class's own override returns null. OK_ID
		// makes the button run okPressed. It is added before
		// super.initializeBounds so the button bar is sized with the button in it.
		super.createButton(comp, IDialogConstants.OK_ID, "OK", true);
		super.initializeBounds();
	}
}
