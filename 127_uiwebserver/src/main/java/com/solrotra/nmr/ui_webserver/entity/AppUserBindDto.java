package com.solrotra.nmr.ui_webserver.entity;

/**
 * One app user bound to this host, as the remote monitor server lists it (JSON array elements
 * of bindCheck.do); status is filled in here: 1 the user and password pass the automation user
 * check, 2 they fail. The list goes back to the server in "bindChecks".
 */
public class AppUserBindDto {
	private String username;
	private String password;
	private Integer status;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}
}
