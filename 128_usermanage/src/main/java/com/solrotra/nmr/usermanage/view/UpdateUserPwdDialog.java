/*
 * Changes the current user's password. okPressed checks the two entries, hashes the new password
 * and updates that user's row by id through the OSGi database service, then logs and audits the
 * outcome. If the same account is used for automatic system login, it also asks whether to update
 * the stored auto-login password with the plain confirmation text. The isOk flag links okPressed
 * to close: the dialog will not close, not even through Cancel, until a database update has
 * succeeded.
 */
package com.solrotra.nmr.usermanage.view;

import com.solrotra.nmr.common.interfaces.INMRDataBase;
import com.solrotra.nmr.consolecomm.audit.AuditsysLog;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.database.H2.bean.login.UserSecurity;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.usermanage.Activator;
import com.solrotra.nmr.usermanage.utils.Messages;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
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

public class UpdateUserPwdDialog extends Dialog {
	public Logger log = LoggerFactory.getLogger(UpdateUserPwdDialog.class);
	private Text pwdText = null;
	private Text confirmPwdText = null;
	/**
	 * Set only after the database update succeeds. close reads it, so no other way of dismissing
	 * the dialog works before that.
	 */
	private boolean isOk = false;
	
	public UpdateUserPwdDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = new Composite(parent, SWT.NULL);
		
		comp.getShell().setText("Modify Password");
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 10;
		comp.setLayout(layout);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		comp.setLayoutData(layoutData);
		
		Label label = new Label(comp,SWT.NULL);
	    label.setText("New Password:");
	    
		pwdText = new Text(comp,SWT.BORDER|SWT.PASSWORD);
		pwdText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		pwdText.setFocus();
		
		Label cLabel = new Label(comp,SWT.NULL);
	    cLabel.setText("Confirm Password:");
		confirmPwdText = new Text(comp,SWT.BORDER|SWT.PASSWORD);
		confirmPwdText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
	    
		return comp;
	}

	@Override
	protected void okPressed() {
		String pwd = pwdText.getText();
		String confirmPwd = confirmPwdText.getText();
		// Checks run in this order: empty, mismatch, rules, then service. Each failure returns
		// before super.okPressed, so the dialog stays open.
		if(pwd.isEmpty() || confirmPwd.isEmpty()) {
			MessageDialog.openWarning(null, "Warning","Password cannot be empty.");
			return;
		}

		if(!pwd.equals(confirmPwd)) {
			log.error("Password do not match!");
			MessageDialog.openWarning(null, "Warning","Password do not match!");
			return;
		}
		
		// Unlike registration, these rules always apply here, whatever the security setting. "ok"
		// means the password passed.
		String checkMsg = UserUtils.checkUserPWD(pwd);
		if (!checkMsg.equals("ok")) {
			MessageDialog.openWarning(null, "Warning", checkMsg);
			return;
		}
		
		// A missing reference is only logged, with no message to the user, and the dialog stays
		// open.
		ServiceReference ref = Activator.getContext().getServiceReference(INMRDataBase.class.getName());
		if(ref == null) {
			log.error("dataBase interfice Error !!!");
			return;
		}
		
		INMRDataBase nmrDataBase = (INMRDataBase) Activator.getContext().getService(ref);
		if(nmrDataBase == null) {
			log.error("dataBase interfice Error !!!");
			Activator.getContext().ungetService(ref);
			return;	
		}
		
		pwd = UserUtils.getMD5Code(pwd);
		
		//更新数据库
		String updatePWDSql = "update user set password='" +  pwd + "', updatetime='" + UserUtils.changeDate2String(new Date())
                            + "',"+ "firstLoginUser='false' where id='" +UserUtils.getUser().getId() + "'";
		// The statement sets the hash, the timestamp and firstLoginUser 'false' on the row
		// matching UserUtils.getUser()'s id. The service is released before any logging.
		boolean result = nmrDataBase.executeSql(updatePWDSql, "Global");
		Activator.getContext().ungetService(ref);
		if(result){
			log.info("The password of User " + UserUtils.getUser().loginName +" has been changed!" );
			AuditsysLog.audit("The password of User " + UserUtils.getUser().loginName +" has been changed!");
			
			UserSecurity userSecurity = UserUtils.getUserSecurities();
			// The auto-login prompt appears only when a security record exists, login with the
			// system account is enabled, and its login name equals the current user's.
			if((userSecurity != null) && userSecurity.isLoginWithSystemAccount() && userSecurity.getLoginName().equals(UserUtils.getUser().loginName)) {
				boolean isUpdate = MessageDialog.openQuestion(null, "Question",Messages.EditPWDDialog_update_pwd_for_autologin);
				if(isUpdate) {
					Map<String, String> securityMap = new HashMap<String, String>();
					// confirmPwd equals the new password before hashing, so the auto-login store
					// gets the plain text. Whether that update succeeds is logged but does not
					// stop the dialog from closing.
					securityMap.put("loginPwd", confirmPwd);
					if(UserUtils.updateUserSecurityInfo(securityMap)) {
						log.info("The password of automatic login has been changed!");
						UILogs.info(Messages.EditPWDDialog_autologin_pwd_changed);
						AuditsysLog.audit("The automatic login password has been changed!");
	    			} else {
	    				log.error("Failed to update the password of automatic login!");
	    				UILogs.error(Messages.EditPWDDialog_failed_update_pwd_autologin);
	    				AuditsysLog.audit("Failed to update the password of automatic login!");
	    			}
				}
			}
		}else{
			log.error("Failed to change password of user " + UserUtils.getUser().loginName);
			AuditsysLog.audit("Failed to change password of user " + UserUtils.getUser().loginName);
			MessageDialog.openWarning(null, "Warning", "Failed to change password.");
			// isOk is still false here, so the dialog stays open.
			return;
		}
		
		// Must be set before super.okPressed, because that call closes through close(), which
		// would otherwise refuse.
		isOk = true;
		super.okPressed();
	}
	
	@Override
	protected void cancelPressed() {
		// Cancel does not close the dialog; it only returns focus to the new-password field.
		pwdText.setFocus();
	}
	
	@Override
	public boolean close() {
		// Returning false tells JFace the window is still open. This also covers the window's own
		// close button.
		if(isOk) {
			return super.close();
		}else {
			pwdText.setFocus();
			return false;
		}
		
	}
}
