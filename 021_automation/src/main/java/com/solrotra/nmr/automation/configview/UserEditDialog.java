/*
 * Shows a modal SWT form for editing one existing automation user and saves the edits back to the
 * database. createDialogArea builds a three-column grid of labelled fields filled from the User
 * passed to the constructor, with the login name shown but disabled. When OK is pressed, okPressed
 * validates the inputs in a fixed order and builds an audit text from each field that differs from
 * the stored user. It then copies the values into that same User object and saves it through
 * AutomationDBUtil. The dialog closes only after a successful save; every failed check shows a
 * message and leaves it open.
 */
package com.solrotra.nmr.automation.configview;

import com.solrotra.nmr.automation.configmanager.UserManager;
import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.automation.util.IAutomationConstants;
import com.solrotra.nmr.common.system.AutomationUser;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.util.PhoneValidator;
import com.solrotra.nmr.common.util.VerifyUtil;
import com.solrotra.nmr.consolecomm.audit.AuditsysLog;
import com.solrotra.nmr.database.H2.bean.automation.User;
import com.solrotra.nmr.database.H2.bean.login.UserGroup;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.usermanage.utils.UserUtils;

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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;

public class UserEditDialog extends Dialog {
	private Logger logger = LoggerFactory.getLogger(UserEditDialog.class);

	private Text realNameText;
	private Text loginNameText;
	private Text passwordText;
	private Text confirmPwdText;
	private Text phoneNumText;
	private Combo groupComb;
	/**
	 * The user being edited; okPressed writes the new values straight into this object with its
	 * setters before saving it, so the caller's instance is changed in place.
	 */
	private User user = null;
	private Button dataEncryButton;
	private Text dataPwdText;
	private Text dataDirText = null;
	private Text emailText = null;
	private Combo roleComb = null;
	private Button publicInfoBtn = null;

	public UserEditDialog(Shell parent,User user) {
		super(parent);

		this.user = user;
	}

	@Override
	//当打开这个对话框时自动执行的方法
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(Messages.UserEditDialog_editUser);//在title栏显示的内容

		// Each label takes one grid cell and its field spans the other two, except the data
		// directory row, where the text field and the browse button take one cell each.
		Composite composite = new Composite(parent, SWT.NONE);//父控件是parent
		GridLayout layout = new GridLayout(3, false);
		GridData gridData = new GridData(SWT.NONE, SWT.FILL, true, true, 1, 1);
		composite.setLayout(layout);
		composite.setLayoutData(gridData);
		
