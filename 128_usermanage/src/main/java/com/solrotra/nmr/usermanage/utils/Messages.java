/*
 * Holds the user-management UI texts as static String fields that Eclipse NLS fills from a
 * properties bundle when the class is first initialized. Code reads a text directly as
 * Messages.SomeField. The static block binds each field to the bundle entry whose key equals the
 * field name, so this field list and the keys in every properties file of the bundle must stay in
 * step.
 */
package com.solrotra.nmr.usermanage.utils;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the bundle, resolved on the class path as messages.properties in this package
	 * plus its locale variants. It is a compile-time constant, so reading it does not initialize
	 * the class and does not load the texts.
	 */
	public static final String BUNDLE_NAME = "com.solrotra.nmr.usermanage.utils.messages"; //$NON-NLS-1$
	/**
	 * Each field here is public, static and not final because NLS assigns it by reflection after
	 * the class is loaded. Renaming a field without renaming its key leaves that field without its
	 * text. The prefix before the underscore only groups the keys and means nothing to NLS.
	 */
	public static String UseConfigDialog_account_cannot_locked;
	public static String UseConfigDialog_change_pwd;
	public static String UseConfigDialog_Failed_select_user;
	public static String UseConfigDialog_group;
	public static String UseConfigDialog_Please_select_user_item;
	public static String UseConfigDialog_please_select_user_remove;
	public static String UseConfigDialog_reset_pwd;
	public static String UseConfigDialog_reset_pwd_confirm;
	public static String UseConfigDialog_role;
	public static String UseConfigDialog_select_dir_exclusively_please_exclusive_first;
	public static String UseConfigDialog_status;
	public static String UseConfigDialog_sure_lock_user;
	public static String UseConfigDialog_sure_unlock_account;
	public static String UseConfigDialog_User_manage;
	public static String UseConfigDialog_will_del_userInfo_sure;
	
	/**
	 * Matching is exact and case-sensitive, so a key must keep the spelling of its field, for
	 * example UserConstants_role_superadmin.
	 */
	public static String UserConstants_role_admin;
	public static String UserConstants_role_guest;
	public static String UserConstants_role_superadmin;
	public static String UserConstants_role_normal;	
	
	public static String UserGroupDialog_add;
	public static String UserGroupDialog_can_not_del_currUser_group;
	public static String UserGroupDialog_can_not_del_defaultGroup;
	public static String UserGroupDialog_desc;
	public static String UserGroupDialog_edit;
	public static String UserGroupDialog_group_includedUser_del_move2Other_group;
	public static String UserGroupDialog_groupName;
	public static String UserGroupDialog_Please_select_group;
	public static String UserGroupDialog_still_want_remove_group_and_users;
	public static String UserGroupDialog_User_group_manage;

	/**
	 * Two prefixes share this block without any effect, because NLS ignores declaration order and
	 * blank lines and matches on names alone.
	 */
	public static String LockUIDialog_msg_incorrect_pwd;
	public static String LockUIDialog_msg_lock_software;
	public static String LockUIDialog_msg_unlock_software;
	public static String LockUIDialog_name_lock_software;
	public static String LockUIDialog_name_pwd;
	public static String LockUIDialog_name_user;
	public static String LockUIDialog_ssj_locked_by;
	public static String LockUIDialog_warning;
	public static String LoginDialog_message_empty;
	public static String LoginDialog_message_error;
	public static String LoginDialog_message_warning;
	public static String LoginDialog_languageLabel;
	public static String LoginDialog_passwordLabel;
	public static String LoginDialog_title;
	public static String LoginDialog_usernameLabel;
	public static String LoginDialog_windowTitle;
	public static String LoginDialog_connect_error_gxp;
	public static String LoginDialog_loading_gxp;
	
	public static String SwitchAction_message_confirm;
	public static String SwitchAction_other;
	public static String SwitchAction_switchWorkSpace;
	public static String SwitchLanguageAction_message_currentLanguage;
	public static String SwitchLanguageAction_message_askRestart;
	public static String SwitchLanguageAction_title;
	
	public static String PickWorkspaceDialog_askButton;
	public static String PickWorkspaceDialog_browseButton;
	public static String PickWorkspaceDialog_Dir_not_readable;
	public static String PickWorkspaceDialog_directoryDialog_title;
	public static String PickWorkspaceDialog_Failed_createfile_and_usenewpath;			
	public static String PickWorkspaceDialog_message_selectDirectory;
	public static String PickWorkspaceDialog_message_selectWorkSpace;
	public static String PickWorkspaceDialog_message_setDirectory;
	public static String PickWorkspaceDialog_messageDialog_newDirectory_message;
	public static String PickWorkspaceDialog_messageDialog_newDirectory_title;
	public static String PickWorkspaceDialog_messageDialog_automation_newDirectory_message;
	public static String PickWorkspaceDialog_Msg_Switch;
	public static String PickWorkspaceDialog_Path_not_dir;	
	public static String PickWorkspaceDialog_title;
	public static String PickWorkspaceDialog_windowTitle_launch;
	public static String PickWorkspaceDialog_windowTitle_switch;
	public static String PickWorkspaceDialog_workSpaceLabel;
	public static String PickWorkspaceDialog_workSpaceAutomationLabel;
	

	/**
	 * The texts are loaded only once, during class initialization, so a value changed in the
	 * bundle is not seen until the class is loaded again.
	 */
	public static String UserView_addButton;
	public static String UserView_CanNot_Del_Curr_User;
	public static String UserView_deleteButton;
	public static String UserView_editButton;
	public static String UserView_message_empty;
	public static String UserView_message_existLoginName;
	public static String UserView_refreshButton;
	public static String UserView_Role_Title;
	public static String UserView_tableColumn_id;
	public static String UserView_tableColumn_loginName;
	public static String UserView_tableColumn_name;
	
	/**
	 * Adding a text takes a new field here and a key of the same name in the default properties
	 * file, plus entries in any locale files. A key with no matching field is not reachable
	 * through this class.
	 */
	public static String AddUserDialog_confirm_pwd;
	public static String AddUserDialog_data_dir;
	public static String AddUserDialog_data_dir_exclusivity;
	public static String AddUserDialog_Data_encryption;
	public static String AddUserDialog_Data_pwd;
	public static String AddUserDialog_Dir_access_roles;
	public static String AddUserDialog_Edit;
	public static String AddUserDialog_Error;
	public static String AddUserDialog_esign_means;
	public static String AddUserDialog_Failed_add_user;
	public static String AddUserDialog_get_Group_failed;
	public static String AddUserDialog_loginName_canNot_empty;
	public static String AddUserDialog_loginNameLabel;
	public static String AddUserDialog_msg_Invalid_dir;
	public static String AddUserDialog_nameLabel;
	public static String AddUserDialog_Os_Permis;
	public static String AddUserDialog_passwordLabel;
	public static String AddUserDialog_pwd_canNot_empty;
	public static String AddUserDialog_pwd_not_match;
	public static String AddUserDialog_realName_canNot_empty;
	public static String AddUserDialog_roleLabel;
	public static String AddUserDialog_select_destination_folder;
	public static String AddUserDialog_select_group;
	public static String AddUserDialog_select_path_isexclusively_lock;	
	public static String AddUserDialog_select_role;	
	public static String AddUserDialog_title_addUser;
	public static String AddUserDialog_userGroup;
	
	public static String EditUserDialog_title_editUser;
	
	public static String OSPermissionDialog_allow_roles;
	public static String OSPermissionDialog_Data_privacy_OS_account;
	public static String OSPermissionDialog_except_owner_OS_Account_authorized_role_can_access_dir;
	public static String OSPermissionDialog_OS_Account_access_data_dir;
	public static String OSPermissionDialog_OS_Permis;
	
	public static String RoleManagementDialog_Are_you_sure_remove_role;
	public static String RoleManagementDialog_Can_not_remove_role;
	public static String RoleManagementDialog_Failed_delete_role;	
	public static String RoleManagementDialog_Failed_get_select_role;
	public static String RoleManagementDialog_Failed_getPermis;
	public static String RoleManagementDialog_move_user_to_otherRole_before_delete;
	public static String RoleManagementDialog_Permis;
	public static String RoleManagementDialog_Please_select_role;
	public static String RoleManagementDialog_Role_manage;
	public static String RoleManagementDialog_RoleDesc;
	public static String RoleManagementDialog_RoleName;
	
	public static String EditPWDDialog_autologin_pwd_changed;
	public static String EditPWDDialog_confirm_pwd;
	public static String EditPWDDialog_failed_update_pwd_autologin;
	public static String EditPWDDialog_pwd;
	public static String EditPWDDialog_pwd_can_not_empty;
	public static String EditPWDDialog_pwd_not_match;
	public static String EditPWDDialog_update_pwd_for_autologin;
	
	/**
	 * A locale file that lacks one of these keys does not blank the text. NLS searches the locale
	 * variants before the base file, so the default file's value is used instead.
	 */
	public static String UserSecurityDialog_title;
    public static String UserSecurityDialog_loginWithSystemAccount;
    public static String UserSecurityDialog_loginName;
    public static String UserSecurityDialog_password;
    public static String UserSecurityDialog_check;
    public static String UserSecurityDialog_warning;
    public static String UserSecurityDialog_loginNameAndPwdRequired;
    public static String UserSecurityDialog_information;
    public static String UserSecurityDialog_authenticationSuccessful;
    public static String UserSecurityDialog_passwordless4Admin;
    public static String UserSecurityDialog_enableUserSecurity;
    public static String UserSecurityDialog_changePwdOnFirstLogin;
    public static String UserSecurityDialog_passwordSetting;
    public static String UserSecurityDialog_pwdValidityPeriod;
    public static String UserSecurityDialog_days;
    public static String UserSecurityDialog_minPwdLength;
    public static String UserSecurityDialog_containsUppercase;
    public static String UserSecurityDialog_containsLowercase;
    public static String UserSecurityDialog_containsNumbers;
    public static String UserSecurityDialog_containsSymbols;
    public static String UserSecurityDialog_other;
    public static String UserSecurityDialog_incorrectPwdAttempts;
    public static String UserSecurityDialog_lockoutPeriod;
    public static String UserSecurityDialog_minutes;
    public static String UserSecurityDialog_lockAfterInactivity;
    /**
     * None of these fields has an initializer. Static initializers run in textual order, so an
     * initializer written after the static block below would run after NLS and overwrite the
     * loaded text.
     */
    public static String UserSecurityDialog_inputCannotBeEmpty;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	

	/**
	 * Private, so the class is never instantiated. All access goes through the static fields,
	 * which the static block has filled before any of them can be read.
	 */
	private Messages() {
	}
}
