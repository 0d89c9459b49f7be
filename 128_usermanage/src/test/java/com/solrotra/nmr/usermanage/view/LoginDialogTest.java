/*
 * Drives LoginDialog without blocking: login opens it, fills the name and password fields, calls
 * okPressed and reads whether the shell was disposed with return code OK. reset runs before each
 * test, skipping it without DISPLAY, putting back security off, retry 2 and lock time 30, clearing
 * bob's error count and lock, and emptying NmrUser.username so a failed login can be told apart.
 * Lockout tests read bob's stored row after each attempt.
 */
package com.solrotra.nmr.usermanage.view;

import static com.solrotra.nmr.usermanage.TestEnv.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.database.H2.bean.login.User;
import com.solrotra.nmr.usermanage.TestEnv;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The login dialog (no caller in the code; the program's start opens it) and the lockout rule. */
class LoginDialogTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestEnv.init();
	}

	@BeforeEach
	void reset() {
		// Skipped before any reset, so headless runs change nothing in the database.
		assumeTrue(hasDisplay(), "needs DISPLAY");
		sql("update usersecurity set enable=false, retry='2', lockTime='30'");
		sql("update user set pwdErrorNum='0', isLocked='0', lockStartTime='' where loginName='bob'");
		// Emptied so an empty username afterwards shows that no login happened in this test.
		NmrUser.username = "";
	}

	/** @return whether OK logged in (the dialog closed with OK) */
	private static boolean login(String name, String pwd) {
		LoginDialog d = new LoginDialog(null, false);
		// A non-blocking open returns at once, letting the test fill the fields and press OK
		// itself.
		d.setBlockOnOpen(false);
		d.open();
		d.txtUserName.setText(name);
		d.txtPassword.setText(pwd);
		d.okPressed();
		// Both checks are needed: a failed attempt leaves the shell open, and only a closed dialog
		// with OK counts.
		boolean in = d.getShell() == null && d.getReturnCode() == Window.OK;
		// Closes the dialog when a failed login left it open.
		d.close();
		return in;
	}

	private static User bob() {
		return UserUtils.getUserById(idOf("bob"));
	}

	private static String idOf(String login) {
		// Searches only the general users; null when the login name is not found.
		for (User u : UserUtils.getAllGeneralUsers(false, "")) {
			if (u.getLoginName().equals(login)) {
				return u.getId();
			}
		}
		return null;
	}

	@Test
	void loginSetsTheCurrentUser() {
		assertTrue(login("bob", USER_PWD));
		assertEquals("bob", NmrUser.username);
		assertEquals(generalRoleId, NmrUser.role);
		assertEquals("Default", NmrUser.userGroupName);
		assertTrue(NmrUser.rolePermissions.get("General").contains("1"));
	}

	@Test
	void wrongPasswordsLockTheAccountWhenSecurityIsOn() {
		sql("update usersecurity set enable=true");
		assertFalse(login("bob", "wrong"));
		// Error counts and the lock flag are stored as strings.
		assertEquals("1", bob().getPwdErrorNum());
		login("bob", "wrong");
		assertEquals("2", bob().getPwdErrorNum());
		login("bob", "wrong"); // the retry limit (2) is reached: the account is locked
		assertEquals("1", bob().getIsLocked());
		assertFalse(login("bob", USER_PWD), "locked within the lockout period");
		// Backdating the lock start puts it outside the lock time, so the correct password is
		// expected to unlock the account.
		sql("update user set lockStartTime='2000-01-01 00:00:00' where loginName='bob'");
		assertTrue(login("bob", USER_PWD), "the lockout period is over");
		assertEquals("0", bob().getIsLocked());
	}

	/** The warning counts the failures still allowed: with retry 2 the third failure locks. */
	@Test
	void warningTellsHowManyFailuresAreLeftBeforeTheLock() {
		sql("update usersecurity set enable=true");
		LoginDialog d = new LoginDialog(null, false);
		d.setBlockOnOpen(false);
		d.open();
		try {
			d.txtUserName.setText("bob");
			d.txtPassword.setText("wrong");
			d.okPressed();
			// After one failure with retry 2, the message is expected to allow 2 more.
			assertTrue(d.getErrorMessage().contains("After 2 more failed attempt"), d.getErrorMessage());
		} finally {
			d.close();
		}
	}

	/** On a fresh database the seeded admin/admin logs in, and the first-login rule asks for a new password. */
	@Test
	void seededAdminMustChangeThePasswordAtTheFirstLogin() {
		assertFalse(login("admin", "wrong"));
		boolean[] in = new boolean[1];
		// Two shells in order: the Information message is closed, then the Modify Password dialog
		// is disposed without a new password.
		driveUi(() -> in[0] = login("admin", ADMIN_PWD), "Information", Shell::close, "Modify Password", Shell::dispose);
		assertFalse(in[0], "not logged in before the password is changed");
		assertEquals("", NmrUser.username);
		// The current user in UserUtils is admin after the check, although NmrUser stayed empty.
		assertTrue(UserUtils.isAdministratorRole(UserUtils.getUser().getId()));
		assertTrue(UserUtils.checkInstrumentPwd(INSTR_PWD));
	}

	@Test
	void wrongPasswordIsNotCountedWhenSecurityIsOff() {
		// Security is off after reset, so the count is expected to stay 0.
		assertFalse(login("bob", "wrong"));
		assertEquals("0", bob().getPwdErrorNum());
		assertEquals("", NmrUser.username);
	}
}
