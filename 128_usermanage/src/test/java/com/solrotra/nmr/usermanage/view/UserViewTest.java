/*
 * Tests the user list view and its edit dialog against a test database, logged in as admin. setUp
 * initialises the shared test environment once and skips the whole class when there is no display.
 * Most tests build the view into a new shell and dispose of it in finally. Dialog tests pass
 * driveUi an action followed by pairs of window title and handler. Results are read either from
 * the widgets or back from the User table.
 */
package com.solrotra.nmr.usermanage.view;

import static com.solrotra.nmr.usermanage.TestEnv.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.database.H2.bean.login.User;
import com.solrotra.nmr.usermanage.TestEnv;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The user list view's part control, built into a shell as the workbench would. */
class UserViewTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestEnv.init();
		// This assumption sits in a BeforeAll method, so with no display every test of the class
		// is reported as skipped rather than failed.
		assumeTrue(hasDisplay(), "needs DISPLAY");
	}

	@Test
	void viewBuildsTableAndButtonsForNonGuest() {
		loginAs("admin", ADMIN_PWD);
		Shell shell = new Shell(Display.getDefault());
		try {
			new UserView().createPartControl(shell);
			Table table = find(shell, Table.class, 0);
			assertNotNull(table);
			assertEquals(2, table.getColumnCount());
			assertTrue(button(shell, "Add").getVisible());
			assertTrue(button(shell, "Delete").getVisible());
		} finally {
			shell.dispose();
		}
	}

	@Test
	void editOpensTheSelectedUsersDialog() {
		loginAs("admin", ADMIN_PWD);
		Shell shell = new Shell(Display.getDefault());
		// A one-element array lets the dialog lambda hand back the combo text, since a captured
		// local must be effectively final.
		String[] group = new String[1];
		try {
			new UserView().createPartControl(shell);
			Table table = find(shell, Table.class, 0);
			// Selects the row whose second column reads "bob"; if several rows match, the last one
			// stays selected.
			for (int i = 0; i < table.getItemCount(); i++) {
				if (table.getItem(i).getText(1).equals("bob")) {
					table.setSelection(i);
				}
			}
			driveUi(() -> click(shell, "Edit"), "Edit User", e -> {
				group[0] = find(e, Combo.class, 0).getText();
				e.close();
			});
			assertEquals("Default", group[0]);
		} finally {
			shell.dispose();
		}
	}

	@Test
	void editedOsAccountIsStored() {
		loginAs("admin", ADMIN_PWD);
		// Clears bob's OS account first, so the value checked at the end can only come from this
		// dialog.
		sql("update user set osAccount='' where loginName='bob'");
		String bobRow = "select * from user where loginName='bob'";
		User bob = db.selectOne(bobRow, User.class.getName(), "Global");
		String[] picked = new String[1];
		driveUi(() -> {
			EditUserDialog dialog = new EditUserDialog(null, bob);
			dialog.setGroupName("Default");
			dialog.open();
		}, "Edit User", e -> {
			click(e, "Edit");
			click(e, "OK");
		}, "OS Permissions", o -> {
			Combo account = find(o, Combo.class, 0);
			account.select(0);
			picked[0] = account.getText();
			click(o, "OK");
		});
		// An empty first combo entry means there was no account to choose, so the test is skipped
		// instead of comparing empty strings.
		assumeTrue(!picked[0].isEmpty(), "no OS account to pick");
		// Reads bob's row again, because the bob object loaded earlier does not show what the
		// dialog stored.
		assertEquals(picked[0], db.<User>selectOne(bobRow, User.class.getName(), "Global").getOsAccount());
	}

	@Test
	void viewListsEveryUserOfAGroup() {
		loginAs("admin", ADMIN_PWD);
		Shell shell = new Shell(Display.getDefault());
		try {
			new UserView().createPartControl(shell);
			int users = db.<User>selectList("select * from User", User.class.getName(), "Global").size();
			assertTrue(users >= 2, "admin and bob share the Default group");
			assertEquals(users, find(shell, Table.class, 0).getItemCount());
		} finally {
			shell.dispose();
		}
	}
}
