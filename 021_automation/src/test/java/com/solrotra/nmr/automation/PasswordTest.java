/*
 * GUI tests, skipped without a display, that drive the password-change and login dialogs for the
 * admin user from TestEnv and then read the stored user back to check the result.
 */
package com.solrotra.nmr.automation;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.automation.configmanager.UserManager;
import com.solrotra.nmr.automation.dialog.LoginDialog;
import com.solrotra.nmr.automation.dialog.ModifyPasswordDialog;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.automation.util.AutomationUtil;
import com.solrotra.nmr.database.H2.bean.automation.User;

import java.util.Map;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Change of the automation password by the logged-in automation user. */
class PasswordTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestEnv.init();
	}

	@Test
	void passwordIsChanged() {
		assumeTrue(TestEnv.hasDisplay(), "needs DISPLAY");
		// The password change applies to the user set here as the local username.
		UserManager.getInstance().setLocalUsername("admin");
		String old = AutomationUtil.getUserByName("admin").getPassword();
		ModifyPasswordDialog dialog = new ModifyPasswordDialog(null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		// The first text field takes the current password, the second the new one.
		TestEnv.find(dialog.getShell(), Text.class, 0).setText(old);
		TestEnv.find(dialog.getShell(), Text.class, 1).setText("Auto2026");
		TestEnv.click(dialog.getShell(), "OK");
		assertEquals("Auto2026", AutomationUtil.getUserByName("admin").getPassword());
		// A null shell shows the dialog closed itself after OK succeeded.
		assertNull(dialog.getShell());
	}

	@Test
	void loginClearsEarlierPasswordErrors() {
		assumeTrue(TestEnv.hasDisplay(), "needs DISPLAY");
		User admin = AutomationUtil.getUserByName("admin");
		// Two failed attempts are stored first, so the final assertion shows a successful login
		// resets the count to "0".
		AutomationDBUtil.updateUserInfo(admin.getId(), Map.of("pwderrornum", "2"));
		LoginDialog dialog = new LoginDialog(null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		TestEnv.find(dialog.getShell(), Combo.class, 0).setText("admin");
		// The stored password is typed as is into the first text field.
		TestEnv.find(dialog.getShell(), Text.class, 0).setText(admin.getPassword());
		TestEnv.click(dialog.getShell(), "OK");
		assertNull(dialog.getShell());
		assertEquals("0", AutomationUtil.getUserByName("admin").getPwdErrorNum());
	}
}
