/*
 * Shows a form for a login name, a password entered twice and a role, checks the input, and on OK
 * inserts a new row into the user table through the database service registered in OSGi. The role
 * map loaded in the constructor supplies the combo entries (its keys) and the role id that is
 * written (its values). The group id given to the constructor is stored with the new user. After
 * the dialog closes, callers read the stored values with getUser.
 */
package com.solrotra.nmr.usermanage.view;

import com.solrotra.nmr.common.interfaces.INMRDataBase;
import com.solrotra.nmr.database.H2.bean.login.User;
import com.solrotra.nmr.usermanage.Activator;
import com.solrotra.nmr.usermanage.utils.Messages;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.ServiceReference;

public class RegisterUserDialog extends Dialog {

	/**
	 * Filled only after a successful insert. A User passed in earlier through setUser is reused
	 * and its fields are overwritten.
	 */
	private User user;
	private Text loginNameText;
	private Text passwordText;
	private Text confirmPwdText;

	private String groupId = "";

	private Combo roleComb = null;
	/**
	 * Maps role display name to role id. It is loaded once in the constructor, so roles added
	 * later appear only in a newly built dialog.
	 */
	private Map<String, String> roles = null;

	public RegisterUserDialog(final Shell parentShell, String groupId) {
		super(parentShell);
		this.groupId = groupId;
		roles = UserUtils.getAllRoleName();
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		// Container
		parent.getShell().setText("User Registration\u200c");
		final Composite composite = new Composite(parent, SWT.NONE);
		final GridLayout layout = new GridLayout(3, true);
		final GridData gridData = new GridData(SWT.NONE, SWT.FILL, true, true, 1, 1);
		composite.setLayout(layout);
		composite.setLayoutData(gridData);
		// Login Name
		final Label label = new Label(composite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		label.setText(Messages.AddUserDialog_loginNameLabel);
		loginNameText = new Text(composite, SWT.BORDER);
		loginNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		loginNameText.setTextLimit(20);

		// Reject special characters typed into the login name
		loginNameText.addVerifyListener(new VerifyListener() {

			@Override
			public void verifyText(VerifyEvent e) {
				// Runs for each typed or pasted fragment. If the inserted text contains any listed
				// ASCII or full-width punctuation mark, the whole insertion is dropped, so pasting
				// "ab!c" adds nothing. Deletions carry empty text and always pass.
				String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）_——+|{}【】‘；：”“’。，、？]";
				Pattern p = Pattern.compile(regEx);
				Matcher matcher = p.matcher(e.text);
				if (matcher.find()) {
					e.doit = false;
				} else {
					e.doit = true;
				}
			}
		});

		// Password
		final Label pwdLabel = new Label(composite, SWT.NONE);
		pwdLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		pwdLabel.setText(Messages.AddUserDialog_passwordLabel);

		passwordText = new Text(composite, SWT.BORDER);
		passwordText.setEchoChar('*');
		passwordText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		passwordText.setTextLimit(20);

		// Confirm Password
		final Label confirmPwdLabel = new Label(composite, SWT.NONE);
		confirmPwdLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		confirmPwdLabel.setText("Confirm Password:");

		confirmPwdText = new Text(composite, SWT.BORDER);
		confirmPwdText.setEchoChar('*');
		confirmPwdText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		confirmPwdText.setTextLimit(20);

		// 角色
		Label roleLab = new Label(composite, SWT.RIGHT);
		roleLab.setText(Messages.AddUserDialog_roleLabel);
		roleComb = new Combo(composite, SWT.READ_ONLY);
		roleComb.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 2, 1));

		// With a null or empty map the combo stays empty, so select(0) has no effect and OK later
		// stores an empty role id. Otherwise the map's iteration order decides which role is
		// preselected.
		if ((roles != null) && !roles.isEmpty()) {
			for (String roleName : roles.keySet()) {
				roleComb.add(roleName);
			}
		}
		roleComb.select(0);
		return composite;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			// Checks run in this order: empty name, duplicate name, database service, empty
			// password, password rules, confirmation. Each failure returns without calling super,
			// so the dialog stays open and keeps its input.
			String userName = loginNameText.getText();
			if (userName.isEmpty()) {
				MessageDialog.openWarning(null, "Warning", "Login name can't be empty !");
				return;
			}

			if (!UserUtils.checkLoginName(userName)) {
				MessageDialog.openWarning(null, "Warning", "The username '" + userName + "' already exists.");
				return;
			}

			// From here on, every early return must unget this service. If getService yields null,
			// the method returns with no message and the dialog stays open.
			ServiceReference ref = Activator.getContext().getServiceReference(INMRDataBase.class.getName());
			INMRDataBase nmrDataBase = (INMRDataBase) Activator.getContext().getService(ref);
			if (nmrDataBase == null) {
				Activator.getContext().ungetService(ref);
				return;
			}

			// The id is the random UUID with its four hyphens removed, which leaves 32 hex
			// characters.
			String id = UUID.randomUUID().toString().replaceAll("-", "");
			String password = passwordText.getText();
			if (password.isEmpty()) {
				MessageDialog.openWarning(null, "Warning", "Password can't be empty !");
				Activator.getContext().ungetService(ref);
				return;
			}

			// The security setting decides which rule applies. checkUserPWD signals a failure by
			// returning anything other than "ok", while validatePassword throws, and its message
			// is shown.
			if (UserUtils.isEnableUserSecurity()) {
				String checkMsg = UserUtils.checkUserPWD(password);
				if (!checkMsg.equals("ok")) {
					MessageDialog.openWarning(null, "Warning", checkMsg);
					Activator.getContext().ungetService(ref);
					return;
				}
			} else {
				try {
					UserUtils.validatePassword(password);
				} catch (Exception e) {
					MessageDialog.openWarning(null, "Warning", e.getMessage());
					Activator.getContext().ungetService(ref);
					return;
				}
			}

			String confirmPwd = confirmPwdText.getText();
			if(!password.equals(confirmPwd)) {
				MessageDialog.openWarning(null, "Warning","The passwords do not match.");
				Activator.getContext().ungetService(ref);
				return;
			}

			// From here on the hash replaces the plain text, both in the database row and in the
			// returned User.
			password = UserUtils.getMD5Code(password);
			String roleId = "";

			String roleName = roleComb.getText();
			// If the combo text is not a key in the map, roleId stays empty.
			if ((roles != null) && roles.containsKey(roleName)) {
				roleId = roles.get(roleName);
			}
			// Single quotes in the name are doubled so the SQL literal stays intact. The same name
			// fills both realName and loginName, the error count and lock flags start at '0', and
			// the statement runs against "Global".
			boolean result = nmrDataBase
					.executeSql(
							"insert into user (id,realName,loginName,password,nmrfilePasswd,roleid, dataencryption, groupid,updatetime, pwderrornum, islocked,lockstarttime, InitialUser) values('"
									+ id + "','" + loginNameText.getText().replace("'", "''") + "','"
									+ loginNameText.getText().replace("'", "''") + "','"
									+ password + "','','" + roleId + "','0','" + groupId + "','"
									+ UserUtils.changeDate2String(new Date())
									+ "','0','0','', true);",
							"Global");
			// After the error the dialog stays open, because super is not reached.
			if (!result) {
				MessageDialog.openError(null, "Error", "Failed to add user!");
				Activator.getContext().ungetService(ref);
				return;
			}

			if (user == null) {
				user = new User();
			}
			user.setId(id);
			user.setRealName(userName);
			user.setLoginName(loginNameText.getText());
			user.setPassword(password);
			user.setRoleid(roleId);
			user.setGroupId(groupId);
			// The service is released only after the User is filled. super.buttonPressed then
			// closes the dialog with OK, and other buttons skip this whole block.
			Activator.getContext().ungetService(ref);
		}
		super.buttonPressed(buttonId);
	}

}
