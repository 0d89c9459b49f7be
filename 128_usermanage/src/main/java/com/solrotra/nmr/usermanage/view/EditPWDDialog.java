/*
 * Changes one user's password. The dialog takes the new password twice, checks it against the
 * password rules, stores its MD5 digest for the user's id in the user table and records the change
 * in the log, UI and audit logs. The constructor fixes which user is edited. okPressed does all
 * checks and the update, and calls super.okPressed only after a successful update, so any failure
 * leaves the dialog open. If the edited account is the one used for automatic system login, the
 * user is also offered to update the stored auto-login password.
 */
package com.solrotra.nmr.usermanage.view;

import com.solrotra.nmr.common.interfaces.INMRDataBase;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.consolecomm.audit.AuditsysLog;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.database.H2.bean.login.UserSecurity;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.usermanage.Activator;
import com.solrotra.nmr.usermanage.utils.Messages;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class EditPWDDialog extends Dialog {
	
	public Logger log = LoggerFactory.getLogger(EditPWDDialog.class);
	
	private Text pwdText = null;
	private Text confirmPwdText = null;
	/**
	 * Used in the WHERE clause of the update.
	 */
	private String userId = "";
	/**
	 * Used in the log messages and compared with the auto-login account name.
	 */
	private String userName = "";
	
	public EditPWDDialog(Shell parentShell, String userId, String userName) {
		super(parentShell);
		this.userId = userId;
		this.userName = userName;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.getShell().setText("Change Password");
		
		// Two equal columns: each label on the left and its field on the right.
		GridLayout layout = new GridLayout(2, true);
		layout.marginTop = 10;
		comp.setLayout(layout);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		comp.setLayoutData(layoutData);
		
		Label label = new Label(comp, SWT.NONE);
		label.setText(Messages.EditPWDDialog_pwd);
		
		pwdText = new Text(comp, SWT.BORDER | SWT.PASSWORD);
		pwdText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		
		Label confirmLabel = new Label(comp, SWT.NONE);
		confirmLabel.setText(Messages.EditPWDDialog_confirm_pwd);
		confirmPwdText = new Text(comp, SWT.BORDER | SWT.PASSWORD);
		confirmPwdText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		
		//增加鼠标移动事件，用来在鼠标操作时更新软件上次操作时间，以便判断软件是否需要锁定
				addMouseListenerToAllChildren(parent, new MouseMoveListener() {
					public void mouseMove(MouseEvent e) {
						NmrGlobal.getInstance()
								.setLastSoftwareOperatorTime(System.currentTimeMillis());
					} 
				});
		
		// The listener is added after both text fields exist, so the recursive walk reaches them.
		return comp;
	}

	@Override
	protected void okPressed() {
		String newpwd = pwdText.getText();
		String confirmpwd = confirmPwdText.getText();
		
		// Emptiness is checked before the match; each warning returns without closing the dialog.
		if(newpwd.isEmpty()){
			MessageDialog.openWarning(null, "Warning", Messages.EditPWDDialog_pwd_can_not_empty);
			return;
		}
		
		if(!newpwd.equals(confirmpwd)){
			MessageDialog.openWarning(null, "Warning", Messages.EditPWDDialog_pwd_not_match);
			return;
		}
		
		UserSecurity userSecurity = UserUtils.getUserSecurities();
		// When user security exists and is enabled, checkUserPWD returns the literal "ok" on
		// acceptance and otherwise a message to show. Otherwise validatePassword signals rejection
		// by throwing, and the exception's message is shown.
		if (userSecurity != null && userSecurity.isEnable()) {
			String checkMsg = UserUtils.checkUserPWD(newpwd);
			if (!checkMsg.equals("ok")) {
				MessageDialog.openWarning(null, "Warning", checkMsg);
				return;
			}
		}else {
			try {
				UserUtils.validatePassword(newpwd);
			} catch (Exception e) {
				MessageDialog.openWarning(null, "Warning",e.getMessage());
				return;
			}
		}
		
		// From here newpwd holds only the digest, and that is what gets stored; confirmpwd still
		// holds the plain text used later for auto-login.
		newpwd = UserUtils.getMD5Code(newpwd);
		ServiceReference ref = Activator.getContext().getServiceReference(INMRDataBase.class.getName());
		if(ref == null){
			log.error("dataBase interfice Error !!!");
			return ;
		}
		// After getService succeeds, every path releases the service with ungetService, including
		// the failure case.
		INMRDataBase nmrDataBase = (INMRDataBase) Activator.getContext().getService(ref);
		if(nmrDataBase == null){
			log.error("dataBase interfice Error !!!");
			Activator.getContext().ungetService(ref);
			return ;
		}
		
		boolean result = nmrDataBase.executeSql("update user set password='"+newpwd+"' where id='"+userId+"';", "Global");
		Activator.getContext().ungetService(ref);
		if(result){
			log.info("'"+userName+"' password changed.");
			UILogs.info("'"+userName+"' password changed.");
			AuditsysLog.audit("'"+userName+"' password changed.");
			
			// Offered only when the security settings exist, system-account login is on and its
			// login name equals this user's name. getLoginName must not be null here.
			if(userSecurity != null && userSecurity.isLoginWithSystemAccount() && userSecurity.getLoginName().equals(userName)){
				boolean isUpdate = MessageDialog.openQuestion(null, "Question", Messages.EditPWDDialog_update_pwd_for_autologin);
				if(isUpdate){
					Map<String,String> securityMap = new HashMap<String, String>(); 
					// The plain confirmed password is passed under "loginPwd", not the digest.
					securityMap.put("loginPwd", confirmpwd);
					if(UserUtils.updateUserSecurityInfo(securityMap)){
						log.info("The password of automatic login has been changed!");
						UILogs.info(Messages.EditPWDDialog_autologin_pwd_changed);
						AuditsysLog.audit("The automatic login password has been changed!");
					}else{
						log.error("Failed to update the password of automatic login!");
						UILogs.error(Messages.EditPWDDialog_failed_update_pwd_autologin);
						AuditsysLog.audit("Failed to update the password of automatic login!");
					}
				}
			}
			
			// Closes after a successful update whether the auto-login password was updated, failed
			// or was declined.
			super.okPressed();
		}else{
			// A failed update is logged at info level in all three logs, and the dialog stays open
			// for another try.
			log.info("Failed to update '"+userName+"' password.");
			UILogs.info("Failed to update '"+userName+"' password.");
			AuditsysLog.audit("Failed to update '"+userName+"' password.");
		}
		
		
	}
	
	/**
	 * 递归给组件和其子组件添加鼠标移动监听事件
	 * @param comp
	 * @param mouseMoveListener
	 */
	private void addMouseListenerToAllChildren(Composite comp, MouseMoveListener mouseMoveListener) {
		
		// Recurses into nested composites so every non-disposed control gets the one shared
		// listener; a disposed child and all its descendants are skipped.
		for(Control child : comp.getChildren()){
			if(!child.isDisposed()){
				child.addMouseMoveListener(mouseMoveListener);
				if(child instanceof Composite){
					addMouseListenerToAllChildren((Composite)child, mouseMoveListener);
				}
			}
		}
		
	}
	
}
