/*
 * Pairs a database user with a session countdown that starts at 1800; elapse lowers it by one,
 * resetTimeout restores it, and isTimeout turns true at zero or below.
 */
package com.solrotra.nmr.automation.webserver.pojo;

import com.solrotra.nmr.database.H2.bean.automation.User;

public class WebserverUser {
	private User user = new User();
	// session超时时间
	private volatile int timeout = 1800;

	public WebserverUser(User user) {
		this.user = user;
	}

	public synchronized void resetTimeout() {
		timeout = 1800;
	}

	public synchronized void elapse() {
		timeout--;
	}

	public User getUser() {
		return user;
	}

	public boolean isTimeout() {
		if (timeout <= 0) {
			return true;
		}
		return false;
	}

}
