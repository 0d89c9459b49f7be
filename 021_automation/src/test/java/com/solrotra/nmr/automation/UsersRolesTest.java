package com.solrotra.nmr.automation;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.automation.configview.RoleManagerConfig;
import com.solrotra.nmr.automation.configview.UserManagerConfigTabItem;
import com.solrotra.nmr.automation.role.RoleManagementDialog;
import com.solrotra.nmr.automation.util.AutomationDBUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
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
		assertEquals("Administrator", roles.getItem(0).getText(2));
		dialog.close();
	}
}
