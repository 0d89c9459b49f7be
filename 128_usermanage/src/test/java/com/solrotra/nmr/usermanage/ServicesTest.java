/*
 * Checks four services the bundle's Activator registers: the instrument-password check, the
 * permission lookup, the Python workspace command and the automation-account check. Each test
 * takes its service object from the TestEnv services map by interface name and calls it under an
 * account signed in with TestEnv.loginAs. All tests share one fixture and one H2 database, so rows
 * and flags written by one test stay for the others. Only the instrument-password test opens a
 * dialog, and it skips that half when no DISPLAY is set.
 */
package com.solrotra.nmr.usermanage;

import static com.solrotra.nmr.usermanage.TestEnv.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.common.exception.jy.StopException;
import com.solrotra.nmr.common.interfaces.IUserManageInterf;
import com.solrotra.nmr.common.interfaces.IUserPermissions;
import com.solrotra.nmr.common.interfaces.py.IPyWorkSpaceCmd;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.common.util.UserPermissionsUtil;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The three OSGi services Activator.start registers, used the way the other parts use them. */
class ServicesTest {

	@BeforeAll
	static void setUp() throws Exception {
		// init builds the environment once per JVM and rethrows any first failure, so every test
		// class can call it safely in its own setup.
		TestEnv.init();
	}

	@Test
	void instrumentPasswordCheckPromptsNonAdmins() {
		IUserManageInterf um = (IUserManageInterf) services.get(IUserManageInterf.class.getName());
		// With passwordless4Admin set, the administrator is expected to pass with no dialog; the
		// flag is left set for later tests.
		sql("update usersecurity set passwordless4Admin=true");
		loginAs("admin", ADMIN_PWD);
		assertTrue(um.checkInstrumentPwd(), "administrator passes without a prompt");

		// The assumption comes after the admin assertion, so that half still runs headless.
		assumeTrue(hasDisplay(), "needs DISPLAY");
		loginAs("bob", USER_PWD);
		// One-element array so the lambda that driveUi runs can hand the result back out.
		boolean[] ok = new boolean[1];
		// driveUi runs the check, waits for a shell whose title starts with Instrument Password,
		// types the seeded instrument password into its first Text and presses OK.
		driveUi(() -> ok[0] = um.checkInstrumentPwd(), "Instrument Password", s -> {
			find(s, Text.class, 0).setText(INSTR_PWD);
			click(s, "OK");
		});
		assertTrue(ok[0]);
	}

	@Test
	void permissionServiceAnswersThroughCommonUtil() {
		loginAs("bob", USER_PWD);
		// TestEnv.seed gave bob's General role permissions '1,2'; the test expects these to cover
		// Tuning Control but not User Management.
		assertTrue(UserPermissionsUtil.hasPermissions("Tuning Control"));
		assertFalse(UserPermissionsUtil.hasPermissions("User Management"));
		loginAs("admin", ADMIN_PWD);
		assertTrue(UserPermissionsUtil.hasPermissions("User Management"));
		assertFalse(UserPermissionsUtil.hasPermissions("No Such Permission"));

		IUserPermissions perms = (IUserPermissions) services.get(IUserPermissions.class.getName());
		// The unknown group name is expected to be dropped, so two names give one id.
		List<String> ids = perms.getPermissionIdByGroupName(Arrays.asList("Tuning Control", "Unknown"));
		assertEquals(1, ids.size());
	}

	@Test
	void pythonWorkspaceCommandGivesUserDataDir() throws Exception {
		IPyWorkSpaceCmd cmd = (IPyWorkSpaceCmd) services.get(IPyWorkSpaceCmd.class.getName());
		loginAs("bob", USER_PWD);
		// loginAs copied bob's stored data folder into NmrUser.wksRoot, so the command is expected
		// to return exactly that value.
		assertEquals(NmrUser.wksRoot, cmd.getWorkPathOfCurrentUser());
		assertFalse(NmrUser.wksRoot.isEmpty());
		// The stop flag is global; the finally block clears it so later calls in the run are not
		// left stopped.
		Py4jUtil.setStop(true);
		try {
			assertThrows(StopException.class, cmd::getWorkPathOfCurrentUser);
		} finally {
			Py4jUtil.setStop(false);
		}
	}

	@Test
	void automationAccountsAreListedAndChecked() {
		IUserManageInterf um = (IUserManageInterf) services.get(IUserManageInterf.class.getName());
		// The second argument selects the Automation database rather than Global; the row stays
		// for the rest of the run.
		db.executeSql("insert into t_user (id, name, password, groupid) values ('a1','auto1','pw1','g1')", "Automation");
		assertTrue(um.getAllAutomationUserNames().contains("auto1"));
		assertTrue(um.checkAutomationUser("auto1", "pw1"));
		assertFalse(um.checkAutomationUser("auto1", "bad"));
	}
}
