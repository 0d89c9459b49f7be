/*
 * Keeps the identity of the user logged in to automation in one lazily created instance.
 * updateLoginInfo copies a User's name, id, group, role id, real name, phone and data directory
 * into this object and into static AutomationUser fields. It also registers the user's
 * configuration with AutomationConfig, resolves the role name through AutomationDBUtil and can
 * fire a navigator path switch. A separate list records remote user ids.
 */
package com.solrotra.nmr.automation.configmanager;

import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.common.system.AutomationUser;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.database.H2.bean.automation.User;
import com.solrotra.nmr.database.H2.bean.login.UserGroup;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class UserManager {
	private static Logger autolog = LoggerFactory.getLogger("automation");
	private static UserManager instance = null;
	private String loginRealName = "";
	private String localUsername = "";
	private List<String> remoteUserList = new ArrayList<String>();
	private String localUserId = "";
	private String localUserGroup = ""; //用户部门名称
	private String roleName = "";
	private String groupId = ""; //用户部门ID
	/**
	 * Keyed by String; the getter returns the live map, and the setter replaces it outright.
	 */
	private Map<String, List<User>> gxpUsers = new HashMap<String, List<User>>();
	private String roleId = "";
	private String phoneNum = "";
	private String dataDir = ""; //用户工作目录
	
	public String getLocalUserId() {
		return localUserId;
	}

	public void setLocalUserId(String localUserId) {
		this.localUserId = localUserId;
	}

	private UserManager() {
	}

	/**
	 * Synchronized so that two threads calling this at once before creation still get a single
	 * instance.
	 */
	public synchronized static UserManager getInstance() {
		if (instance == null) {
			instance = new UserManager();
		}
		return instance;
	}

	public String getLocalUsername() {
		return localUsername;
	}

	public void setLocalUsername(String localUsername) {
		this.localUsername = localUsername;
	}
	
	/**
	 * Matches by String equals, so ids are compared exactly, including case.
	 */
	public boolean checkRemoteUser(String userId){
		return remoteUserList.contains(userId);
	}
	
	/**
	 * The contains check keeps each id in the list at most once; both this and checkRemoteUser
	 * scan the list linearly.
	 */
	public void putRemoteUser(String userId){
		if(!remoteUserList.contains(userId))
			remoteUserList.add(userId);
	}	
	
	public String getLocalUserGroup() {
		return localUserGroup;
	}

	public void setLocalUserGroup(String localUserGroup) {
		this.localUserGroup = localUserGroup;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	
	public Map<String, List<User>> getGxpUsers() {
		return gxpUsers;
	}

	public void setGxpUsers(Map<String, List<User>> gxpUsers) {
		this.gxpUsers = gxpUsers;
	}
	
	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getLoginRealName() {
		return loginRealName;
	}

	public void setLoginRealName(String loginRealName) {
		this.loginRealName = loginRealName;
	}
	
	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	
	public String getDataDir() {
		return dataDir;
	}

	public void setDataDir(String dataDir) {
		this.dataDir = dataDir;
	}
	
	/**
	 * user must be non-null, since its name is read for the log line first; the user's
	 * configuration is added to AutomationConfig before any field here changes.
	 */
	public void updateLoginInfo(User user, UserGroup userGroup, boolean isFire){
		autolog.info("Start to update login info for use "+user.getName()+" ");
		AutomationConfig.GetInstance().addUserConfigs2Map(user);
		setLocalUsername(user.getName());
		setLocalUserId(user.getId());
		setLocalUserGroup(user.getGroupName());
		setGroupId(user.getGroupId());
		setRoleId(user.getRoleid());
		setLoginRealName(user.getRealName());
		setPhoneNum(user.getPhoneNum());
		setDataDir(user.getDataDir());
		AutomationUser.username = user.getName();
		AutomationUser.userId = user.getId();
		AutomationUser.dataDir = user.getDataDir();
		AutomationUser.roleId = user.getRoleid();
		AutomationUser.userGroupId = user.getGroupId();
		AutomationUser.userGroupName = user.getGroupName();
		//Set role
		String roleName = AutomationDBUtil.getUserRole(user.getRoleid());
		if(roleName != null && !roleName.isEmpty()){
			setRoleName(roleName);
		}
		// Passing false updates all the state above without firing the navigator path switch.
		if(isFire)
			NmrListeners.getInstance().fireSwitchAutoNavigatorPath();
	}

}
