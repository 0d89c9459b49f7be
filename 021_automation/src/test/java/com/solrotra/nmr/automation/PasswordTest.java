package com.solrotra.nmr.automation;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.automation.configmanager.UserManager;
import com.solrotra.nmr.automation.dialog.ModifyPasswordDialog;
import com.solrotra.nmr.automation.util.AutomationUtil;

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
		UserManager.getInstance().setLocalUsername("admin");
		String old = AutomationUtil.getUserByName("admin").getPassword();
		ModifyPasswordDialog dialog = new ModifyPasswordDialog(null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		TestEnv.find(dialog.getShell(), Text.class, 0).setText(old);
		TestEnv.find(dialog.getShell(), Text.class, 1).setText("Auto2026");
		TestEnv.click(dialog.getShell(), "OK");
		assertEquals("Auto2026", AutomationUtil.getUserByName("admin").getPassword());
		assertNull(dialog.getShell());
	}
}
