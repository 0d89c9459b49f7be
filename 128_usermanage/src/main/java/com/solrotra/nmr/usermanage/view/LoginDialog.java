/*
 * Collects a user name and password and signs the user in by one of two paths chosen at
 * construction. In GxP mode checkLogin disables both buttons and hands the check to a background
 * thread, which records the outcome in the volatile loginRes (1 success, -1 failure); okPressed
 * keeps the SWT event loop running until that value leaves 0. Otherwise checkLogin verifies the
 * password through UserUtils, applies the timed account lock and failed-attempt counter from
 * UserSecurity, may force a password change, and on success fills the static NmrUser fields. The
 * dialog closes as OK only after a true result and, in GxP mode, loginRes of 1.
 */
package com.solrotra.nmr.usermanage.view;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.consolecomm.audit.AuditsysLog;
import com.solrotra.nmr.database.H2.basic.BasicConfig;
import com.solrotra.nmr.database.H2.bean.login.User;
import com.solrotra.nmr.database.H2.bean.login.UserGroup;
import com.solrotra.nmr.database.H2.bean.login.UserSecurity;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.usermanage.gxp.SyncAuditLogService;
import com.solrotra.nmr.usermanage.gxp.SyncAuditLogThread;
import com.solrotra.nmr.usermanage.utils.GxPUtil;
import com.solrotra.nmr.usermanage.utils.Messages;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;

public class LoginDialog extends TitleAreaDialog {
	Logger logger = LoggerFactory.getLogger(LoginDialog.class.getName());

	protected Text txtUserName = null;
	protected Text txtPassword = null;

	/**
	 * Set by the caller; selects the background GxP check instead of the local database check in
	 * checkLogin.
	 */
	private boolean isGxPUser = false;

	private Button okBtn = null;
	private Button cancelBtn = null;
	/**
	 * Written by the GxP worker thread and polled by the UI thread in okPressed: 0 means pending,
	 * 1 success, -1 failure; volatile so the polling loop sees the worker's write.
	 */
	private volatile int loginRes = 0;

	public LoginDialog(Shell parentShell, boolean isGxpUser) {
		super(parentShell);

		// APPLICATION_MODAL blocks input to the application's other windows while the login dialog
		// is open.
		setShellStyle(SWT.CLOSE | SWT.MAX | SWT.RESIZE | SWT.BORDER | SWT.TITLE | SWT.APPLICATION_MODAL
				| getDefaultOrientation());
		this.isGxPUser = isGxpUser;
	}

	@Override
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		setTitle(Messages.LoginDialog_title);
		setMessage(Messages.LoginDialog_message_warning, IMessageProvider.INFORMATION);
		return contents;
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayoutData(layoutData);

		Label userNameLabel = new Label(composite, SWT.NONE);
		userNameLabel.setText(Messages.LoginDialog_usernameLabel);
		txtUserName = new Text(composite, SWT.BORDER);
		txtUserName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label pwdLabel = new Label(composite, SWT.NONE);
		pwdLabel.setText(Messages.LoginDialog_passwordLabel);
		txtPassword = new Text(composite, SWT.BORDER);
		txtPassword.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtPassword.setEchoChar('*');

