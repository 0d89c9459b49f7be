/*
 * Keeps one shared map from session id to a wrapper of the logged-in user, and drops the entries
 * that a background daemon thread finds timed out. userLogin only checks a name and password;
 * callers then store the session with recordUser and later read it or clear it by session id. Each
 * second the timer calls elapse on every entry and removes those whose isTimeout is true.
 */
package com.solrotra.nmr.automation.webserver.service;

import com.solrotra.nmr.automation.util.AutomationUtil;
import com.solrotra.nmr.automation.webserver.pojo.WebserverUser;
import com.solrotra.nmr.database.H2.bean.automation.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AutoUserManagerImpl implements IAutoUserManager {
	/**
	 * Volatile so that threads which skip the lock in getInstance see a fully built instance.
	 */
	private static volatile AutoUserManagerImpl autoUserManager = null;

	public static AutoUserManagerImpl getInstance() {
		if (autoUserManager == null) {
			synchronized (AutoUserManagerImpl.class) {
				// Rechecked under the lock so two racing threads cannot each build an instance,
				// which would also start two timer threads.
				if (autoUserManager == null) {
					autoUserManager = new AutoUserManagerImpl();
				}
			}
		}
		return autoUserManager;
	}

	private Map<String, WebserverUser> userMap = new ConcurrentHashMap<String, WebserverUser>();

	private AutoUserManagerImpl() {
		Thread timer = new Thread(new UserTimer());
		timer.setDaemon(true);
		// Daemon status lets the JVM exit while this endless loop is still running.
		timer.start();
	}

	@Override
	public boolean userLogin(String username, String password) {
		User user = AutomationUtil.getUserByName(username);
		if (user == null) {
			return false;
		}
		if (!user.getPassword().equals(password)) {
			return false;
		}

		return true;
	}

	public void recordUser(User user, String sessionId) {
		// A second login on the same session id gets a new wrapper built from the user.
		if (userMap.containsKey(sessionId)) {
			userMap.remove(sessionId);
		}
		WebserverUser webUser = new WebserverUser(user);
		userMap.put(sessionId, webUser);
	}

	public String getUserId(String sessionId) {
		WebserverUser user = userMap.get(sessionId);
		if (user == null) {
			return null;
		}
		return user.getUser().getId();
	}

	public WebserverUser getUserInfo(String sessionId) {
		WebserverUser user = userMap.get(sessionId);
		if (user == null) {
			return null;
		}
		return user;
	}

	public void clearUserInfo(String sessionId) {
		userMap.remove(sessionId);
	}

	private void checkUserLoginStatus() {
		Set<String> sessionIds = userMap.keySet();
		List<String> timeoutUsers = new ArrayList<String>();
		for (String sessionId : sessionIds) {
			WebserverUser webUser = userMap.get(sessionId);
			// The entry can vanish between reading the key set and this get, for example through
			// clearUserInfo.
			if (webUser == null) {
				continue;
			}
			webUser.elapse();
			if (webUser.isTimeout()) {
				timeoutUsers.add(sessionId);
			}
		}

		for (String timeoutUser : timeoutUsers) {
			userMap.remove(timeoutUser);
		}
	}

	private class UserTimer implements Runnable {
		@Override
		public void run() {
			while (true) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// An interrupt is only printed; the loop goes on and still runs the check.
					e.printStackTrace();
				}
				checkUserLoginStatus();
			}
		}
	}
}
