/*
 * Collects the details of a new automation user in a three-column form, checks them when OK is
 * pressed and stores them through AutomationDBUtil.addUser, writing an audit entry whether the add
 * fails or succeeds. The chosen group lives in currentGroup and selectGroup. These start from the
 * logged-in user's group and follow the group combo. The data directory is rebuilt from the
 * default data path, the group and the login name whenever the login field loses focus or a group
 * is picked, unless the user browses for another folder afterwards. Any mouse movement over the
 * form records the last operator time in NmrGlobal.
 */
package com.solrotra.nmr.automation.configview;

import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.automation.util.IAutomationConstants;
import com.solrotra.nmr.common.system.AutomationUser;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.util.PhoneValidator;
import com.solrotra.nmr.common.util.Utils;
import com.solrotra.nmr.common.util.VerifyUtil;
import com.solrotra.nmr.consolecomm.audit.AuditsysLog;
import com.solrotra.nmr.database.H2.bean.automation.User;
import com.solrotra.nmr.database.H2.bean.login.UserGroup;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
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

public class UserManagerDialog extends Dialog{

	private Text loginNameText;
	private Text realNameText;
	private Text passwordText;
	private Text confirmPwdText;
	private Text phoneNumText;
	private Combo groupComb;
	private Button dataEncryButton;
	private Text dataPwdText;
	private String currentGroup	= "";
	private Date   pwdDate		= null;
	private UserGroup selectGroup = null;
	private Text emailText = null;
	private Combo roleComb = null;
	private Text dataDirText    = null;
    private Button publicInfoBtn  = null;
	
	/**
	 * Takes the group of the logged-in automation user as the initial selection; the widgets are
	 * built later, when JFace calls createDialogArea.
	 */
	public UserManagerDialog(Shell parent, Date currPwdDate) {
		super(parent);
		// Kept only so getPwdDate can hand it back; nothing in this class changes it after
		// construction.
		pwdDate      = currPwdDate;
		currentGroup = AutomationUser.userGroupName;
		
		// start with the group of the current user
		selectGroup  = UserUtils.getUserGroupByGroupName(currentGroup);
	}
	