		Label realNameLabel = new Label(composite, SWT.RIGHT);
		realNameLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,false));
		realNameLabel.setText(Messages.UserManagerConfigTabItem_Real_Name);
		
		realNameText = new Text(composite, SWT.BORDER);
		realNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		// Real names are capped at 20 characters.
		realNameText.setTextLimit(20);
		realNameText.setText(user.getRealName());
		
		// Matches any single character from the set backslash, slash, question mark, colon, double
		// quote, asterisk, angle brackets, pipe and ampersand.
		final Pattern pattern = Pattern.compile("[\\\\/?:\"*<>|&]");
		realNameText.addVerifyListener(new VerifyListener() {
			
			@Override
			public void verifyText(VerifyEvent e) {
				// e.text is only the text being inserted by this edit, so a keystroke or paste
				// containing any matched character is refused as a whole and the field keeps its
				// previous content; the tooltip then tells the user why.
				Matcher matcher = pattern.matcher(e.text);
				if(matcher.find()){
					realNameText.setToolTipText(Messages.UserManagerDialog_Name_Contain_characters);
					e.doit = false;
				}else{
					e.doit = true;
				}
			}
		});
		
		Label loginNameLabel = new Label(composite, SWT.RIGHT);
		loginNameLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,false));
		loginNameLabel.setText(Messages.AutomationPrefDialogUserManager_name);

		loginNameText = new Text(composite, SWT.BORDER);
		loginNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		// Disabled so the login name cannot be changed here; okPressed still reads and validates
		// it.
		loginNameText.setEnabled(false);
		loginNameText.setText(user.getName());
		
		Label pwdLabel = new Label(composite, SWT.RIGHT);
		pwdLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,false));
		pwdLabel.setText(Messages.AutomationPrefDialogUserManager_password);

		passwordText = new Text(composite, SWT.BORDER);
		passwordText.setEchoChar('*');
		passwordText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		// Both password fields start with the stored password, so an untouched form passes the
		// match check and adds no password entry to the audit text.
		passwordText.setText(user.getPassword());
		
		Label confirmPwdLabel = new Label(composite, SWT.RIGHT);
		confirmPwdLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,false));
		confirmPwdLabel.setText(Messages.UserManagerDialog_Confirm_pwd);
		
		confirmPwdText = new Text(composite, SWT.BORDER);
		confirmPwdText.setEchoChar('*');
		confirmPwdText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		confirmPwdText.setTextLimit(20);
		confirmPwdText.setText(user.getPassword());
		
		Label phoneLabel = new Label(composite, SWT.RIGHT);
		phoneLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,false));
		phoneLabel.setText(Messages.UserManagerDialog_Phone_No);
		
		phoneNumText = new Text(composite, SWT.BORDER);
		phoneNumText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		phoneNumText.setText(user.getPhoneNum());
		
		Label roleLabel = new Label(composite, SWT.RIGHT);
		roleLabel.setText(Messages.AutomationPrefDialogUserManager_role); 
		roleLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,false));
		
		roleComb = new Combo(composite, SWT.READ_ONLY);//只读，无法编辑
		roleComb.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		roleComb.setItems(AutomationDBUtil.getAllRolesName());//设置下拉选项
		// Shows the role name looked up from the stored role id; okPressed maps the chosen name
		// back to an id.
		roleComb.setText(AutomationDBUtil.getRoleNameById(user.getRoleid()));
		
		Label groupLabel = new Label(composite, SWT.RIGHT);
		groupLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,false));
		groupLabel.setText(Messages.AutomationPrefDialogUserManager_group); 

		groupComb = new Combo(composite, SWT.READ_ONLY);
		groupComb.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));	
		String [] userGroups = UserUtils.getUsersGroup();
		groupComb.setItems(userGroups);
		groupComb.setText(user.getGroupName());
		
		Label dataDirLabel = new Label(composite, SWT.RIGHT);
		dataDirLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,false));
		dataDirLabel.setText(Messages.UserManagerDialog_Data_Dir);
		
		// Read-only so the directory can only be set through the browse button next to it.
		dataDirText = new Text(composite, SWT.BORDER|SWT.READ_ONLY);
		dataDirText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,1,1));
		dataDirText.setText(user.getDataDir());
		
		Button button = new Button(composite, SWT.NONE);
		button.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, false,1,1));
		button.setText("...");
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				DirectoryDialog dialog = new DirectoryDialog(Display.getDefault().getActiveShell());
				dialog.setText(Messages.UserManagerDialog_select_dir);
				dialog.setMessage(Messages.UserManagerDialog_please_select_destination_folder);
				// The chooser opens at the directory currently shown.
				dialog.setFilterPath(dataDirText.getText());
				
				String selectedPath =  dialog.open();
				// A null result means the chooser was cancelled, and the field is left as it was.
				if(selectedPath != null) {
					// Backslashes become forward slashes, so a chosen C:\data\nmr is stored as
					// C:/data/nmr.
					selectedPath = selectedPath.replace("\\", "/");
					dataDirText.setText(selectedPath);
				}
			}
		});
		
		// The empty label fills the first column so the check box lines up under the input fields.
		new Label(composite, SWT.NONE);
		dataEncryButton = new Button(composite, SWT.CHECK);
		dataEncryButton.setText(Messages.UserManagerDialog_Data_Encryption);
		// Encryption is stored as the string "1" for on; any other value leaves the box unchecked.
		dataEncryButton.setSelection(user.getDataEncryption().equals("1"));
		dataEncryButton.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, true, 2, 1));
		dataEncryButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// dataPwdText is created further down, but this runs only on a click after the
				// whole area is built, so the field exists by then. Checking the box refills the
				// stored data password; unchecking it clears and disables the field.
				if(dataEncryButton.getSelection()) {
					dataPwdText.setEnabled(true);
					dataPwdText.setText(user.getDatapwd());
				}else {
					dataPwdText.setText("");
					dataPwdText.setEnabled(false);
				}
			}
		});
		
		Label dataPwdLabel = new Label(composite, SWT.RIGHT);
		dataPwdLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,false));
		dataPwdLabel.setText(Messages.UserManagerDialog_Data_pwd);
		
		dataPwdText = new Text(composite, SWT.BORDER);
		dataPwdText.setEchoChar('*');
		dataPwdText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		// The enabled state mirrors the check box at open time; the stored data password is filled
		// in even when the field starts disabled.
		dataPwdText.setEnabled(user.getDataEncryption().equals("1"));
		dataPwdText.setText(user.getDatapwd());
		
		Label emailLabel = new Label(composite, SWT.RIGHT);
		emailLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,false));
		emailLabel.setText(Messages.UserManagerDialog_Email);
		
		emailText = new Text(composite, SWT.BORDER);
		emailText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		emailText.setText(user.getEmail());
		
		new Label(composite, SWT.NONE);
		publicInfoBtn = new Button(composite, SWT.CHECK);
		publicInfoBtn.setText(Messages.UserManagerDialog_public_infor);
		publicInfoBtn.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, true, 2, 1));
		publicInfoBtn.setSelection(user.isPublicInformation());
		// Every mouse movement over any control in the dialog area records the current time as the
		// last operator activity in NmrGlobal.
		addMouseListenerToAllChildren(parent, new MouseMoveListener() {
			
			@Override
			public void mouseMove(MouseEvent e) {
				NmrGlobal.getInstance().setLastSoftwareOperatorTime(System.currentTimeMillis());
			}
		});
		return composite;
	}
	@Override
	//当按下ok按钮时自动执行的方法
	protected void okPressed() {
		//得到各个文本框内输入的内容
		// 将登陆用户名前后空格去掉
		String loginName = loginNameText.getText().trim();
		String realName = realNameText.getText();
		String loginPassword = passwordText.getText();
		String confirmPwd = confirmPwdText.getText();
		String phoneNum = phoneNumText.getText();
		String dataDir = dataDirText.getText();
		String email = emailText.getText();
		String roleName = roleComb.getText();
		boolean publicInfo = publicInfoBtn.getSelection();
		String groupName = groupComb.getText();
		
		// The checks run in this order; each failure shows a message and returns without calling
		// super.okPressed, so the dialog stays open for correction.
		if(realName.isEmpty()) {
			MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, Messages.UserManagerDialog_Please_imput_realName);
			return ;
		}
		
		if(loginName.isEmpty()) {
			MessageDialog.openConfirm(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_INPUT_A_NAME);
			return ;
		}
		
		if(!VerifyUtil.verifyFileName(loginName)){
			MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, Messages.UserManagerDialog_Name_Contain_characters);
			return ;
		}
		
		if(loginPassword.isEmpty()) {
			MessageDialog.openConfirm(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_INPUT_A_PASSWORD);
			return ;
		}
		
		if(!confirmPwd.equals(loginPassword)) {
			MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, Messages.UserManagerDialog_Pwd_not_match);
			return ;
		}
		
		if(roleName == null || roleName.isEmpty()){
			MessageDialog.openConfirm(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, Messages.UserEditDialog_please_select_role);
			return ;
		}
		
		// The password rule check applies only when user security is enabled; checkUserPWD returns
		// "ok" on success and otherwise a message that is shown to the user.
		if(AutomationDBUtil.isEnableUserSecurity()){
			String checkMsg = UserUtils.checkUserPWD(loginPassword);
			if(!checkMsg.equals("ok")){
				MessageDialog.openWarning(null, "Warning", checkMsg); 
				return ;
			}
		}

		// The phone number is optional: only a non-empty value is validated.
		if(!phoneNum.isEmpty()){
			if(!PhoneValidator.validatePhoneNumber(phoneNum)){
				MessageDialog.openWarning(null, "Warning", Messages.UserManagerDialog_Invalid_phone_num);
				return ;
			}
		}
		
		// The audit text is built before the setters below because each comparison needs the
		// user's old values. Each changed field appends one entry ending in " ;". For example, a
		// real name changed from Ann to Anna adds Real Name update from 'Ann' to 'Anna' ;. The
		// password itself never appears in the text.
		StringBuffer modifyInfo = new StringBuffer();
		if(!realName.equals(user.getRealName())) {
			modifyInfo.append("Real Name update from \'" + user.getRealName() + "\' to \'" + realName + "\' ;");
		}

		if(!loginPassword.equals(user.getPassword())) {
			modifyInfo.append("Password changed ;");
		}
		
		if(!phoneNum.equals(user.getPhoneNum())) {
			modifyInfo.append("Phone Number update from \'" + user.getPhoneNum() + "\' to \'" + phoneNum + "\' ;");
		}
		
		if(!dataDir.equals(user.getDataDir())) {
			modifyInfo.append("Data Directory update from \'" + user.getDataDir() + "\' to \'" + dataDir + "\' ;");
		}
		
		if(!email.equals(user.getEmail())) {
			modifyInfo.append("Email update from \'" + user.getEmail() + "\' to \'" + email + "\' ;");
		}
		
		// Roles are compared by name, with the old name looked up from the stored id.
		String oldRoleName = AutomationDBUtil.getRoleNameById(user.getRoleid());
		if(!roleName.equals(oldRoleName)){
			modifyInfo.append("Role update from \'"+ oldRoleName +"\' to \'"+roleName+"\' ;");
		}
		
		if(!groupName.equals(user.getGroupName())){
			modifyInfo.append("Group update from \'" + user.getGroupName() + "\' to \'" + groupName + "\' ;");
		}
		
		if(publicInfo != user.isPublicInformation()){
			modifyInfo.append("Public Information update from \'" + user.isPublicInformation() + "\' to \'" + publicInfo + "\' ;");
		}

		// The role id stays empty when the map is null or lacks the chosen name.
		String roleId = "";
		Map<String, String> rolesMap = AutomationDBUtil.getAllRoleInfoes();
		if(rolesMap != null && rolesMap.containsKey(roleName)){
			roleId = rolesMap.get(roleName);
		}
		
		//更新user的各个参数
		user.setRoleid(roleId);
		user.setPassword(loginPassword);
		user.setGroupName(groupComb.getText());
		// If no group matches the name, the group id keeps its previous value while the group name
		// is still updated.
		UserGroup group = AutomationDBUtil.getUserGroupByGroupName(groupComb.getText());
		if(group != null)
			user.setGroupId(group.getId());
		user.setDataEncryption(dataEncryButton.getSelection() ? "1" : "0");
		// Read even when the field is disabled: after the box is unchecked in this session it is
		// empty, and if the box was never touched it still holds the stored data password.
		user.setDatapwd(dataPwdText.getText());
		user.setRealName(realName);
		user.setPhoneNum(phoneNum);
		user.setDataDir(dataDir);
		user.setEmail(email);
		user.setPublicInformation(publicInfo);
		
		//更新数据库
		boolean result = AutomationDBUtil.setUser(user);
		// On a failed save the error is logged and shown, the dialog stays open and nothing is
		// audited.
		if(!result){
			logger.error("Failed to update information for user " + loginName);
			MessageDialog.openConfirm(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, "Failed to update information for user " + loginName);
			return ;
		}
		
		// Audited only after a successful save, tagged with both usernames joined by a slash; the
		// text is empty when nothing changed.
		AuditsysLog.audit(modifyInfo.toString(), NmrUser.username + "/" + AutomationUser.username);
		//更新当前登录用户的信息
		if(user.getName().equals(UserManager.getInstance().getLocalUsername())) {
			UserManager.getInstance().updateLoginInfo(user, group, false);
			
		}
		super.okPressed();
	}

	/**
	 * Recursively adds the listener to every non-disposed descendant of comp, descending into
	 * nested Composites. comp itself gets no listener, and controls created after this call are
	 * not covered.
	 */
	private void addMouseListenerToAllChildren(Composite comp, MouseMoveListener mouseMoveListener) {
		for(Control child : comp.getChildren()) {
			if(!child.isDisposed()) {
				child.addMouseMoveListener(mouseMoveListener);
				if(child instanceof Composite) {
					addMouseListenerToAllChildren((Composite) child, mouseMoveListener);
				}
			}
		}
	}
}
