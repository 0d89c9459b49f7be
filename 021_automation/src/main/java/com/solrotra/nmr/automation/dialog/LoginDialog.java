/*
 * Shows a login dialog with a user name combo, pre-filled with the first known user, and a
 * password box, and checks them when OK is pressed. A wrong password raises a stored error count
 * and, when the security setting is on, locks the user once the count reaches the retry limit. A
 * right password is still refused while a lock is active, and it clears the lock after the lock
 * time has passed. The dialog closes only through super.okPressed, after which getLoginUser and
 * getLoginUserGroup give the result. Each mouse move over the dialog area records the current time
 * as the last operator activity.
 */
package com.solrotra.nmr.automation.dialog;

import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.automation.util.AutomationUtil;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.database.H2.bean.automation.User;
import com.solrotra.nmr.database.H2.bean.login.UserGroup;
import com.solrotra.nmr.database.H2.bean.login.UserSecurity;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Automation LoginDialog
 */
public class LoginDialog extends Dialog {
	
	Text userText = null;
	Combo useCombo = null;
	Text pwdText = null;

	/**
	 * Set each time OK is pressed with a non-empty name, even when the check then fails, so
	 * callers should read it only after the dialog has closed with OK.
	 */
	public User loginUser = null;
	public UserGroup loginUserGroup = null;

	public LoginDialog(Shell parent) {
		super(parent);
	}


	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop=5;
		layout.marginLeft=5;
		layout.marginRight=5;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 5;
		comp.setLayout(layout);
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		comp.getShell().setText(Messages.AutomationLoginDialog_title);
		
		/* 用户名 */
		SWTUtil.createLabel(comp, Messages.AutomationLoginDialog_username, null);
		
		useCombo = new Combo(comp, SWT.DROP_DOWN);
		useCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		List<String> userList = AutomationUtil.getAllUsers();	
		useCombo.setItems(userList.toArray(new String[userList.size()]));
		if(!userList.isEmpty()){
			useCombo.setText(userList.get(0));	
		}
		// Trims the combo text when focus leaves, so the name that is shown matches the trimmed
		// name that okPressed looks up.
		useCombo.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				useCombo.setText(useCombo.getText().trim());
			}
			
			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		
		/* 密码 */
		SWTUtil.createLabel(comp, Messages.AutomationLoginDialog_password, null);
		pwdText = SWTUtil.createText(comp,SWT.BORDER|SWT.PASSWORD, null, new GridData(GridData.FILL_HORIZONTAL));
		pwdText.setFocus();

		// The listener goes on the children of parent that exist now; JFace builds the button bar
		// after this method, so the OK and Cancel buttons get no listener.
		addMouseListenerToAllChildren(parent, new MouseMoveListener() {
			
			@Override
			public void mouseMove(MouseEvent e) {
				NmrGlobal.getInstance().setLastSoftwareOperatorTime(System.currentTimeMillis());
			}
		});
		return comp;
	}

	@Override
	protected void okPressed() {
		
		String userName = useCombo.getText().trim();
		// An empty name returns without a message and keeps the dialog open.
		if (userName.isEmpty()) {
			return;
		}
		String password = pwdText.getText();
		loginUser = AutomationUtil.getUserByName(userName);
		if(loginUser == null){
			MessageDialog.openWarning(null, "Warning", "The username is not existed!");
			pwdText.setFocus();
			return;
		}
		loginUserGroup = UserUtils.getUserGroupByGroupId(loginUser.getGroupId());
		
		/////////////////Security/////////////////////
		UserSecurity security = AutomationDBUtil.getUserSecurities();
		// The password is compared as stored, with no hashing, and the password box is not
		// trimmed.
		if (!loginUser.getPassword().equals(password)) {
			//密码身份验证设置!(是否有密码输错后锁定机制)
			if(security.isEnable()) {
				//根据密码错误次数，对用户锁定
				String pwdErrorNumStr = loginUser.getPwdErrorNum();
				// Counting works only when the user has both a stored error count and an id. With
				// retry "3", failures at counts 0, 1 and 2 raise the count to 3, and the next
				// failure, at count 3, locks the user instead.
				if (!pwdErrorNumStr.isEmpty() && !loginUser.getId().isEmpty()) {
					//判断错误次数是否超过retry次数
					int pwdErrorNum = Integer.parseInt(pwdErrorNumStr);
					if (pwdErrorNum >= Integer.parseInt(security.getRetry())) {
						Map<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("islocked", "1");
						paramMap.put("lockstarttime", AutomationUtil.changeDate2String(new Date()));
						AutomationDBUtil.updateUserInfo(loginUser.getId(), paramMap);
						MessageDialog.openWarning(null, "Warning", "The user is locked, Please unlock it first!");
						pwdText.setFocus();
						return;
					} else {
						Map<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("pwderrornum", String.valueOf(pwdErrorNum+1));
						AutomationDBUtil.updateUserInfo(loginUser.getId(), paramMap);
					}
				}
				
			} 
			MessageDialog.openWarning(null, "Warning", "Password is not correct!");
			pwdText.setFocus();
			return;
		} else {
			//密码验证成功(判断是否锁定,若锁定判断多少分钟后再登录)
			if (loginUser.getIsLocked().equals("1")) {
				// A lock with no start time, or with a start time of "0", cannot expire here and
				// always blocks the login.
				if (loginUser.getLockStartTime().isEmpty() || loginUser.getLockStartTime().equals("0")) {
					MessageDialog.openWarning(null, "Warning", "The user is locked, Please unlock it first!");
					return;
				}
				// The lock time is in minutes: with "5", a login is refused until 300 seconds have
				// passed since the lock started, after which the lock and the count are reset.
				// When the security setting is off, a lock with a start time does not block the
				// login.
				if (security != null && security.isEnable()) {
					int lockTimeSeconds = AutomationUtil.
									secondesBetween(AutomationUtil.changeString2Date(loginUser.getLockStartTime()));
					int lockTime = Integer.parseInt(security.getLockTime());
					if(lockTimeSeconds < lockTime*60){
						MessageDialog.openWarning(null, "Warning", "The user is locked, Please unlock it first!");
						return;
					} else {
						Map<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("pwderrornum", "0");
						paramMap.put("islocked", "0");
						paramMap.put("lockstarttime", "");
						AutomationDBUtil.updateUserInfo(loginUser.getId(), paramMap);
					}
				}
			} else if (!"0".equals(loginUser.getPwdErrorNum()) && !loginUser.getId().isEmpty()) {
				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("pwderrornum", "0");
				AutomationDBUtil.updateUserInfo(loginUser.getId(), paramMap);
			}
		}
	///////////////////////////////////////////////////////////////////////
		super.okPressed();
	}
	
	public User getLoginUser(){
		return loginUser;
	}
	
	public UserGroup getLoginUserGroup(){
		return loginUserGroup;
	}
	
	/**
	 * Walks the tree depth first, so every nested control also reports mouse moves, and disposed
	 * controls are skipped.
	 */
	private void addMouseListenerToAllChildren(Composite comp, MouseMoveListener mouseMoveListener) {
		for (Control child : comp.getChildren()) {
			if (child.isDisposed())
				continue;

			child.addMouseMoveListener(mouseMoveListener);
			if (child instanceof Composite)
				addMouseListenerToAllChildren((Composite) child, mouseMoveListener);
		}
	}

}
