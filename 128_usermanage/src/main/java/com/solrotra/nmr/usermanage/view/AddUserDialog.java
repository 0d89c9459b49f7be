/*
 * Builds and runs a form for creating a new user account. The dialog area lays out a name, login
 * and password fields, one check box per role from UserUtils.getAllRoleName(), a group combo, OS
 * permission editing, a data directory chooser, data encryption, and e-signature meanings.
 * Listeners on the login name, the role boxes and the group combo keep the data directory field in
 * step with the current choices. OS-permission choices are held in fields until OK is pressed. On
 * OK, buttonPressed validates the input, writes a user row and an optional signature row through
 * the INMRDataBase service, audits the change, creates the directory and applies
 * exclusive-directory access rules. createDialogArea must run before buttonPressed, because it
 * creates every widget that the OK path reads.
 */
package com.solrotra.nmr.usermanage.view;

import com.solrotra.nmr.common.interfaces.INMRDataBase;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.util.Utils;
import com.solrotra.nmr.consolecomm.audit.AuditsysLog;
import com.solrotra.nmr.database.H2.bean.login.User;
import com.solrotra.nmr.database.H2.bean.login.UserGroup;
import com.solrotra.nmr.usermanage.Activator;
import com.solrotra.nmr.usermanage.utils.Messages;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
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
import org.osgi.framework.ServiceReference;

public class AddUserDialog extends Dialog {

    /**
     * Filled in after a successful OK. Until then it stays null or holds whatever setUser passed
     * in. An existing object is filled in place rather than replaced.
     */
    private User user;
    private Text loginNameText;
    private Text passwordText;
    private Text confirmPwdText;
    private Text realNameText;
    /**
     * buttonPressed sets this to false when UserUtils.checkLoginName rejects the name. Callers can
     * read it after the dialog closes to tell that no user was added.
     */
    private boolean checkLoginName = true;
    public String roleDesc;
    private Text signatureText;
    private Button reviewBtn;
    private Button approvalBtn;
    private Button rsbBtn;
    private Button shipBtn;
    private Combo userGroupComb; // 用户组列表
    private Button dataEncryButton; // 是否数据加密
    private Text dataPwdText;
    /**
     * Group name of the signed-in user, taken from NmrUser.userGroupName in init. It is used as
     * the combo's first selection.
     */
    private String currentGroup = "";
    /**
     * Date handed to the constructor; this class only returns it through getPwdDate.
     */
    private Date pwdDate = null;
    /**
     * Maps each role display name to its role id. The keys label the role check boxes, and the
     * values are what goes into the roleid column.
     */
    private Map<String, String> roles = null;
    /**
     * Ids of the checked roles, in the order they were checked. The role check box listeners keep
     * this list side by side with selectRolesName.
     */
    private List<String> selectRoles = new ArrayList<String>();
    /**
     * Display names of the checked roles. These are tested for Administrator and IT Administrator
     * to decide whether the data directory ends at the group folder.
     */
    private List<String> selectRolesName = new ArrayList<String>();
    private Text dataDirText = null; // 数据存放路径
    /**
     * Group looked up in init from the signed-in user's group name. The login-name focus listener
     * rewrites the data directory only when this is non-null.
     */
    private UserGroup selectGroup = null;
    /**
     * Comma-separated role ids allowed into the directory, the OS account, and the exclusive flag,
     * as last confirmed in OSPermissionDialog. osAccount starts from the current OS account in
     * init.
     */
    private String dirAccessRolesId = "";
    private String osAccount = "";
    private boolean isDataPrivacy = false;

