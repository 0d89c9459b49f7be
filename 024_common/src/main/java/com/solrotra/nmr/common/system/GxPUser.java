package com.solrotra.nmr.common.system;

import java.util.List;

/**
 * User logged in through the GxP web server (electronic signature mode), filled from the
 * server's JSON answer: user name, user group, roles (comma-separated) and permission groups.
 */
public class GxPUser {
	private String userName;
	private String groupName;
	private String roles;
	private List<String> permissions;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getRoles() {
		return roles;
	}

	public void setRoles(String roles) {
		this.roles = roles;
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public void setPermissions(List<String> permissions) {
		this.permissions = permissions;
	}
}