	/**
	 * create the shell and dialog area.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(Messages.UserManagerDialog_add_user);
		
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		GridData gridData = new GridData(SWT.NONE, SWT.FILL, true, true, 1, 1);
		composite.setLayout(layout);
		composite.setLayoutData(gridData);
		
		Label realNameLabel = new Label(composite, SWT.RIGHT);
		realNameLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		realNameLabel.setText(Messages.UserManagerConfigTabItem_Real_Name);

		realNameText = new Text(composite, SWT.BORDER);
		realNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		realNameText.setTextLimit(20);
		// Blocks backslash, slash, question mark, colon, double quote, asterisk, angle brackets,
		// pipe, ampersand and exclamation mark in the real name.
		final Pattern pattern = Pattern.compile("[\\\\/?:\"*<>|&!]"); //$NON-NLS-1$
		realNameText.addVerifyListener(new VerifyListener() {
			
			@Override
			public void verifyText(VerifyEvent e) {
				// e.text holds only the text being inserted, so one bad character rejects a whole
				// paste: pasting "a/b" inserts nothing. Deletions arrive with empty text and
				// always pass. Once set, the tooltip is never cleared.
				Matcher matcher = pattern.matcher(e.text);
				if(matcher.find()){
					realNameText.setToolTipText(NLS.bind(Messages.AutomationView_Cannot_contain_chars, Messages.UserManagerConfigTabItem_Real_Name));
					e.doit = false;
				}else{
					e.doit = true;
				}
			}
		});
		
		Label loginNameLabel = new Label(composite, SWT.RIGHT);
		loginNameLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		loginNameLabel.setText(Messages.AutomationPrefDialogUserManager_name);

		loginNameText = new Text(composite, SWT.BORDER);
		loginNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		loginNameText.setTextLimit(20);
		final Pattern loginNamePattern = Pattern.compile("[\\\\/?:\"*<>|&!]"); //$NON-NLS-1$
		loginNameText.addVerifyListener(new VerifyListener() {
			
			@Override
			public void verifyText(VerifyEvent e) {
				// Same filtering as the real name, so a login name typed or pasted here cannot
				// carry those characters into the data path built from it.
				Matcher matcher = loginNamePattern.matcher(e.text);
				if(matcher.find()){
					loginNameText.setToolTipText(NLS.bind(Messages.AutomationView_Cannot_contain_chars, Messages.AutomationPrefDialogUserManager_name));
					e.doit = false;
				}else{
					e.doit = true;
				}
			}
		});
		loginNameText.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				String loginName = loginNameText.getText();
				if(!loginName.isEmpty()){
					// With login "jdoe" and group "G1" this yields "<default data
					// path>/G1/Automation/jdoe". It overwrites any folder picked with "..."
					// earlier. An empty name leaves the field as it is. dataDirText is created
					// further down, but this runs only after the dialog is shown.
					dataDirText.setText(Utils.getDefaultDataPath() + "/" + groupComb.getText() + "/Automation/" + loginName); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				// Nothing to do.
			}
		});
		
		Label pwdLabel = new Label(composite, SWT.RIGHT);
		pwdLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		pwdLabel.setText(Messages.AutomationPrefDialogUserManager_password);

		passwordText = new Text(composite, SWT.BORDER);
		passwordText.setEchoChar('*');
		passwordText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		passwordText.setTextLimit(20);
		
		Label confirmPwdLabel = new Label(composite, SWT.RIGHT);
		confirmPwdLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		confirmPwdLabel.setText(Messages.UserManagerDialog_Confirm_pwd);

		confirmPwdText = new Text(composite, SWT.BORDER);
		confirmPwdText.setEchoChar('*');
		confirmPwdText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		confirmPwdText.setTextLimit(20);
		
		Label phoneLabel = new Label(composite, SWT.RIGHT);
		phoneLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		phoneLabel.setText(Messages.UserManagerDialog_Phone_No);

		phoneNumText = new Text(composite, SWT.BORDER);
		phoneNumText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		
		// add role info
		Label roleLabel = new Label(composite, SWT.RIGHT);
		roleLabel.setText(Messages.AutomationPrefDialogUserManager_role);
		roleLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		
		roleComb = new Combo(composite, SWT.READ_ONLY);
		roleComb.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		roleComb.setItems(AutomationDBUtil.getAllRolesName());
		// Defaults the role to "General"; okPressed still refuses to continue if the role text
		// ends up empty.
		roleComb.setText("General"); //$NON-NLS-1$
		
		Label groupLabel = new Label(composite, SWT.RIGHT);
		groupLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		groupLabel.setText(Messages.AutomationPrefDialogUserManager_group);
		
		groupComb = new Combo(composite, SWT.READ_ONLY);
		groupComb.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		String[] userGroups = UserUtils.getUsersGroup();
		groupComb.setItems(userGroups);
		// Preselects the logged-in user's group so that the initial data path below and the combo
		// agree.
		groupComb.setText(currentGroup);
		groupComb.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				currentGroup = groupComb.getText();
				selectGroup  = UserUtils.getUserGroupByGroupName(currentGroup);
				// Keeps the data path in step with the group. With an empty login name it ends in
				// "/Automation/", e.g. group "G2" gives "<default data path>/G2/Automation/".
				dataDirText.setText(Utils.getDefaultDataPath() + "/" + currentGroup + "/Automation/" + loginNameText.getText());
			}
		});
		
		// add data dir info
		Label dataDirLabel = new Label(composite, SWT.RIGHT);
		dataDirLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		dataDirLabel.setText(Messages.UserManagerDialog_Data_Dir);

		dataDirText = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		dataDirText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		// The initial path has no login-name part; it is completed when the login field loses
		// focus or a group is chosen.
		dataDirText.setText(Utils.getDefaultDataPath() + "/" + currentGroup + "/Automation");
		
		Button button = new Button(composite, SWT.NONE);
		button.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, false, 1, 1));
		button.setText("..."); //$NON-NLS-1$
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(Display.getDefault().getActiveShell());
				dialog.setText(Messages.UserManagerDialog_select_dir);
				dialog.setMessage(Messages.UserManagerDialog_please_select_destination_folder);
				// Opens the browser at the current path. A null result means the user cancelled,
				// and the field stays unchanged.
				dialog.setFilterPath(dataDirText.getText());
				String selectedPath = dialog.open();
				if(selectedPath != null){
					// Backslashes become forward slashes, matching the "/" separators used when
					// the path is built, e.g. "C:\data\x" becomes "C:/data/x".
					selectedPath = selectedPath.replace("\\", "/"); //$NON-NLS-1$ //$NON-NLS-2$
					dataDirText.setText(selectedPath);
				}
			}
		});
		
		new Label(composite, SWT.NONE);
		dataEncryButton = new Button(composite, SWT.CHECK);
		dataEncryButton.setText(Messages.UserManagerDialog_Data_Encryption);
		dataEncryButton.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, true, 2, 1));
		dataEncryButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Unchecking also empties the data password, so okPressed reads "" for it whenever
				// encryption is off.
				if(dataEncryButton.getSelection()){
					dataPwdText.setEnabled(true);				
				}else{
					dataPwdText.setText(""); //$NON-NLS-1$
					dataPwdText.setEnabled(false);				
				}
			}
		});
		
		Label dataPwdLabel = new Label(composite, SWT.RIGHT);
		dataPwdLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		dataPwdLabel.setText(Messages.UserManagerDialog_Data_pwd);

		dataPwdText = new Text(composite, SWT.BORDER);
		dataPwdText.setEchoChar('*');
		dataPwdText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		// Disabled until data encryption is checked.
		dataPwdText.setEnabled(false);
		
		Label emailLabel = new Label(composite, SWT.RIGHT);
		emailLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		emailLabel.setText(Messages.UserManagerDialog_Email);
		
		emailText = new Text(composite, SWT.BORDER);
		emailText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		
		new Label(composite, SWT.NONE);
		publicInfoBtn =  new Button(composite, SWT.CHECK);
		publicInfoBtn.setText(Messages.UserManagerDialog_public_infor);
		publicInfoBtn.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, true, 2, 1));
		
		// add mouse move listener
		addMouseListenerToAllChildren(parent, new MouseMoveListener() {
			
			@Override
			public void mouseMove(MouseEvent e) {
				NmrGlobal.getInstance().setLastSoftwareOperatorTime(System.currentTimeMillis());
			}
		});

		return composite;
	}
	
	@Override
	protected void okPressed() {
		String realName = realNameText.getText();
		// Only the login name is trimmed. The real name and the passwords are checked and stored
		// exactly as typed.
		String loginName = loginNameText.getText().trim();
		String loginPassword = passwordText.getText();
		String confirmPwd = confirmPwdText.getText();
		String telPhone = phoneNumText.getText();
		// Encryption is stored as the string "1" when checked and "0" otherwise.
		String dataEncry = dataEncryButton.getSelection()?"1":"0"; //$NON-NLS-1$ //$NON-NLS-2$
		String dataPWD = dataPwdText.getText();
		String dataDir = dataDirText.getText();
		String email = emailText.getText();
		String roleName = roleComb.getText();
		boolean publicInfo = publicInfoBtn.getSelection();
		// Each failed check shows a dialog and returns without calling super.okPressed, so the
		// dialog stays open with the user's input intact.
		if(realName.isEmpty()){
			MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, Messages.UserManagerDialog_Please_imput_realName);
			return;
		}
		if(loginName.isEmpty()){
			MessageDialog.openConfirm(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_INPUT_A_NAME);
			return;
		}else if(!VerifyUtil.verifyFileName(loginName)){
			MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, Messages.UserManagerDialog_Name_Contain_characters);
			return;
		}else if(loginPassword.isEmpty()){
			MessageDialog.openConfirm(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_INPUT_A_PASSWORD);
			return;
		}else{
		     // Runs only once the login name is valid and the password is non-empty. A phone
		     // number is optional and is validated only when something was entered.
		     if(!confirmPwd.equals(loginPassword)){
			    MessageDialog.openWarning(null, "Warning", Messages.UserManagerDialog_Pwd_not_match); //$NON-NLS-1$
		        return;
		     }else if(!telPhone.isEmpty() && !PhoneValidator.validatePhoneNumber(telPhone)){
		    	MessageDialog.openWarning(null, "Warning", Messages.UserManagerDialog_Invalid_phone_num); //$NON-NLS-1$
		    	return;
		    }
		}
		
		// The rest of the work needs a role. Without one, the else branch at the end asks for a
		// role and keeps the dialog open.
		if(roleName != null && !roleName.isEmpty()){
			String roleId = ""; //$NON-NLS-1$
			Map<String, String> rolesMap = AutomationDBUtil.getAllRoleInfoes();
			// If the role name is missing from the map, roleId stays "" and the user is still
			// stored with that empty id.
			if(rolesMap.containsKey(roleName)){
				roleId = rolesMap.get(roleName);
			}

			// The duplicate check happens only after all field checks pass, so a taken name is
			// reported last.
			boolean isUserExist = AutomationDBUtil.checkUserExist(loginName);
			if(isUserExist){
				MessageDialog.openConfirm(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_USER_ALREADY_EXIST);
				return;
			}
			// The password-strength check applies only when user security is enabled.
			// UserUtils.checkUserPWD returns "ok" on success; any other string is the message
			// shown to the user.
			if(AutomationDBUtil.isEnableUserSecurity()){
				String checkMsg = UserUtils.checkUserPWD(loginPassword);
				if(!checkMsg.equals("ok")){ //$NON-NLS-1$
					MessageDialog.openWarning(null, "Warning", checkMsg); //$NON-NLS-1$
					return;
				}
			}
			User user = new User();
			user.setRealName(realName);
			user.setName(loginName);
			user.setPassword(loginPassword);
			user.setGroupName(groupComb.getText());
			user.setRoleid(roleId);
			// The user id comes from AutomationDBUtil.getUUID rather than from anything typed.
			user.setId(AutomationDBUtil.getUUID());
			user.setDataEncryption(dataEncry);
			user.setDatapwd(dataPWD);
			user.setPhoneNum(telPhone);
			user.setDataDir(dataDir);
			user.setEmail(email);
			user.setPublicInformation(publicInfo);
			// The group is looked up again from the combo text instead of using selectGroup. The
			// group id is set only when a matching group exists.
			UserGroup userGroup = UserUtils.getUserGroupByGroupName(groupComb.getText());
			if(userGroup != null){
				user.setGroupId(userGroup.getId());	
			}
			
			// A false result is audited as a failure and shown as an error. The dialog then stays
			// open so the user can retry.
			boolean result = AutomationDBUtil.addUser(user);
			if(!result){
				AuditsysLog.audit("Failed to add automation user '" + loginName + "'", NmrUser.username + "/" + AutomationUser.username); //$NON-NLS-1$ //$NON-NLS-2$
				MessageDialog.openError(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, IAutomationConstants.DIALOG_WARNING_MESSAGE_ADD_USER_FAILED);
				return;
			}
			// The audit actor combines the NMR user and the automation user as
			// "nmrUser/automationUser".
			AuditsysLog.audit("Add automation user '" + loginName + "', realName:" + realName + "; Role:" + roleName + ";", NmrUser.username + "/" +  AutomationUser.username); //$NON-NLS-1$ //$NON-NLS-2$
		}else{
			MessageDialog.openConfirm(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING, "Please select role for the user!"); //$NON-NLS-1$
			return;
		}
		// Reached only after a successful add; this closes the dialog with the OK return code.
		super.okPressed();
	}
	
	public Date getPwdDate() {
		return pwdDate;
	}
	
	/**
	 * Adds mouse move listener to all children recursively of a composite.
	 * 
	 * @param comp
	 * @param mouseMoveListener
	 */
	private void addMouseListenerToAllChildren(Composite comp, MouseMoveListener mouseMoveListener) {
		// Walks the tree depth-first, skipping disposed controls. Nested composites get the
		// listener themselves and are then searched for their own children.
		for(Control child : comp.getChildren()) {
			if(!child.isDisposed()) {
				child.addMouseMoveListener(mouseMoveListener);
				if(child instanceof Composite) {
					addMouseListenerToAllChildren((Composite)child, mouseMoveListener);
				}
			}
		}
	}
}