		return composite;
	}

	/**
	 * Returns the wider of a width given in dialog units and the control's preferred width; if 50
	 * DLUs convert to 75 px and the control wants 90 px, the result is 90.
	 */
	protected int getwidthHint(Control control, int width) {
		int widthHint = convertHorizontalDLUsToPixels(width);
		Point minSize = control.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		return Math.max(widthHint, minSize.x);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.LoginDialog_windowTitle);
	}

	protected Point getInitialSize() {
		Point point = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		// Enforces a minimum of 450 x 280 pixels while letting larger content grow it; a preferred
		// size of 400 x 320 gives 450 x 320.
		return new Point(Math.max(450, point.x), Math.max(280, point.y));
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// Both buttons are kept so checkLogin and the GxP worker can disable and re-enable them
		// around the background check.
		okBtn = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		cancelBtn = createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);

	}

	@Override
	protected void okPressed() {
		if (checkLogin()) {
			if (isGxPUser) {
				// checkLogin only starts the GxP thread and returns true, so this loop keeps
				// dispatching UI events, including the worker's syncExec calls, until loginRes is
				// no longer 0; sleep() runs only when no event is pending.
				while (loginRes == 0) {
					if (!Display.getCurrent().readAndDispatch()) {
						Display.getCurrent().sleep();
					}
				}
				// On failure the worker has already shown the error and re-enabled the buttons, so
				// returning keeps the dialog open for another try.
				if (loginRes == -1) {
					return;
				}
			}
			// Records the moment of login as the latest software operation before closing.
			NmrGlobal.getInstance().setLastSoftwareOperatorTime(System.currentTimeMillis());
			super.okPressed();
		}

	}

	private boolean checkLogin() {
		// Only the user name is trimmed; the password is used exactly as typed, leading or
		// trailing spaces included.
		String username = txtUserName.getText().trim();
		// 获取登录密码
		final String password = txtPassword.getText();

		// A name that is blank after trimming stops here in both modes.
		if (username == null || username.length() == 0) {
			this.setErrorMessage(Messages.LoginDialog_message_empty);
			return false;
		}

		if (isGxPUser) {
			// Reset to pending before the thread starts so a -1 left from an earlier attempt does
			// not end the wait in okPressed at once.
			loginRes = 0;
			this.setErrorMessage(null);
			setMessage(Messages.LoginDialog_loading_gxp, IMessageProvider.INFORMATION);
			// The buttons stay disabled until the worker reports failure; on success they are left
			// disabled because the dialog then closes.
			okBtn.setEnabled(false);
			cancelBtn.setEnabled(false);

			// 更改Title中信息
			final Shell shell = getShell();
			shell.layout();

			// 开启子线程，进行gxp验证登录
			new Thread(new Runnable() {
				@Override
				public void run() {
					Display display = Display.getDefault();
					try {

						// Runs off the UI thread, so every widget update from here goes through
						// syncExec, as both failure branches do.
						boolean loginSuccess = UserUtils.checkGxpLogin(username, password, null, false);
						// Audit
						AuditsysLog.setNormalUserName(username);
						AuditsysLog.audit("GxP Login: " + username + "  status: "+ (loginSuccess?"Successful":"Failed"));
						if (loginSuccess) {
							UserUtils.initDataConvert();
							new BasicConfig().initDataConvertConfig();
							SyncAuditLogService.getInstance().uploadAuditlogFirst();
							new SyncAuditLogThread().start(); // 同步审计日志信息线程
							GxPUtil.startGxPThread(); // gxp模式定时管理数据 session情况
							// Set only after the audit-log sync and GxP threads are started, so
							// okPressed closes the dialog once that setup has finished.
							loginRes = 1;
						} else {
							// GxP用户名或者密码错误
							Display.getDefault().syncExec(new Runnable() {
								@Override
								public void run() {
									LoginDialog.this
											.setErrorMessage(Messages.LoginDialog_message_error);
									okBtn.setEnabled(true);
									cancelBtn.setEnabled(true);
									shell.layout();
								}
							});
							// Written after syncExec returns, so the error message and re-enabled
							// buttons are in place when okPressed stops waiting.
							loginRes = -1;
						}
					} catch (Exception e) {
						// An exception in the check or in the post-login setup counts as a failed
						// login, even one thrown after loginSuccess was true.
						logger.error("Login failure in GXP mode, " + e.getMessage());
						e.printStackTrace();
						// 出现异常时恢复按钮并结束等待
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								LoginDialog.this
										.setErrorMessage(Messages.LoginDialog_message_error);
								okBtn.setEnabled(true);
								cancelBtn.setEnabled(true);
								shell.layout();
							}
						});
						loginRes = -1;
					}
				}
			}).start();
		} else {

			// 根据用户名、密码查询用户对象
			User user = new User();
			user.setLoginName(username);
			user.setPassword(password);
			// Security settings may be null; the timed unlock and the failed-attempt counter then
			// do not apply.
			UserSecurity security = UserUtils.getUserSecurities();
			try {
				// 进行用户密码匹配
				if (UserUtils.checkUserLogin(user)) { // 检查是否能够登录
					// 获取登录用户
					user = UserUtils.getUser();
					if (user.getIsLocked().equals("1")) {
						// 用户被锁定，先进行解锁
						// 如果锁定时间信息不存在，则提示请先解锁
						if (user.getLockStartTime().isEmpty() || user.getLockStartTime().equals("0")) {
							this.setErrorMessage("The user is locked. Please unlock it first.");
							return false;
						}

						// 锁定信息存在，则进行时间比较，如果登录时间已经过了锁定时间就进行自动解锁
						if (security != null && security.isEnable()) {
							// The lock lasts lockTime minutes: with lockTime "5" the limit is 300
							// seconds, so 120 seconds since lockStartTime keeps the user out,
							// while 400 seconds resets the error count, clears the lock flag and
							// start time, and lets login continue.
							int secondes = UserUtils.secondesBetween(UserUtils.changeString2Date(user.getLockStartTime()));
							int lockTime = Integer.parseInt(security.getLockTime());
							if (secondes < lockTime * 60) {
								// 锁定时间未过，提示请先解锁
								this.setErrorMessage("The user is locked. Please unlock it first.");
								return false;
							} else {
								// 锁定时间已过，重置失败错误次数
								Map<String, String> paramMap = new HashMap<String, String>();
								paramMap.put("pwderrornum", "0");
								// 不锁定用户
								paramMap.put("islocked", "0");
								// 清空锁定时间
								paramMap.put("lockstarttime", "");
								// 更新用户信息
								UserUtils.updateUserInfoes(user.getId(), paramMap);

							}

						}

					}
					// 如果是首次登录系统，或者密码是否在系统要求的更改密码时限内，进行密码修改
					if (UserUtils.isUpdatePwd(UserUtils.getUser().isFirstLoginUser())) {
						// 弹出提示框，提示用户进行密码修改
						MessageDialog.openInformation(null, "Information", "Password expired or first login, please reset it.");
						// 弹出修改密码框
						UpdateUserPwdDialog dPwdDialog = new UpdateUserPwdDialog(null);
						// Returning false after the change-password dialog leaves this dialog
						// open, so the user signs in again with the new password.
						dPwdDialog.open();
						return false;
					}

					// 登录时需要进行密码复杂度验证
					String checkMsg = UserUtils.checkUserPWD(password);
					// UserUtils.checkUserPWD returns the string "ok" when the typed password
					// passes and a message to show otherwise.
					if(!checkMsg.equals("ok")) {
						// 弹出提示框，提示用户进行密码修改
						MessageDialog.openWarning(null, "Warning", checkMsg);
						// 弹出修改密码框
						UpdateUserPwdDialog dPwdDialog = new UpdateUserPwdDialog(null);
						dPwdDialog.open();
						return false;
					}

					// 登录时需要用到的用户全局变量，保存在NMRUser对象中
					NmrUser.userId = UserUtils.getUser().getId();
					NmrUser.username = UserUtils.getUser().getLoginName();
					NmrUser.password = UserUtils.getUser().getPassword();
					NmrUser.nmrfilePasswd = UserUtils.getUser().getNmrfilePasswd();
					NmrUser.role = UserUtils.getUser().getRoleid();
					NmrUser.dataEncryption = UserUtils.getUser().getDataEncryption();
					NmrUser.userGroupId = UserUtils.getUser().getGroupId();
					UserGroup userGroup = UserUtils.getUserGroupByLoginName();
					if (userGroup == null) {
						// 用户分组数据错误直接给错误提示，并直接退出
						this.setErrorMessage("Login failed. The user's grouping information was not found!");
						return false;
					}
					NmrUser.userGroupName = userGroup.getGroupName();
					NmrUser.rolePermissions = UserUtils.getRolePermissionsByRoleId(UserUtils.getUser().getRoleid());
					NmrUser.wksRoot = UserUtils.getUser().getDataDir();
					// 初始化数据转化
					UserUtils.initDataConvert();
					new BasicConfig().initDataConvertConfig();

					// 清空密码错误次数
					UserUtils.getUser().setPwdErrorNum("0");
					// A successful login clears the failure counter both on the cached user and in
					// the stored record.
					UserUtils.updateUserInfo(NmrUser.userId, "pwderrornum", "0");
					// Audit
					AuditsysLog.setNormalUserName(username);
					AuditsysLog.audit("Login: " + username);

					return true;
				}

				// 失败登录的错误次数判断
				if (user.getId() != null && security != null && security.isEnable()) {
					String pwdErrorNumStr = user.getPwdErrorNum();
					if ((!pwdErrorNumStr.isEmpty()) && (!user.getId().isEmpty())) {
						int pwdErrorNum = Integer.parseInt(pwdErrorNumStr);
						if (pwdErrorNum >= Integer.parseInt(security.getRetry())) {
							// 失败登录的次数达到上限，则修改用户信息的isLocked标识和lockStartTime标识
							Map<String,String> paramMap = new HashMap<String,String>();
							paramMap.put("islocked", "1");
							// This start time is what the timed-unlock check above parses on a
							// later login.
							paramMap.put("lockstarttime", UserUtils.changeDate2String(new Date()));
							UserUtils.updateUserInfoes(user.getId(),paramMap);
							this.setErrorMessage("The user is locked. Please unlock it first.");
							// Audit
							AuditsysLog.audit("The user(" + user.getLoginName() +") is locked. Please unlock it first.");
							return false;
						}
						// 更新用户的错误次数信息
						int times = Integer.parseInt(security.getRetry()) - pwdErrorNum;
						this.setErrorMessage("Incorrect password. After " + times + " more failed attempt,"
								+ " the user account will be locked for " + security.getLockTime() + " minute."); // 尝试X次失败后，账户将被锁定X分钟。
						UserUtils.updateUserInfo(user.getId(), "pwderrornum", String.valueOf(pwdErrorNum + 1));
					}
				} else {
					this.setErrorMessage(Messages.LoginDialog_message_error);
				}

				// 记录登录失败的审计日志
				AuditsysLog.audit("Login failed :" + username);
				return false;
			} catch (Exception e) {
				// Any exception in the local check, such as a non-numeric retry or lock-time
				// setting, is shown as a generic login failure and audited.
				logger.error("Login failure, " + e.getMessage());
				this.setErrorMessage(Messages.LoginDialog_message_error);
				AuditsysLog.audit("Login failed :" + username);
				return false;
			}

		}

		// In GxP mode true only means the check has started; the outcome arrives later through
		// loginRes.
		return true;
	}

}
