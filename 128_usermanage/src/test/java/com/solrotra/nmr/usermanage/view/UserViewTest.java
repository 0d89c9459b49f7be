package com.solrotra.nmr.usermanage.view;

import static com.solrotra.nmr.usermanage.TestEnv.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.database.H2.bean.login.User;
import com.solrotra.nmr.usermanage.TestEnv;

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