    public AddUserDialog(Shell parentShell, Date date) {
        super(parentShell);
        pwdDate = date;
        // The role map is loaded here, before createDialogArea, because the role check boxes are
        // built from it.
        roles = UserUtils.getAllRoleName();
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public boolean isCheckLoginName() {
        return checkLoginName;
    }

    public void setCheckLoginName(boolean checkLoginName) {
        this.checkLoginName = checkLoginName;
    }

    public String getRoleDesc() {
        return roleDesc;
    }

    public void setRoleDesc(String roleDesc) {
        this.roleDesc = roleDesc;
    }

    /**
     * Builds a three-column grid. Most rows put a label in the first column and a control spanning
     * the other two. Empty labels fill the first column under the role, encryption and signature
     * rows. The data directory row instead puts the text in column two and the chooser button in
     * column three.
     */
    protected Control createDialogArea(Composite parent) {
        parent.getShell().setText(Messages.AddUserDialog_title_addUser);
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(3, true);
        layout.marginHeight = 1;
        layout.marginWidth = 5;
        layout.horizontalSpacing = 5;
        layout.verticalSpacing = 5;
        GridData gridData = new GridData(SWT.NONE, SWT.FILL, true, true, 1, 1);
        composite.setLayout(layout);
        composite.setLayoutData(gridData);

        // 用户真实名
        Label nameLab = new Label(composite, SWT.NONE);
        nameLab.setText(Messages.AddUserDialog_nameLabel);
        nameLab.setAlignment(SWT.RIGHT);
        realNameText = new Text(composite, SWT.BORDER);
        realNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        // 用户登录名
        new Label(composite, SWT.RIGHT).setText(Messages.AddUserDialog_loginNameLabel);
        loginNameText = new Text(composite, SWT.BORDER);
        loginNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        // Login name is capped at 20 characters; the password fields below use the same limit.
        loginNameText.setTextLimit(20);
        // 禁止输入特殊字符
        loginNameText.addVerifyListener(new VerifyListener() {

            @Override
            public void verifyText(VerifyEvent e) {
                // Any inserted text that contains an ASCII or full-width punctuation character
                // from this class is rejected as a whole, so a paste with one such character
                // inserts nothing. Underscore is in the class; hyphen and space are not, so those
                // can be typed.
                String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）_——+|{}【】‘；：”“’。，、？]";
                Pattern p = Pattern.compile(regEx);
                Matcher matcher = p.matcher(e.text);
                if (matcher.find()) {
                    e.doit = false;
                } else
                    e.doit = true;

            }
        });

        // On leaving the login name field, the data directory is rebuilt as default path /
        // selected group / login name. For example, default path D, group Lab and name amy give
        // D/Lab/amy. An empty name leaves the field as it was. This path does not look at the
        // checked roles.
        loginNameText.addFocusListener(new FocusListener() {

            @Override
            public void focusLost(FocusEvent e) {
                String loginName = loginNameText.getText().trim();
                if (!loginName.isEmpty()) {
                    if (selectGroup != null) {
                        String rootPath = Utils.getDefaultDataPath();
                        dataDirText.setText(rootPath + "/" + userGroupComb.getText() + "/" + loginName);
                    }
                }
            }

            @Override
            public void focusGained(FocusEvent e) {

            }
        });
        // 用户密码
        new Label(composite, SWT.RIGHT).setText(Messages.AddUserDialog_passwordLabel);
        passwordText = new Text(composite, SWT.BORDER);
        passwordText.setEchoChar('*');
        passwordText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        passwordText.setTextLimit(20);

        // 密码确认
        new Label(composite, SWT.RIGHT).setText(Messages.AddUserDialog_confirm_pwd);
        confirmPwdText = new Text(composite, SWT.BORDER);
        confirmPwdText.setEchoChar('*');
        confirmPwdText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        confirmPwdText.setTextLimit(20);
        // 角色
        Label roleLab = new Label(composite, SWT.NONE);
        roleLab.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 3, 1));
        roleLab.setText(Messages.AddUserDialog_roleLabel);
        // One check box is made per role. The empty label before each box fills the first column,
        // so the box sits in the two wide columns. Boxes appear in the map's key iteration order.
        if (roles != null && !roles.isEmpty()) {
            Iterator<String> iteRole = roles.keySet().iterator();
            while (iteRole.hasNext()) {
                String roleName = iteRole.next();
                new Label(composite, SWT.NONE);
                Button roleBtn = new Button(composite, SWT.CHECK);
                roleBtn.setText(roleName);
                GridData layoutData = new GridData(SWT.NONE, SWT.FILL, false, true, 2, 1);
                roleBtn.setLayoutData(layoutData);
                roleBtn.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        // Checking a box adds the role id and name once each. Unchecking removes
                        // them by value.
                        if (roleBtn.getSelection()) {
                            if (!selectRoles.contains(roles.get(roleName))) {
                                selectRoles.add(roles.get(roleName));
                                selectRolesName.add(roleName);
                            }
                            // Once either administrator role is checked, the directory becomes the
                            // group folder alone, e.g. D/Lab instead of D/Lab/amy. Otherwise it is
                            // rebuilt per user. Unchecking does not recompute the path, so the one
                            // set by the last check stays.
                            if (!selectRolesName.contains("Administrator") && !selectRolesName.contains("IT Administrator")) {
                                dataDirText.setText(Utils.getDefaultDataPath() + "/" + userGroupComb.getText() + "/" + loginNameText.getText().trim());
                            } else {
                                dataDirText.setText(Utils.getDefaultDataPath() + "/" + userGroupComb.getText());
                            }
                        } else {
                            if (selectRoles.contains(roles.get(roleName))) {
                                selectRoles.remove(roles.get(roleName));
                            }
                            if (selectRolesName.contains(roleName)) {
                                selectRolesName.remove(roleName);
                            }
                        }
                    }
                });

            }
        }

        new Label(composite, SWT.RIGHT).setText(Messages.AddUserDialog_userGroup); // 用户组
        // Read-only, so only listed groups can be chosen. init fills its items.
        userGroupComb = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
        userGroupComb.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        // Changing the group recomputes the directory with the same rule as the role boxes: the
        // group folder for administrator roles, group/login name otherwise.
        userGroupComb.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                String groupName = userGroupComb.getText();
                String dataDir = Utils.getDefaultDataPath() + "/" + groupName + "/" + loginNameText.getText().trim();
                if (!selectRolesName.isEmpty()) {
                    if (selectRolesName.contains("Administrator") || selectRolesName.contains("IT Administrator")) {
                        dataDir = Utils.getDefaultDataPath() + "/" + groupName;
                    }
                }
                dataDirText.setText(dataDir);

            }
        });

        // OS Access permission
        new Label(composite, SWT.RIGHT).setText(Messages.AddUserDialog_Os_Permis);
        Button permisBtn = new Button(composite, SWT.NONE);
        permisBtn.setText(Messages.AddUserDialog_Edit);
        permisBtn.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, false, 2, 1));
        permisBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The permission dialog starts from the current choices. Its results replace them
                // only on OK, so Cancel keeps the earlier values.
                OSPermissionDialog osDialog = new OSPermissionDialog(null, roles, dirAccessRolesId, isDataPrivacy,
                        osAccount);
                int ret = osDialog.open();
                if (ret == Dialog.OK) {
                    osAccount = osDialog.getOSAccount();
                    isDataPrivacy = osDialog.isDataPrivacy();
                    dirAccessRolesId = osDialog.getDirAccessRolesId();
                }
            }
        });
        // 数据存储路径
        new Label(composite, SWT.RIGHT).setText(Messages.AddUserDialog_data_dir);
        // Read-only: the path changes only through the listeners above or the chooser button
        // beside it.
        dataDirText = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
        GridData gDirText = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        dataDirText.setLayoutData(gDirText);
        // 选择...按钮
        Button button = new Button(composite, SWT.NONE);
        GridData gButton = new GridData(SWT.NONE, SWT.NONE, false, false, 1, 1);
        button.setLayoutData(gButton);
        button.setText("...");
        button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                DirectoryDialog dialog = new DirectoryDialog(Display.getDefault().getActiveShell());
                dialog.setText("Select Directory");
                dialog.setMessage(Messages.AddUserDialog_select_destination_folder);
                dialog.setFilterPath(dataDirText.getText());
                // The chooser opens at the current path. Backslashes are turned into forward
                // slashes to match the paths built elsewhere. A folder that
                // UserUtils.checkDataDirExclusive flags is refused with an error, and the field
                // keeps its old value. Closing the chooser without a choice also changes nothing.
                String selectedPath = dialog.open();
                if (null != selectedPath) {
                    selectedPath = selectedPath.replace("\\", "/");
                    if (UserUtils.checkDataDirExclusive(selectedPath)) {
                        MessageDialog.openError(null, Messages.AddUserDialog_Error,
                                Messages.AddUserDialog_msg_Invalid_dir);
                        return;
                    }
                    dataDirText.setText(selectedPath);
                }
            }
        });

        // 数据加密
        new Label(composite, SWT.RIGHT);
        dataEncryButton = new Button(composite, SWT.CHECK);
        dataEncryButton.setText(Messages.AddUserDialog_Data_encryption);
        dataEncryButton.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, true, 2, 1));
        // The data password can only be edited while encryption is on. Turning encryption off
        // clears the password, so the field is empty whenever encryption is off.
        dataEncryButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (dataEncryButton.getSelection()) {
                    dataPwdText.setEnabled(true);
                } else {
                    dataPwdText.setText("");
                    dataPwdText.setEnabled(false);
                }
            }
        });
        // 加密数据密码
        new Label(composite, SWT.RIGHT).setText(Messages.AddUserDialog_Data_pwd);
        dataPwdText = new Text(composite, SWT.BORDER);
        dataPwdText.setEchoChar('*');
        dataPwdText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        dataPwdText.setEnabled(false);

        // 电子签名意义
        new Label(composite, SWT.RIGHT).setText(Messages.AddUserDialog_esign_means);
        // Fixed signature meanings. The English words shown here are the same strings that
        // buttonPressed stores.
        reviewBtn = new Button(composite, SWT.CHECK);
        reviewBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        reviewBtn.setText("review");
        new Label(composite, SWT.RIGHT);
        approvalBtn = new Button(composite, SWT.CHECK);
        approvalBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        approvalBtn.setText("approval");
        new Label(composite, SWT.RIGHT);
        rsbBtn = new Button(composite, SWT.CHECK);
        rsbBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        rsbBtn.setText("responsibility");
        new Label(composite, SWT.RIGHT);
        shipBtn = new Button(composite, SWT.CHECK);
        shipBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        shipBtn.setText("authorship");
        // 用户自定义
        new Label(composite, SWT.RIGHT);
        // Free-text signature meaning, appended after any checked fixed meanings.
        signatureText = new Text(composite, SWT.BORDER);

        signatureText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

        // init runs after all widgets exist, because it fills the combo and the data directory
        // field.
        init();
        // Every mouse move over the dialog records the current time in NmrGlobal as the last
        // operator activity.
        addMouseListenerToAllChildren(parent, new MouseMoveListener() {
            @Override
            public void mouseMove(MouseEvent e) {
                NmrGlobal.getInstance().setLastSoftwareOperatorTime(System.currentTimeMillis());
            }
        });
        return composite;
    }

    /**
     * 初始化数据
     */
    private void init() {
        osAccount = UserUtils.getCurrOSAccount();
        // 加载组别数据
        String[] userGroups = UserUtils.getUsersGroup();
        currentGroup = NmrUser.userGroupName;
        userGroupComb.setItems(userGroups);
        userGroupComb.setText(currentGroup);
        selectGroup = UserUtils.getUserGroupByGroupName(currentGroup);
        dataDirText.setText(Utils.getDefaultDataPath());
    }

    /**
     * On OK, each failed check shows a message and returns before super.buttonPressed, so the
     * dialog stays open for correction. Cancel and other buttons fall straight through. Once the
     * service reference is obtained, each return releases it with ungetService.
     */
    protected void buttonPressed(int buttonId) {

        if (buttonId == IDialogConstants.OK_ID) {
            String userName = loginNameText.getText().trim();
            String realName = realNameText.getText().trim();
            if (userName.isEmpty()) {
                MessageDialog.openWarning(null, "Warning", Messages.AddUserDialog_loginName_canNot_empty);
                return;
            }
            if (realName.isEmpty()) {
                MessageDialog.openWarning(null, "Warning", Messages.AddUserDialog_realName_canNot_empty);
                return;
            }
            if (selectRoles == null || selectRoles.isEmpty()) {
                MessageDialog.openWarning(null, "Warning", Messages.AddUserDialog_select_role);
                return;
            }
            String groupName = userGroupComb.getText();
            if (groupName.isEmpty()) {
                MessageDialog.openWarning(null, "Warning", Messages.AddUserDialog_select_group);
                return;
            }
            if (!userName.isEmpty()) {
                // A rejected login name does not return. It clears checkLoginName and falls
                // through to super.buttonPressed, so the dialog closes with OK but no user is
                // written.
                if (UserUtils.checkLoginName(userName)) {
                    // The database service is fetched from the bundle context. If it is
                    // unavailable, the dialog stays open without showing any message.
                    ServiceReference ref = Activator.getContext().getServiceReference(INMRDataBase.class.getName());
                    INMRDataBase nmrDataBase = (INMRDataBase) Activator.getContext().getService(ref);
                    if (nmrDataBase == null) {
                        Activator.getContext().ungetService(ref);
                        return;
                    }
                    String nmrfilePasswd = dataPwdText.getText(); // 数据加密密码
                    // The encryption flag is stored as the string 1 or 0. The data password is
                    // hashed with UserUtils.getMD5Code only when encryption is on and a password
                    // was typed. In every other case the field is empty, so an empty string is
                    // stored.
                    String dataEncryption = dataEncryButton.getSelection() ? "1" : "0"; // 是否数据加密
                    if (dataEncryption.equals("1")) { // 加密算法采用MD5加密
                        if (!nmrfilePasswd.isEmpty()) { // 如果数据加密密码不为空
                            nmrfilePasswd = UserUtils.getMD5Code(nmrfilePasswd);
                        }
                    }
                    // The UUID with its hyphens removed leaves 32 hex characters. It serves as the
                    // user row key and as the userid of the signature row.
                    String id = UUID.randomUUID().toString().replaceAll("-", "");
                    String password = passwordText.getText();
                    if (password.isEmpty()) {
                        MessageDialog.openWarning(null, "Warning", Messages.AddUserDialog_pwd_canNot_empty);
                        Activator.getContext().ungetService(ref);
                        return;
                    }
                    // With user security on, checkUserPWD must return exactly ok; any other string
                    // is shown as the reason. Otherwise validatePassword signals a rejection by
                    // throwing, and its message is shown.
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
                    // Confirmation is compared after the rule checks, so rule messages appear
                    // before a mismatch message.
                    String confirmPwd = confirmPwdText.getText();
                    if (!password.equals(confirmPwd)) {
                        MessageDialog.openWarning(null, "Warning", Messages.AddUserDialog_pwd_not_match);
                        Activator.getContext().ungetService(ref);
                        return;
                    }
                    // From here on only the hash is used, both in the insert and in the returned
                    // User.
                    password = UserUtils.getMD5Code(password);
                    // The group is read again by the name now in the combo rather than taken from
                    // selectGroup, so a changed selection is honoured.
                    UserGroup userGroup = UserUtils.getUserGroupByGroupName(groupName);
                    if (userGroup == null) {
                        MessageDialog.openError(null, "Error", Messages.AddUserDialog_get_Group_failed);
                        Activator.getContext().ungetService(ref);
                        return;
                    }
                    // Joins the ids with commas and no trailing comma. For ids a, b, c the size is
                    // 3: index 1 and 2 append a comma, index 3 does not, giving a,b,c.
                    String roleId = "";
                    int index = 1;
                    for (String roleid : selectRoles) {
                        if (selectRoles.size() != index) {
                            roleId += roleid + ",";
                        } else {
                            roleId += roleid;
                        }
                        index += 1;
                    }
                    String dataDir = dataDirText.getText();
                    // The path is checked again here because the listeners can set it without the
                    // check the chooser button makes.
                    if(UserUtils.checkDataDirExclusive(dataDir)){
                        Activator.getContext().ungetService(ref);
                    	MessageDialog.openError(null, "Warning", Messages.AddUserDialog_select_path_isexclusively_lock);
                        return;
                    }
                    // Exclusive mode is refused if any general user's data directory equals the
                    // new path or lies under it, e.g. new path D/Lab against an existing
                    // D/Lab/amy. Path.startsWith compares whole name elements, so D/Lab does not
                    // match D/Lab2.
                    if (isDataPrivacy) {
                        List<User> userList = UserUtils.getAllGeneralUsers(false, "");
                        for (User user : userList) {
                            //当前目录或父级目录下，其他用户已经设置
                            if(new File(user.getDataDir()).toPath().startsWith(new File(dataDir).toPath())) {
                                MessageDialog.openError(null, "Error", "Failed to set in exclusive mode, the directory is already in use by user("+user.getLoginName()+").\u200c\u200c");
                                Activator.getContext().ungetService(ref);
                                return;
                            }
                        }
                    }
                    // Single quotes in the real name, login name and data directory are doubled to
                    // keep each literal intact. A new user starts unlocked, with zero password
                    // errors, not marked as initial user, and with firstLoginUser true.
                    // isDataPrivacy is written as the text true or false.
                    boolean result = nmrDataBase.executeSql(
                            "insert into user (id,realName,loginName,password,nmrfilePasswd,roleid, dataencryption, groupid,updatetime, pwderrornum, islocked,lockstarttime, InitialUser, dataDir, dateDirExclusive, dirAccessRoles, osAccount,firstLoginUser) values('"
                                    + id + "','" + realName.replace("'", "''") + "','" + userName.replace("'", "''") + "','" + password + "','"
                                    + nmrfilePasswd + "','" + roleId + "','" + dataEncryption + "','"
                                    + userGroup.getId() + "','" + UserUtils.changeDate2String(new Date()) + "','0','0','',false,'"
                                    + dataDir.replace("'", "''") + "', '" + isDataPrivacy + "','" + dirAccessRolesId + "','" + osAccount + "',true);",
                            "Global");
                    // A failed insert keeps the dialog open. Nothing else has changed yet, because
                    // the audit, directory and signature steps come after it.
                    if (!result) {
                        MessageDialog.openError(null, "Error", Messages.AddUserDialog_Failed_add_user);
                        Activator.getContext().ungetService(ref);
                        return;
                    }
                    // Role names are joined like the ids, but only for the audit entry.
                    String roleNames = "";
                    for (int i = 0; i < selectRolesName.size(); i++) {
                        if (i == selectRolesName.size() - 1) {
                            roleNames = roleNames + selectRolesName.get(i);
                        } else {
                            roleNames = roleNames + selectRolesName.get(i) + ",";
                        }
                    }
                    AuditsysLog.audit("Add new user:" + userName + ", RealName:" + realName + "; Role:" + roleNames
                            + "; Group:" + groupName + "; Data Privacy:" + isDataPrivacy + "; OS Account:"
                            + osAccount);
                    // The directory, with any missing parents, is created only after the row is
                    // saved.
                    File dataFile = new File(dataDir);
                    if (!dataFile.exists()) {
                        dataFile.mkdirs();
                    }

                    // A User supplied by the caller is filled in place; otherwise a new one is
                    // made. Only the id, names, hashed password, role ids and group id are set on
                    // it.
                    if (this.user == null) {
                        this.user = new User();
                    }
                    this.user.setId(id);
                    this.user.setRealName(realName);
                    this.user.setLoginName(userName);
                    this.user.setPassword(password);
                    this.user.setRoleid(roleId);
                    this.user.setGroupId(userGroup.getId());
                    // Meanings are stored as one comma-joined string in the order review,
                    // approval, responsibility, authorship, then custom text. For example, review
                    // checked plus the text QA gives review,QA. No signature row is written when
                    // nothing is chosen.
                    List<String> signatureList = new LinkedList<String>();
                    String signatureMean = signatureText.getText().trim();
                    if (reviewBtn.getSelection())
                        signatureList.add("review");
                    if (approvalBtn.getSelection())
                        signatureList.add("approval");
                    if (rsbBtn.getSelection())
                        signatureList.add("responsibility");
                    if (shipBtn.getSelection())
                        signatureList.add("authorship");
                    if (!signatureMean.isEmpty()) {
                        signatureList.add(signatureMean);
                    }
                    if (!signatureList.isEmpty()) {
                        StringBuffer sb = new StringBuffer("");
                        for (int i = 0; i < signatureList.size(); i++) {
                            if (i == 0) {
                                sb.append(signatureList.get(i));
                            } else {
                                sb.append("," + signatureList.get(i));
                            }
                        }
                        if (sb.toString().isEmpty()) {
                            Activator.getContext().ungetService(ref);
                            return;
                        }
                        // A failed signature insert only shows an error. The user row stays, and
                        // the dialog still closes at the end.
                        String signaId = UUID.randomUUID().toString().replaceAll("-", "");
                        if (!nmrDataBase.executeSql(
                                "insert into signature (id,userid,signaturemean) values('" + signaId + "','"
                                        + id + "','" + sb.toString().replace("'", "''") + "');",
                                "Global")) {
                            MessageDialog.openError(null, "Error", "Failed to save signature of user '" + userName + "'!");
                        } else {
                            AuditsysLog.audit("Add esignature for user '" + userName + "', esignature:" + sb.toString());
                        }

                    }
                    // In exclusive mode, the OS names for the roles picked in OSPermissionDialog
                    // are looked up and passed, with the directory and OS account, to
                    // setDataDirExclusive. An empty role id string gives an empty list.
                    if (isDataPrivacy) {
                        List<String> list = new ArrayList<>();
                        if (!dirAccessRolesId.isEmpty()) {
                            list = UserUtils.getOSNamesByUserRole(dirAccessRolesId);
                        }
                        UserUtils.setDataDirExclusive(dataDir, osAccount, isDataPrivacy, list);
                    }
                    // 按角色设置新用户OS账户对其他独占用户目录的访问权限
                    List<User> exclusiveUsers = UserUtils.getExclusiveUsers();
                    if (exclusiveUsers != null && !exclusiveUsers.isEmpty()) {
                        for (User exclusUser : exclusiveUsers) {
                            if (exclusUser.getLoginName().equals(userName) || exclusUser.getOsAccount().equals(osAccount))
                                continue;
                            String dirAccessRoles = exclusUser.getDirAccessRoles();
                            if (dirAccessRoles.isEmpty()) {
                                UserUtils.setDataDirAccessible4OSAccount(exclusUser.getDataDir(), osAccount, false);
                                continue;
                            }
                            boolean isContains = false;
                            List<String> accessRoleList = Arrays.stream(dirAccessRoles.split(",")).collect(Collectors.toList());
                            List<String> currRoleList = Arrays.stream(roleId.split(",")).collect(Collectors.toList());
                            for (String currRoleId : currRoleList) {
                                if (accessRoleList.contains(currRoleId)) {
                                    isContains = true;
                                    break;
                                }
                            }
                            UserUtils.setDataDirAccessible4OSAccount(exclusUser.getDataDir(), osAccount, isContains);
                        }
                    }
                    Activator.getContext().ungetService(ref);
                } else { // 用户已存在或数据库操作失败
                    this.setCheckLoginName(false);
                }
            }
        }
        // Reached on OK after success or a rejected name, and for every other button. The base
        // class then closes the dialog or handles the button.
        super.buttonPressed(buttonId);
    }

    public Date getPwdDate() {
        return pwdDate;
    }

    /**
     * Recurses through nested composites so the listener reaches every live descendant control,
     * skipping disposed ones. Controls created after this call do not receive it.
     */
    private void addMouseListenerToAllChildren(Composite comp, MouseMoveListener mouseMoveListener) {
        for (Control child : comp.getChildren()) {
            if (child.isDisposed())
                continue;
            child.addMouseMoveListener(mouseMoveListener);
            if (child instanceof Composite) {
                addMouseListenerToAllChildren((Composite) child, mouseMoveListener);
            }
        }
    }

}
