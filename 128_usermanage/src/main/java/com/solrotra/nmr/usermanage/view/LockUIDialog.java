/*
 * Blocks the application behind a modal password prompt until the current user re-enters their
 * password. Constructing the dialog marks the UI as locked in NmrGlobal and writes log, UI-log and
 * audit entries. okPressed checks the typed password for NmrUser.username through
 * UserUtils.checkUserLogin and sets isOk only on a match. close() is the gate: while isOk is false
 * it refuses and refocuses the password box, and cancelPressed never calls it, so the dialog ends
 * through close() with isOk true, which clears the lock flag and resets the last-operation time.
 */
package com.solrotra.nmr.usermanage.view;

import com.solrotra.nmr.common.interfaces.INMRDataBase;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.consolecomm.audit.AuditsysLog;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.database.H2.bean.login.User;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.usermanage.Activator;
import com.solrotra.nmr.usermanage.utils.Messages;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.util.Date;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class LockUIDialog extends Dialog {

	public Logger log = LoggerFactory.getLogger(LockUIDialog.class);

	// 密码
	private Text pwdText = null;

	/**
	 * 密码验证是否正确
	 */
	boolean isOk = false;

	/**
	 * The lock starts at construction, not at open(), so creating the dialog alone sets the
	 * UI-locked flag; only close() with isOk true clears it.
	 */
	public LockUIDialog(Shell parentShell) {
		super(parentShell);
		log.info("Lock the software!");
		UILogs.info(Messages.LockUIDialog_msg_lock_software);
		AuditsysLog.audit("Lock the software!");
		NmrGlobal.getInstance().setUILocked(true);

	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.getShell().setText(Messages.LockUIDialog_name_lock_software);

		// Three columns: the lock message and a spacer each span all three, then the user row and
		// the password row fill one cell per column, with empty labels in the third column.
		GridLayout layout = new GridLayout(3, false);
		layout.marginTop = 10;
		comp.setLayout(layout);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		comp.setLayoutData(layoutData);

		Label lockedLabel = new Label(comp, SWT.NONE);
		lockedLabel.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, false, 3, 1));
		
		// 设置锁定提示信息
		String warnLabelErrorStr = NLS.bind(Messages.LockUIDialog_ssj_locked_by,
				NmrUser.username, UserUtils.changeDate2String(new Date()));
		// The template is bound with the current user name and the moment the dialog area is
		// built, formatted by UserUtils.changeDate2String.
		lockedLabel.setText(warnLabelErrorStr);

		// 占位label
		Label label = new Label(comp, SWT.NONE);
		label.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, false, 3, 1));

		// user
		Label userLabel = new Label(comp, SWT.NONE);
		userLabel.setText(Messages.LockUIDialog_name_user);

		Label userText = new Label(comp, SWT.NONE);
		userText.setText(NmrUser.username);

		Label blankLabel = new Label(comp, SWT.NONE);

		Label pwdLabel = new Label(comp, SWT.NONE);
		pwdLabel.setText(Messages.LockUIDialog_name_pwd);

		pwdText = new Text(comp, SWT.BORDER | SWT.PASSWORD);
		pwdText.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, false, 1, 1));
		pwdText.setFocus();
		
		Label spaceLabel = new Label(comp, SWT.NONE);
		spaceLabel.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, false, 1, 1));

		return comp;
	}

	@Override
	protected void okPressed() {

		String pwd = pwdText.getText();
		// An empty password only produces a log entry; no warning is shown and the dialog stays
		// open and locked.
		if (pwd.isEmpty()) {

			log.error("pwd.isEmpty()");

			return;
		}

		// The database service is looked up and released before the password check; if either
		// lookup fails the method returns and the UI stays locked.
		ServiceReference ref = Activator.getContext().getServiceReference(INMRDataBase.class.getName());
		if (ref == null) {

			log.error("dataBase interfice Error !!!");
			return;
		}
		INMRDataBase nmrDataBase = (INMRDataBase) Activator.getContext().getService(ref);
		if (nmrDataBase == null) {

			log.error("dataBase interfice Error !!!");
			Activator.getContext().ungetService(ref);
			return;
		}
		Activator.getContext().ungetService(ref);
		// 获取用户
		String userName = NmrUser.username;
		User loginUser = new User();
		loginUser.setLoginName(userName);
		loginUser.setPassword(pwd);
		// The check uses the user name held in NmrUser.username, so only that user's password
		// unlocks the UI.
		if(!UserUtils.checkUserLogin(loginUser)) {
			String warnLabelErrorStr = Messages.LockUIDialog_msg_incorrect_pwd;
			// 设置错误警告
			MessageDialog.openWarning(null, Messages.LockUIDialog_warning, warnLabelErrorStr);
			pwdText.setFocus();
			return;
		}

		// isOk must be set before super.okPressed(), because that call closes through close(),
		// which refuses unless isOk is already true.
		isOk = true;

		super.okPressed();
	}

	@Override
	protected void cancelPressed() {

		// Cancel only moves focus back to the password field; the dialog and the UI lock remain.
		pwdText.setFocus();

	}

	@Override
	public boolean close() {
		// Every close request, including the window's close button, passes here; without isOk it
		// returns false and the shell stays open.
		if (isOk) {
			log.info("Unlock the software!");
			UILogs.info(Messages.LockUIDialog_msg_unlock_software);
			AuditsysLog.audit("Unlock the software!");
			NmrGlobal.getInstance().setUILocked(false); // 解开UI界面锁定
			// Records the unlock as the latest software operation.
			NmrGlobal.getInstance().setLastSoftwareOperatorTime(System.currentTimeMillis());

			return super.close();
		} else {

			pwdText.setFocus();

			return false;
		}

	}

}
