/*
 * Shows and edits the user-security settings that the constructor loads once through
 * UserUtils.getUserSecurities. createDialogArea builds the widgets and calls initParam to fill
 * them from that snapshot. It also attaches a mouse-move listener across the widget tree that
 * stamps the operator activity time in NmrGlobal. A separate check button tests a login name and
 * password through UserUtils.checkUserLogin without saving anything. okPressed validates the
 * inputs and collects every setting as a string in a keyed map. It saves the map through
 * UserUtils.updateUserSecurityInfo, audits each value that differs from the loaded snapshot, and
 * only then closes the dialog.
 */
package com.solrotra.nmr.usermanage.view;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.consolecomm.audit.AuditsysLog;
import com.solrotra.nmr.database.H2.bean.login.User;
import com.solrotra.nmr.database.H2.bean.login.UserSecurity;
import com.solrotra.nmr.usermanage.utils.Messages;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class UserSecurityDialog extends Dialog {

	/**
	 * When checked, okPressed refuses to save unless both loginNameText and pwdText are non-empty.
	 */
	private Button loginWithSystemAccountBtn = null;
	private Button enableBtn = null;
	private Text pwdValidPeriodText = null;
	private Text minimumPwdLengthText = null;
	private Text errorPwdNumText = null;
	private Text userLockTimeText = null;
	private Text inactivityTimeText = null;
	private Button btnUpLetters = null;
	private Button btnLowLetters = null;
	private Button numButton = null;
	private Button charactBtn = null;
	private Button inactivityBtn = null;
	/**
	 * Loaded once in the constructor and never refreshed. It is both the source for initParam and
	 * the baseline that okPressed compares against when writing audit entries. If it is null, the
	 * widgets keep their defaults and no audit entries are written.
	 */
	private UserSecurity security = null;
	private Text loginNameText;
	/**
	 * Masked with '*', but initParam fills it with the stored password from the snapshot.
	 */
	private Text pwdText;
	private Button firstLoginBtn = null;
	private Button passwordless4AdminBtn = null;

	/**
	 * The settings are loaded here, before the dialog area is created, so that initParam can read
	 * them once the widgets exist.
	 */
	public UserSecurityDialog(Shell parentShell) {
		super(parentShell);
		security = UserUtils.getUserSecurities();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(Messages.UserSecurityDialog_title);
		Composite composite = new Composite(parent, SWT.NONE);
		// The top level uses four equal-width columns, and most check boxes below span all four so
		// each takes its own row.
		GridLayout gropLayout = new GridLayout(4, true);
		gropLayout.marginHeight = 1;
		gropLayout.marginWidth = 5;
		gropLayout.horizontalSpacing = 5;
		gropLayout.verticalSpacing = 5;
		composite.setLayout(gropLayout);

		this.loginWithSystemAccountBtn = new Button(composite, SWT.CHECK);
		loginWithSystemAccountBtn.setText(Messages.UserSecurityDialog_loginWithSystemAccount);
		loginWithSystemAccountBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));

		Composite loginComp = new Composite(composite, SWT.NONE);
		loginComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		// Five columns hold, in order, the name label, name field, password label, password field
		// and the check button.
		GridLayout loginLayout = new GridLayout(5, false);
		loginLayout.marginHeight = 1;
		loginLayout.marginWidth = 5;
		loginLayout.horizontalSpacing = 5;
		loginLayout.verticalSpacing = 5;
		loginComp.setLayout(loginLayout);

		Label loginNameLabel = new Label(loginComp, SWT.NONE);
		loginNameLabel.setText(Messages.UserSecurityDialog_loginName);
		loginNameText = new Text(loginComp, SWT.BORDER);
		loginNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		Label pwdLabel = new Label(loginComp, SWT.NONE);
		pwdLabel.setText(Messages.UserSecurityDialog_password);
		pwdText = new Text(loginComp, SWT.BORDER);
		pwdText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		pwdText.setEchoChar('*');
		
		Button checkBtn = new Button(loginComp, SWT.NONE);
		checkBtn.setText(Messages.UserSecurityDialog_check);
		checkBtn.addSelectionListener(new SelectionAdapter() {
			// Only tests the entered credentials and reports the result; nothing is stored and the
			// snapshot is not touched. If either field is empty, a warning is shown and
			// checkUserLogin is never called.
			public void widgetSelected(SelectionEvent e) { 
				String loginName = loginNameText.getText();
				String pwd = pwdText.getText();
				if(!loginName.isEmpty() && !pwd.isEmpty()) {
					// A throwaway User carrying only the login name and password, used just for
					// this check.
					User user = new User();
					user.setLoginName(loginNameText.getText());
					user.setPassword(pwd);
					if(!UserUtils.checkUserLogin(user)) {
						MessageDialog.openError(null, Messages.AddUserDialog_Error, Messages.LoginDialog_message_error);
					}else {
						MessageDialog.openInformation(null, Messages.UserSecurityDialog_information, Messages.UserSecurityDialog_authenticationSuccessful);
					}
				}else {
					MessageDialog.openWarning(null, Messages.UserSecurityDialog_warning, Messages.UserSecurityDialog_loginNameAndPwdRequired);
				}
			}
			
		});
		
		passwordless4AdminBtn = new Button(composite, SWT.CHECK);
		passwordless4AdminBtn.setText(Messages.UserSecurityDialog_passwordless4Admin);
		passwordless4AdminBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		
		enableBtn = new Button(composite, SWT.CHECK);
		enableBtn.setText(Messages.UserSecurityDialog_enableUserSecurity);
		enableBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		
		firstLoginBtn = new Button(composite, SWT.CHECK);
		firstLoginBtn.setText(Messages.UserSecurityDialog_changePwdOnFirstLogin);
		firstLoginBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		// password rules settings
		Group grpPasswordRuleSettings = new Group(composite, SWT.NONE);
		grpPasswordRuleSettings.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		grpPasswordRuleSettings.setText(Messages.UserSecurityDialog_passwordSetting);
		// Three columns per row: label, input, and a unit label or an empty placeholder label. The
		// placeholders keep the next label in the first column.
		final GridLayout pwdLayout = new GridLayout(3, false);
		pwdLayout.marginHeight = 5;
		pwdLayout.marginWidth = 10;
		pwdLayout.horizontalSpacing = 5;
		pwdLayout.verticalSpacing = 5;
		grpPasswordRuleSettings.setLayout(pwdLayout);
		Label lblNewLabel = new Label(grpPasswordRuleSettings, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNewLabel.setText(Messages.UserSecurityDialog_pwdValidityPeriod);

		pwdValidPeriodText = new Text(grpPasswordRuleSettings, SWT.BORDER);
		pwdValidPeriodText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// only digits may be entered
		pwdValidPeriodText.addVerifyListener(new VerifyListener() {
			// e.text is only the text being inserted, not the whole field. "[0-9]\\d*" needs one
			// or more digits, so typing "5" or pasting "120" is allowed, while "1a" or "-" is
			// rejected. Deletions arrive with an empty e.text and are allowed by the length check,
			// which is why the field can still be cleared.
			public void verifyText(VerifyEvent e) {
				Pattern pattern = Pattern.compile("[0-9]\\d*");
				Matcher matcher = pattern.matcher(e.text);
				if (matcher.matches()) {
					e.doit = true;
				} else {
					if (e.text.length() > 0) {
						e.doit = false;
					} else
						e.doit = true;
				}
			}
		});
		Label unitLabel = new Label(grpPasswordRuleSettings, SWT.NONE);
		unitLabel.setText(Messages.UserSecurityDialog_days);

		Label lblMinimumAcceptablePassword = new Label(grpPasswordRuleSettings, SWT.NONE);
		lblMinimumAcceptablePassword.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblMinimumAcceptablePassword.setText(Messages.UserSecurityDialog_minPwdLength);

		minimumPwdLengthText = new Text(grpPasswordRuleSettings, SWT.BORDER);
		minimumPwdLengthText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// Empty third cell so that the check boxes below start a new row.
		new Label(grpPasswordRuleSettings, SWT.NONE);
		minimumPwdLengthText.addVerifyListener(new VerifyListener() {
			// Same digits-only rule as the validity-period field: "8" passes, "8x" is rejected,
			// and an empty insertion (a deletion) passes.
			public void verifyText(VerifyEvent e) {
				Pattern pattern = Pattern.compile("[0-9]\\d*");
				Matcher matcher = pattern.matcher(e.text);
				if (matcher.matches()) {
					e.doit = true;
				} else {
					if (e.text.length() > 0) {
						e.doit = false;
					} else
						e.doit = true;
				}
			}
		});

		// The two letter-class boxes plus an empty label fill one three-column row; the number and
		// symbol boxes form the next row the same way.
		btnUpLetters = new Button(grpPasswordRuleSettings, SWT.CHECK);
		btnUpLetters.setText(Messages.UserSecurityDialog_containsUppercase);

		btnLowLetters = new Button(grpPasswordRuleSettings, SWT.CHECK);
		btnLowLetters.setText(Messages.UserSecurityDialog_containsLowercase);

		new Label(grpPasswordRuleSettings, SWT.NONE);

		numButton = new Button(grpPasswordRuleSettings, SWT.CHECK);
		numButton.setText(Messages.UserSecurityDialog_containsNumbers);

		charactBtn = new Button(grpPasswordRuleSettings, SWT.CHECK);
		charactBtn.setText(Messages.UserSecurityDialog_containsSymbols);

		new Label(grpPasswordRuleSettings, SWT.NONE);

		// other settings
		Group otherGroup = new Group(composite, SWT.NONE);
		// Spans all four columns and two rows of the outer grid, below the password group.
		otherGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 2));
		otherGroup.setText(Messages.UserSecurityDialog_other);
		final GridLayout otherLayout = new GridLayout(3, false);
		otherLayout.marginWidth = 10;
		otherLayout.verticalSpacing = 5;
		otherGroup.setLayout(otherLayout);

		Label lblNumberOfIncorrect = new Label(otherGroup, SWT.NONE);
		lblNumberOfIncorrect.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNumberOfIncorrect.setText(Messages.UserSecurityDialog_incorrectPwdAttempts);

		errorPwdNumText = new Text(otherGroup, SWT.BORDER);
		// A fixed width hint of 115 makes this field match the lock-time and inactivity fields
		// below.
		GridData gd_errorPwdNumText = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_errorPwdNumText.widthHint = 115;
		errorPwdNumText.setLayoutData(gd_errorPwdNumText);
		errorPwdNumText.addVerifyListener(new VerifyListener() {
			// Digits only, as in the other numeric fields; an empty insertion is allowed so the
			// value can be deleted.
			public void verifyText(VerifyEvent e) {
				Pattern pattern = Pattern.compile("[0-9]\\d*");
				Matcher matcher = pattern.matcher(e.text);
				if (matcher.matches()) {
					e.doit = true;
				} else {
					if (e.text.length() > 0) {
						e.doit = false;
					} else
						e.doit = true;
				}
			}
		});

		// Fills the third column of the attempts row; unlike the rows below it shows no unit.
		Label errorLabel = new Label(otherGroup, SWT.NONE);
		errorLabel.setLayoutData(new GridData(SWT.NONE, SWT.CENTER, false, false, 1, 1));

		Label lblLockDuration = new Label(otherGroup, SWT.NONE);
		lblLockDuration.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblLockDuration.setAlignment(SWT.RIGHT);
		lblLockDuration.setText(Messages.UserSecurityDialog_lockoutPeriod);

		userLockTimeText = new Text(otherGroup, SWT.BORDER);
		GridData gd_userLockTimeText = new GridData(SWT.NONE, SWT.CENTER, false, false, 1, 1);
		gd_userLockTimeText.widthHint = 115;
		userLockTimeText.setLayoutData(gd_userLockTimeText);
		userLockTimeText.addVerifyListener(new VerifyListener() {
			// Digits only; the unit label that follows shows minutes.
			public void verifyText(VerifyEvent e) {
				Pattern pattern = Pattern.compile("[0-9]\\d*");
				Matcher matcher = pattern.matcher(e.text);
				if (matcher.matches()) {
					e.doit = true;
				} else {
					if (e.text.length() > 0) {
						e.doit = false;
					} else
						e.doit = true;
				}
			}
		});
		Label lockLabel = new Label(otherGroup, SWT.NONE);
		lockLabel.setText(Messages.UserSecurityDialog_minutes);
		lockLabel.setLayoutData(new GridData(SWT.NONE, SWT.CENTER, false, false, 1, 1));

		// The check box sits in the label column, so its text labels the inactivity field that
		// follows.
		this.inactivityBtn = new Button(otherGroup, SWT.CHECK);
		this.inactivityBtn.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		this.inactivityBtn.setText(Messages.UserSecurityDialog_lockAfterInactivity);
		this.inactivityTimeText = new Text(otherGroup, SWT.BORDER);
		final GridData gd_inactivityTimeText = new GridData(SWT.NONE, SWT.CENTER, false, false, 1, 1);
		gd_inactivityTimeText.widthHint = 115;
		this.inactivityTimeText.setLayoutData(gd_inactivityTimeText);
		this.inactivityTimeText.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(final VerifyEvent e) {
				final Pattern pattern = Pattern.compile("[0-9]\\d*");
				final Matcher matcher = pattern.matcher(e.text);
				if (matcher.matches()) {
					e.doit = true;
				} else if (e.text.length() > 0) {
					e.doit = false;
				} else {
					e.doit = true;
				}
			}
		});
		final Label lockSoftLabel = new Label(otherGroup, SWT.NONE);
		lockSoftLabel.setText(Messages.UserSecurityDialog_minutes);
		lockSoftLabel.setLayoutData(new GridData(SWT.NONE, SWT.CENTER, false, false, 1, 1));
		
		// Must run after every widget above has been created, because it writes into all of them.
		initParam();
		
		// record user activity on every mouse move inside the dialog
		addMouseListenerToAllChildren(parent,new MouseMoveListener() {   
			
			@Override
			public void mouseMove(MouseEvent e) {
				NmrGlobal.getInstance().setLastSoftwareOperatorTime(System.currentTimeMillis());
			}
		});
		
		return composite;
	}
	/**
	 * Walks the tree depth-first, adds the same listener instance to each live control, and
	 * recurses into composites. Disposed controls are skipped together with their subtrees.
	 */
	private void addMouseListenerToAllChildren(Composite comp, MouseMoveListener mouseMoveListener){   
        for (final Control child : comp.getChildren()) {   
            if(!child.isDisposed()) {   
                child.addMouseMoveListener(mouseMoveListener);   
                if(child instanceof Composite){   
                    addMouseListenerToAllChildren((Composite) child, mouseMoveListener);   
                }   
            }   
        }   
    }   
	
	/**
	 * A null snapshot returns at once, leaving text fields empty and check boxes unchecked. Only
	 * the login name and password are null-guarded. The other string getters are passed straight
	 * to setText, so they must be non-null whenever the snapshot exists.
	 */
	private void initParam() {
		if(security == null) {
			return;
		}
		boolean loginWithSysAccount = security.isLoginWithSystemAccount();
		this.loginWithSystemAccountBtn.setSelection(loginWithSysAccount);
		this.loginNameText.setText(security.getLoginName()==null?"":security.getLoginName());
		this.pwdText.setText(security.getLoginPwd()==null?"":security.getLoginPwd());
		boolean passwordless4Admin = security.isPasswordless4Admin();
		this.passwordless4AdminBtn.setSelection(passwordless4Admin);
		boolean enable = security.isEnable();
		this.enableBtn.setSelection(enable);
		
		this.firstLoginBtn.setSelection(security.isChangePWDOnFirstLogin());
		String pwdmaxday = security.getPwdMaxDay();
		this.pwdValidPeriodText.setText(pwdmaxday);
		String pwdlen = security.getPwdMinLen();
		this.minimumPwdLengthText.setText(pwdlen);
		boolean hasUpLetters = security.isUcredit();
		this.btnUpLetters.setSelection(hasUpLetters);
		boolean hasLowLetters = security.isLcredit();
		this.btnLowLetters.setSelection(hasLowLetters);
		boolean hasNumLetters = security.isDcredit();
		this.numButton.setSelection(hasNumLetters);
		boolean hasCharactLetters = security.isOcredit();
		this.charactBtn.setSelection(hasCharactLetters);

		String retry = security.getRetry();
		this.errorPwdNumText.setText(retry);
		String lockTime = security.getLockTime();
		this.userLockTimeText.setText(lockTime);
		this.inactivityBtn.setSelection(security.isEnableLockUI());
		final String inactivity = security.getInactivityTime();
		this.inactivityTimeText.setText(inactivity);
		
	}
	
	@Override
	protected void okPressed() {
		// Booleans become "true" or "false" so they fit the string map and can be compared as text
		// in the audit step. Any early return below leaves the dialog open and saves nothing.
		String loginWithSysAccount = String.valueOf(this.loginWithSystemAccountBtn.getSelection());
		String loginName = this.loginNameText.getText();
		String pwd =this.pwdText.getText();
		// First rule: the specified-account option needs both credentials. When the option is off,
		// empty credentials are accepted and saved as empty strings.
		if(this.loginWithSystemAccountBtn.getSelection() && (loginName.isEmpty() || pwd.isEmpty())) {
			MessageDialog.openWarning(null, Messages.UserSecurityDialog_warning, Messages.UserSecurityDialog_loginNameAndPwdRequired);
			return;
		}
		String passwordless4Admin = String.valueOf(this.passwordless4AdminBtn.getSelection());
		String enable = String.valueOf(this.enableBtn.getSelection());
		final String pwdValidPeriod = this.pwdValidPeriodText.getText();
		final String minLen = this.minimumPwdLengthText.getText();
		final String errNum = this.errorPwdNumText.getText();
		final String locktime = this.userLockTimeText.getText();
		final String lockUIInactivity = String.valueOf(this.inactivityBtn.getSelection());
		final String inactivity = this.inactivityTimeText.getText();
		boolean changePwdOnFirstLogin = this.firstLoginBtn.getSelection();
		
		// Second rule: with user security enabled, all five numeric fields must be filled. With it
		// disabled, empty numeric fields pass and are saved as empty strings.
		if (this.enableBtn.getSelection() && (pwdValidPeriod.isEmpty() || minLen.isEmpty() || errNum.isEmpty()
				|| locktime.isEmpty() || inactivity.isEmpty())) {
			MessageDialog.openWarning(null, Messages.UserSecurityDialog_warning, Messages.UserSecurityDialog_inputCannotBeEmpty);
			return;
		}

		final String containsUpLetters = String.valueOf(this.btnUpLetters.getSelection());
		final String containsLowLetters = String.valueOf(this.btnLowLetters.getSelection());

		final String containsNumbers = String.valueOf(this.numButton.getSelection());
		final String containsSymbol = String.valueOf(this.charactBtn.getSelection());
			// The keys are the names updateUserSecurityInfo receives. Every value is text, whether
			// it is a boolean from a check box or raw digits from a field.
			Map<String,String> paramMap = new HashMap<String,String>();
			paramMap.put("loginWithSystemAccount", loginWithSysAccount);
			paramMap.put("enable", enable);
			paramMap.put("passwordless4Admin", passwordless4Admin);
			paramMap.put("pwdmaxday", pwdValidPeriod);
			paramMap.put("pwdminlen", minLen);
			paramMap.put("ucredit", containsUpLetters);
			paramMap.put("lcredit", containsLowLetters);
			paramMap.put("dcredit", containsNumbers);
			paramMap.put("ocredit", containsSymbol);
			paramMap.put("retry", errNum);
			paramMap.put("locktime", locktime);
			paramMap.put("enablelockui", lockUIInactivity);
			paramMap.put("inactivitytime", inactivity);
			paramMap.put("loginname", loginName);
			paramMap.put("loginpwd", pwd);
			paramMap.put("changePWDOnFirstLogin", changePwdOnFirstLogin+"");
			
			// A failed save shows an error and returns before any audit entry is written, and the
			// dialog stays open for another attempt.
			boolean isSuccess = UserUtils.updateUserSecurityInfo(paramMap);
			if(!isSuccess) {
				MessageDialog.openError(null, Messages.AddUserDialog_Error, "Failed to save the user security settings.");
				return;
			}
			// Each setting is compared with the snapshot taken when the dialog opened, and one
			// audit line is written per difference. For example, if the snapshot has enable as
			// true and the box is now cleared, "false" differs from "true" and the entry reads
			// from 'true' to 'false'. Numeric fields are compared as raw text, so "07" against a
			// stored "7" also counts as a change. The login name and password are not audited.
			if(security != null) {
				if (!loginWithSysAccount.equals(String.valueOf(security.isLoginWithSystemAccount()))) {
					AuditsysLog.audit("The value of 'Password-free Login with a Specified Account' changed"
							+ " from '" + security.isLoginWithSystemAccount() + "' to '"+loginWithSysAccount+"'.");
				}
				if (!enable.equals(String.valueOf(security.isEnable()))) {
					AuditsysLog.audit("The value of 'Enable user security' changed"
							+ " from '" + security.isEnable() + "' to '"+enable+"'.");
				}
				if (!passwordless4Admin.equals(String.valueOf(security.isPasswordless4Admin()))) {
					AuditsysLog.audit("The value of 'Enable passwordless access for Super Admin' changed"
							+ " from '" + security.isPasswordless4Admin() + "' to '"+passwordless4Admin+"'.");
				}
				// Numeric settings are logged without quotes, for example from 90 to 60.
				if (!pwdValidPeriod.equals(security.getPwdMaxDay())) {
					AuditsysLog.audit("The value of 'Password Validity Period' changed"
							+ " from " + security.getPwdMaxDay() + " to "+pwdValidPeriod);
				}
				if (!minLen.equals(security.getPwdMinLen())) {
					AuditsysLog.audit("The value of 'Minimum password length' changed"
							+ " from " + security.getPwdMinLen() + " to "+minLen);
				}
				if (!errNum.equals(security.getRetry())) {
					AuditsysLog.audit("The value of 'Number of incorrect password attempts' changed"
							+ " from " + security.getRetry() + " to "+errNum);
				}
				if (!locktime.equals(security.getLockTime())) {
					AuditsysLog.audit("The value of 'User account lockout period' changed"
							+ " from " + security.getLockTime() + " to "+locktime);
				}
				if (!lockUIInactivity.equals(String.valueOf(security.isEnableLockUI()))) {
					AuditsysLog.audit("The value of 'Enable lock software' changed"
							+ " from '" + security.isEnableLockUI() + "' to '"+lockUIInactivity+"'.");
				}
				if (!inactivity.equals(security.getInactivityTime())) {
					AuditsysLog.audit("The value of 'Lock the software after a period of inactivity' changed"
							+ " from " + security.getInactivityTime() + " to "+inactivity);
				}
				// These four checks read the snapshot's ucredit, lcredit, dcredit and ocredit
				// fields directly, whereas initParam uses the isUcredit-style getters.
				// String.valueOf gives the text that is compared with the check box value.
				if (!containsUpLetters.equals(String.valueOf(security.ucredit))) {
					AuditsysLog.audit("The value of 'Contains uppercase letters' changed"
							+ " from '" + security.ucredit + "' to '"+containsUpLetters+"'.");
				}
				if (!containsLowLetters.equals(String.valueOf(security.lcredit))) {
					AuditsysLog.audit("The value of 'Contains lowercase letters' changed"
							+ " from '" + security.lcredit + "' to '"+containsLowLetters+"'.");
				}
				if (!containsNumbers.equals(String.valueOf(security.dcredit))) {
					AuditsysLog.audit("The value of 'Contains numbers' changed"
							+ " from '" + security.dcredit + "' to '"+containsNumbers+"'.");
				}
				if (!containsSymbol.equals(String.valueOf(security.ocredit))) {
					AuditsysLog.audit("The value of 'Contains symbols' changed"
							+ " from '" + security.ocredit + "' to '"+containsSymbol+"'.");
				}
				
			}
			// Reached only after a successful save. The base implementation closes the dialog with
			// the OK return code.
			super.okPressed();
		
	}
}
