/*
 * Checks that the user and role pages and the role dialogs show and store what the automation
 * database holds. GUI tests open each dialog without blocking, fill Text fields and tick
 * checkboxes by position or caption, and press OK through TestEnv.click. They then read the result
 * back with AutomationDBUtil, or with a direct query for the role permissions column. The tests
 * without a GUI call AutomationDBUtil directly for allowed experiments, role assignment,
 * same-named users in two groups and quotes in text. Most tests delete what they add, because
 * every test class shares the one database from TestEnv.
 */
package com.solrotra.nmr.automation;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.automation.configview.RoleManagerConfig;
import com.solrotra.nmr.automation.configview.UserManagerConfigTabItem;
import com.solrotra.nmr.automation.parameter.ParameterSelectDialog;
import com.solrotra.nmr.automation.role.AddRoleDialog;
import com.solrotra.nmr.automation.role.EditRoleDialog;
import com.solrotra.nmr.automation.role.RoleManagementDialog;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.database.H2.bean.automation.AllowExp;
import com.solrotra.nmr.database.H2.bean.automation.Parameter;
import com.solrotra.nmr.database.H2.bean.automation.Role;
import com.solrotra.nmr.database.H2.bean.automation.User;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Automation users and roles: the settings pages and the role dialog list what the database holds. */
class UsersRolesTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestEnv.init();
	}

	@Test
	void pagesListTheUsersAndRoles() {
		assumeTrue(TestEnv.hasDisplay(), "needs DISPLAY");
		Shell shell = new Shell(Display.getDefault());
		new UserManagerConfigTabItem(new CTabFolder(shell, SWT.NONE), SWT.NONE);
		Table users = TestEnv.find(shell, Table.class, 0);
		// The admin user that TestEnv created is expected in column 2 of the first row of the
		// users table.
		assertEquals("admin", users.getItem(0).getText(2));
		shell.dispose();

		shell = new Shell(Display.getDefault());
		new RoleManagerConfig(new CTabFolder(shell, SWT.NONE), SWT.NONE);
		Table roles = TestEnv.find(shell, Table.class, 0);
		// the hidden first column holds the id that edit and delete look the role up by
		assertEquals("admin", AutomationDBUtil.getRoleById(roles.getItem(0).getText(0)).getRoleName());
		assertEquals("admin", roles.getItem(0).getText(1));
		shell.dispose();
	}

	@Test
	void roleDialogWithNoCallerListsTheRoles() {
		assumeTrue(TestEnv.hasDisplay(), "needs DISPLAY");
		RoleManagementDialog dialog = new RoleManagementDialog(null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		Table roles = TestEnv.find(dialog.getShell(), Table.class, 0);
		// Column 2 of this dialog's table shows the role description, "Administrator" as TestEnv
		// set it, not the role name.
		assertEquals("Administrator", roles.getItem(0).getText(2));
		dialog.close();
	}

	@Test
	void checkedPermissionsAndEditsOfARoleAreStored() {
		assumeTrue(TestEnv.hasDisplay(), "needs DISPLAY");
		// check matches these strings against button captions exactly, so they must equal the
		// checkbox labels as the dialog shows them.
		List<String> perms = List.of("Perference", "Priority", "Pause");
		AddRoleDialog add = new AddRoleDialog(null, perms);
		add.setBlockOnOpen(false);
		add.open();
		TestEnv.find(add.getShell(), Text.class, 0).setText("permrole");
		TestEnv.find(add.getShell(), Text.class, 1).setText("first");
		check(add.getShell(), "Priority");
		check(add.getShell(), "Perference");
		TestEnv.click(add.getShell(), "OK");
		Role role = AutomationDBUtil.getRoleByRoleName("permrole");
		assertNotNull(role);
		// The stored order follows the order the boxes were ticked, not the list order: Priority
		// and then Perference gives "Priority,Perference".
		assertEquals("Priority,Perference", storedPermissions());

		EditRoleDialog edit = new EditRoleDialog(null);
		edit.setRole(role);
		edit.setPermList(perms);
		edit.setBlockOnOpen(false);
		edit.open();
		TestEnv.find(edit.getShell(), Text.class, 1).setText("second");
		check(edit.getShell(), "Pause");
		TestEnv.click(edit.getShell(), "OK");
		assertEquals("second", AutomationDBUtil.getRoleByRoleName("permrole").getRoleDesc());
		// After ticking Pause in the edit dialog the stored value is exactly "Pause", so the
		// earlier "Priority,Perference" is not kept.
		assertEquals("Pause", storedPermissions());
		// The role is removed so that it does not remain in the shared database for the other
		// tests.
		AutomationDBUtil.deleteRole(role.getId());
	}

	@Test
	void parametersPickedForARoleAreStored() {
		assumeTrue(TestEnv.hasDisplay(), "needs DISPLAY");
		AddRoleDialog add = new AddRoleDialog(null, List.of());
		add.setBlockOnOpen(false);
		add.open();
		TestEnv.find(add.getShell(), Text.class, 0).setText("paramrole");
		// the Change button keeps what the parameter picker returned on OK
		TestEnv.find(add.getShell(), Button.class, 0).setToolTipText("sw,nt");
		TestEnv.click(add.getShell(), "OK");
		Role role = AutomationDBUtil.getRoleByRoleName("paramrole");
		assertEquals("sw,nt", role.getAllowEditParams());

		EditRoleDialog edit = new EditRoleDialog(null);
		edit.setRole(role);
		edit.setPermList(List.of());
		edit.setBlockOnOpen(false);
		edit.open();
		Button change = TestEnv.find(edit.getShell(), Button.class, 0);
		// Opening the edit dialog puts the stored "sw,nt" back on the Change button, so an
		// unchanged OK would keep it.
		assertEquals("sw,nt", change.getToolTipText());
		change.setToolTipText("nt");
		TestEnv.click(edit.getShell(), "OK");
		assertEquals("nt", AutomationDBUtil.getRoleByRoleName("paramrole").getAllowEditParams());
		AutomationDBUtil.deleteRole(role.getId());
	}

	@Test
	void checkedParametersStayCheckedWhenTheListIsReloaded() {
		assumeTrue(TestEnv.hasDisplay(), "needs DISPLAY");
		Parameter parameter = new Parameter();
		parameter.setName("pkeep");
		parameter.setDescription("");
		assertEquals(1, AutomationDBUtil.addParameter(parameter));
		// Add, Edit and Delete reload the list this way once their own dialog is done
		var dialog = new ParameterSelectDialog(null, AutomationDBUtil.getAllParameter(), "pkeep", null) {
			void reload() {
				updateTable();
			}
		};
		dialog.setBlockOnOpen(false);
		dialog.open();
		dialog.reload();
		TestEnv.click(dialog.getShell(), "OK");
		assertEquals("pkeep", dialog.getChecks());
		AutomationDBUtil.deleteParameter(AutomationDBUtil.getAllParameter().get(0).getId());
	}

	/**
	 * Sets the selection and then fires Selection, because setSelection alone sends no event to
	 * the dialog's listeners; unlike TestEnv.click it compares captions without removing
	 * ampersands.
	 */
	private static void check(Shell shell, String text) {
		for (int i = 0;; i++) {
			Button b = TestEnv.find(shell, Button.class, i);
			if (b.getText().equals(text)) {
				b.setSelection(true);
				b.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
	}

	/** The permissions column of t_role for permrole, which the automation Role bean does not carry. */
	private static String storedPermissions() {
		// selectOne maps the row into the bean named by its class name, and the name is fixed to
		// permrole, so this reads only the role made in
		// checkedPermissionsAndEditsOfARoleAreStored.
		com.solrotra.nmr.database.H2.bean.login.Role row = TestEnv.db.selectOne(
				"select id, roleName, permissions from t_role where roleName='permrole'",
				com.solrotra.nmr.database.H2.bean.login.Role.class.getName(), "Automation");
		return row.getPermissions();
	}

	@Test
	void allowedExperimentIsStored() {
		User user = new User();
		// Only a fresh UUID is set and no user row is added; the allowed experiment is stored and
		// found by that id alone.
		user.setId(AutomationDBUtil.getUUID());
		assertTrue(AutomationDBUtil.addAllowedExp(user, "PROTON1"));
		List<AllowExp> allowed = AutomationDBUtil.getAllowedExp(user);
		assertEquals(1, allowed.size());
		assertEquals("PROTON1", allowed.get(0).getExp());
		AutomationDBUtil.deleteAllowedExp(allowed.get(0).getId());
	}

	@Test
	void roleChangeReachesTheUser() {
		User user = newUser("roleuser", "Default");
		assertTrue(AutomationDBUtil.addUser(user));
		// Whichever role is listed first is used; the assertion only needs its id to come back as
		// the user's roleid.
		Role role = AutomationDBUtil.getRoleList().get(0);
		assertTrue(AutomationDBUtil.setUserRole(user, role));
		assertEquals(role.getId(), AutomationDBUtil.getUserById(user.getId()).getRoleid());
		AutomationDBUtil.deleteUser(user, false, "");
	}

	@Test
	void deletingAUserKeepsTheSameNameInAnotherGroup() {
		// Two users share a name but differ in group, so the getUserById checks prove the delete
		// removes only the first.
		User first = newUser("twin", "Default");
		User second = newUser("twin", "Chemistry");
		assertTrue(AutomationDBUtil.addUser(first));
		assertTrue(AutomationDBUtil.addUser(second));
		assertTrue(AutomationDBUtil.deleteUser(first, false, ""));
		assertNull(AutomationDBUtil.getUserById(first.getId()));
		assertNotNull(AutomationDBUtil.getUserById(second.getId()));
		AutomationDBUtil.deleteUser(second, false, "");
	}

	@Test
	void quotesInTheUsersTextAreStored() {
		User user = newUser("patuser", "Default");
		// The quotes in the real name and in both passwords check that each is stored and read
		// back unchanged.
		user.setRealName("Pat O'Neil");
		user.setPassword("pw'1");
		assertTrue(AutomationDBUtil.addUser(user));
		assertEquals("Pat O'Neil", AutomationDBUtil.getUserById(user.getId()).getRealName());
		assertTrue(AutomationDBUtil.setUserPassword(user, "pw'2"));
		assertEquals("pw'2", AutomationDBUtil.getUserById(user.getId()).getPassword());
		AutomationDBUtil.deleteUser(user, false, "");
	}

	/**
	 * Every other field gets an empty or default value, so each test sets only the name and the
	 * group it cares about.
	 */
	private static User newUser(String name, String group) {
		User user = new User();
		user.setId(AutomationDBUtil.getUUID());
		user.setName(name);
		user.setPassword("pw");
		user.setRoleid("");
		user.setGroupName(group);
		user.setGroupId("");
		user.setDataEncryption("0");
		user.setDatapwd("");
		user.setDataDir("");
		return user;
	}
}
