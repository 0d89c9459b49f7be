/*
 * Runs each user management menu handler with a null event and drives the dialogs it opens through
 * TestEnv's driveUi. driveUi takes the command, then pairs of an expected shell title and a
 * callback that acts on that shell. The callbacks fill fields, select rows and click buttons, and
 * the tests then check what the tables showed and what the database holds. Tests that change
 * shared rows, such as bob's password or the security policy, set them back.
 */
package com.solrotra.nmr.usermanage;

import static com.solrotra.nmr.usermanage.TestEnv.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.database.H2.bean.login.User;
import com.solrotra.nmr.database.H2.bean.login.UserSecurity;
import com.solrotra.nmr.usermanage.handlers.LockUIHandler;
import com.solrotra.nmr.usermanage.handlers.PermissionsManagementViewHandler;
import com.solrotra.nmr.usermanage.handlers.RoleManagementViewHandler;
import com.solrotra.nmr.usermanage.handlers.ShowUserViewHandler;
import com.solrotra.nmr.usermanage.handlers.UserGroupHandler;
import com.solrotra.nmr.usermanage.handlers.UserSecurityHandler;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** One test per menu command: the handler as the workbench runs it, the dialog it opens, the result. */
class HandlersTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestEnv.init();
	}

	@BeforeEach
	void asAdmin() {
		// Without a display SWT shells cannot open, so these tests are skipped rather than failed.
		assumeTrue(hasDisplay(), "needs DISPLAY");
		// the instrument password prompt is skipped for administrators when this is set
		sql("update usersecurity set passwordless4Admin=true, enable=false");
		// Logging in again before every test undoes a test that switched to bob.
		loginAs("admin", ADMIN_PWD);
	}

	/**
	 * Wraps the checked exception of execute so that the call fits inside a lambda.
	 */
	private static void run(AbstractHandler h) {
		try {
			h.execute(null);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Texts of one column of the shell's first table, in row order.
	 */
	private static List<String> column(Shell s, int col) {
		List<String> l = new ArrayList<>();
		for (TableItem it : find(s, Table.class, 0).getItems()) {
			l.add(it.getText(col));
		}
		return l;
	}

	@Test
	void usersListsAccountsAndChangesPassword() {
		driveUi(() -> run(new ShowUserViewHandler()), "User Management", s -> {
			assertTrue(column(s, 2).containsAll(Arrays.asList("admin", "bob")));
			Table t = find(s, Table.class, 0);
			t.setSelection(column(s, 2).indexOf("bob"));
			click(s, "Change Password");
			s.close();
		}, "Change Password", p -> {
			find(p, Text.class, 0).setText("NewPass99");
			find(p, Text.class, 1).setText("NewPass99");
			click(p, "OK");
		});
		User bob = new User();
		bob.setLoginName("bob");
		bob.setPassword("NewPass99");
		assertTrue(UserUtils.checkUserLogin(bob));
		// Puts back bob's stored password as the MD5 hash of USER_PWD, since other tests log in as
		// bob with it.
		sql("update user set password='" + UserUtils.getMD5Code(USER_PWD) + "' where loginName='bob'");
	}

	@Test
	void userGroupsAddsGroup() {
		driveUi(() -> run(new UserGroupHandler()), "User Group Management", s -> {
			assertTrue(column(s, 1).contains("Default"));
			click(s, "Add");
			assertTrue(column(s, 1).contains("Chemists"), "table reloaded after add");
			s.close();
		}, "Add Group", a -> {
			find(a, Text.class, 0).setText("Chemists");
			click(a, "OK");
		});
		assertTrue(UserUtils.checkGroupExist("Chemists"));
	}

	@Test
	void addGroupRefusesPastedSpecialCharacters() {
		// One-slot arrays carry values out of the lambdas, which may only capture effectively
		// final locals.
		String[] seen = new String[1];
		driveUi(() -> run(new UserGroupHandler()), "User Group Management", s -> {
			click(s, "Add");
			s.close();
		}, "Add Group", a -> {
			find(a, Text.class, 0).setText("Lab/1");
			seen[0] = find(a, Text.class, 0).getText();
			a.close();
		});
		// Setting text that holds '/' left the field empty, so the whole paste was refused.
		assertEquals("", seen[0]);
	}

	@Test
	void addUserRefusesPastedSpecialCharactersAndKeepsAdministratorDataDir() {
		String[] seen = new String[2];
		driveUi(() -> run(new ShowUserViewHandler()), "User Management", s -> {
			click(s, "Add");
			s.close();
		}, "Add User", a -> {
			find(a, Text.class, 1).setText("bo/b");
			seen[0] = find(a, Text.class, 1).getText();
			find(a, Text.class, 1).setText("dave");
			// SWT's setSelection fires no selection event, so each click follows it to run the
			// radio button's listener.
			button(a, "Administrator").setSelection(true);
			click(a, "Administrator");
			button(a, "General").setSelection(true);
			click(a, "General");
			// Field 4 holds the data directory; after choosing Administrator and then General it
			// must be back at the Default group folder.
			seen[1] = find(a, Text.class, 4).getText();
			a.close();
		});
		assertEquals("", seen[0], "pasted special character refused");
		assertEquals(com.solrotra.nmr.common.util.Utils.getDefaultDataPath() + "/Default", seen[1]);
	}

	@Test
	void addUserWithDataPrivacyBesideAnotherUsersFolder() {
		String group = com.solrotra.nmr.common.util.Utils.getDefaultDataPath() + "/Default";
		// bob's folder becomes .../Default/bob, so the new user bo would get .../Default/bo, a
		// string prefix of it but a different folder.
		sql("update user set dataDir='" + group + "/bob' where loginName='bob'");
		boolean[] refused = new boolean[1];
		try {
			driveUi(() -> run(new ShowUserViewHandler()), "User Management", s -> {
				click(s, "Add");
				s.close();
			}, "Add User", a -> {
				find(a, Text.class, 0).setText("Bo");
				find(a, Text.class, 1).setText("bo");
				find(a, Text.class, 2).setText(USER_PWD);
				find(a, Text.class, 3).setText(USER_PWD);
				button(a, "General").setSelection(true);
				click(a, "General");
				try {
					click(a, "Edit...");
					// The timer runs on the UI thread two seconds later, while OK may hold a modal
					// dialog open; it records and closes any Error shell so that the click can
					// return.
					a.getDisplay().timerExec(2000, () -> {
						for (Shell m : a.getDisplay().getShells()) {
							if (!a.isDisposed() && "Error".equals(m.getText())) {
								refused[0] = true;
								m.close();
							}
						}
					});
					click(a, "OK");
				} finally {
					// Closes the dialog if OK left it open.
					if (!a.isDisposed()) {
						a.close();
					}
				}
			}, "OS Permissions", o -> {
				button(o, "Data privacy of the OS account").setSelection(true);
				click(o, "Data privacy of the OS account");
				click(o, "OK");
			});
			// admin's folder is the group folder above; bob's folder only shares the name's start
			assertFalse(refused[0], "refused as in use");
			assertEquals(1, db.<User>selectList("select * from user where loginName='bo'", User.class.getName(), "Global").size());
		} finally {
			sql("delete from user where loginName='bo'");
			sql("update user set dataDir='" + group + "' where loginName='bob'");
		}
	}

	@Test
	void rolesListsRolesWithPermissionNames() {
		driveUi(() -> run(new RoleManagementViewHandler()), "Role Management", s -> {
			List<String> names = column(s, 1);
			assertTrue(names.containsAll(Arrays.asList("Administrator", "General")));
			// Column 3 lists a role's permission names, and the row is found by its name in column
			// 1.
			String generalPermis = column(s, 3).get(names.indexOf("General"));
			assertTrue(generalPermis.contains("Tuning Control"), generalPermis);
			s.close();
		});
	}

	@Test
	void editPermissionsShowsEveryPermissionInItsGroup() {
		List<String> top = new ArrayList<>(), instrument = new ArrayList<>(), tuning = new ArrayList<>();
		int[] leaves = { 0 };
		driveUi(() -> run(new RoleManagementViewHandler()), "Role Management", s -> {
			find(s, Table.class, 0).setSelection(column(s, 1).indexOf("General"));
			click(s, "Edit");
			s.close();
		}, "Edit Role", e -> {
			click(e, "Edit");
			e.close();
		}, "Select Permissions", p -> {
			TreeItem root = find(p, Tree.class, 0).getItem(0);
			assertEquals("Permissions", root.getText());
			for (TreeItem group : root.getItems()) {
				top.add(group.getText());
				// Every leaf under each top group is counted, to compare with the number of
				// permissions.
				leaves[0] += leaves(group);
			}
			for (TreeItem it : root.getItem(0).getItems()) {
				instrument.add(it.getText());
			}
			for (TreeItem it : root.getItem(0).getItem(0).getItems()) {
				// A "+" marks a checked item, so the list shows which tuning permissions General
				// holds.
				tuning.add(it.getText() + (it.getChecked() ? "+" : ""));
			}
			p.close();
		});
		assertEquals(List.of("Instrument Control", "Data Process", "Data Analysis", "Tools", "Advance", "User and Role",
				"Others"), top);
		assertEquals(List.of("Tuning", "Lock", "Shimming", "Temperature", "Spin", "He/N2", "Acquiring"), instrument);
		// General holds permissions 1 and 2
		assertEquals(List.of("Tuning Control+", "Tuning Settings+", "Tuning Calibration"), tuning);
		// Each permission must appear exactly once as a leaf.
		assertEquals(UserUtils.getAllPermissions().size(), leaves[0]);
	}

	@Test
	void deletingARoleThatUsersHoldKeepsIt() {
		driveUi(() -> run(new RoleManagementViewHandler()), "Role Management", s -> {
			find(s, Table.class, 0).setSelection(column(s, 1).indexOf("General"));
			click(s, "Delete");
			s.close();
		}, "Question", q -> click(q, "Yes"), "Warning", w -> w.close());
		assertTrue(UserUtils.checkRole("General"), "bob still holds General");
	}

	/**
	 * Counts the items that have no children: a group holding three leaves plus a subgroup with
	 * two leaves gives 5.
	 */
	private static int leaves(TreeItem item) {
		int n = item.getItemCount() == 0 ? 1 : 0;
		for (TreeItem child : item.getItems()) {
			n += leaves(child);
		}
		return n;
	}

	@Test
	void permissionsListShowsAllPermissions() {
		driveUi(() -> run(new PermissionsManagementViewHandler()), "Permissions Management", s -> {
			// Column 1 is the permission id, so the table must list the ids in the same order.
			assertEquals(UserUtils.getAllPermissions(), column(s, 1));
			s.close();
		});
	}

	@Test
	void userSecuritySavesPolicy() {
		driveUi(() -> run(new UserSecurityHandler()), "User Security", s -> {
			// Text 3 of the security dialog is the minimum password length, which starts at 6.
			Text minLen = find(s, Text.class, 3);
			assertEquals("6", minLen.getText());
			minLen.setText("9");
			click(s, "OK");
		});
		UserSecurity sec = UserUtils.getUserSecurities();
		assertEquals("9", sec.getPwdMinLen());
		// Sets the policy back to 6 for the other tests.
		sql("update usersecurity set pwdMinLen='6'");
	}

	@Test
	void lockUiUnlocksOnlyWithThePassword() {
		boolean[] lockedWhileOpen = new boolean[1];
		driveUi(() -> run(new LockUIHandler()), "Lock Software", s -> {
			lockedWhileOpen[0] = NmrGlobal.getInstance().isUILocked();
			find(s, Text.class, 0).setText("wrong");
			click(s, "OK");
			assertFalse(s.isDisposed(), "a wrong password keeps the lock");
			find(s, Text.class, 0).setText(ADMIN_PWD);
			click(s, "OK");
		}, "Warning", w -> w.close());
		// The lock flag, read while the dialog was open, must have been set, and after the right
		// password it must be clear.
		assertTrue(lockedWhileOpen[0]);
		assertFalse(NmrGlobal.getInstance().isUILocked());
	}

	@Test
	void userWithoutPermissionGetsWarningAndNoDialog() {
		// As bob the handler opens only a Warning, with no user table in it.
		loginAs("bob", USER_PWD);
		driveUi(() -> run(new ShowUserViewHandler()), "Warning", w -> {
			assertNull(find(w, Table.class, 0));
			w.close();
		});
	}
}
