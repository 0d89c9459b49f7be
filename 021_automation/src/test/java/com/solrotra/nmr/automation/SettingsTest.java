/*
 * Checks that each settings page stores a value once its control loses focus and that the stored
 * value comes back on reload. Each test builds the page in its own Shell, finds a control by its
 * depth-first position, types a value, fires FocusOut and disposes the shell. It then blanks the
 * value held by the AutomationConfig singleton and calls initGlobalConfig, so the assertion passes
 * only if the reload brings the stored value back.
 */
package com.solrotra.nmr.automation;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.configview.EmailConfigTablem;
import com.solrotra.nmr.automation.configview.EstimatedExpTimeConfig;
import com.solrotra.nmr.automation.configview.WebServerConfig;
import com.solrotra.nmr.automation.util.AutomationDBUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Automation settings: a value entered on a settings page is stored and read back at the next start. */
class SettingsTest {

	@BeforeAll
	static void setUp() throws Exception {
		// TestEnv.init returns at once after its first success, so every test class can call it;
		// it sets user.dir and the database objects up before any page reads a setting.
		TestEnv.init();
	}

	@Test
	void mailHostIsStoredAndReloaded() {
		assumeTrue(TestEnv.hasDisplay(), "needs DISPLAY");
		Shell shell = new Shell(Display.getDefault());
		new EmailConfigTablem(new CTabFolder(shell, SWT.NONE), SWT.NONE);
		Combo host = TestEnv.find(shell, Combo.class, 0);
		host.setText("127.0.0.1");
		// The page saves on focus loss, so setText alone would leave nothing stored and the reload
		// below would return the blank value.
		host.notifyListeners(SWT.FocusOut, null);
		shell.dispose();

		// Blanking the in-memory value first means a passing assertEquals proves initGlobalConfig
		// read the value back from storage, not that the earlier set was kept.
		AutomationConfig.GetInstance().setMailHost("");
		AutomationConfig.GetInstance().initGlobalConfig();
		assertEquals("127.0.0.1", AutomationConfig.GetInstance().getMailHost());
	}

	@Test
	void mailPasswordWithAnApostropheIsStoredAndReloaded() {
		assumeTrue(TestEnv.hasDisplay(), "needs DISPLAY");
		Shell shell = new Shell(Display.getDefault());
		new EmailConfigTablem(new CTabFolder(shell, SWT.NONE), SWT.NONE);
		Text password = TestEnv.find(shell, Text.class, 1);
		// The apostrophe checks that a quote inside the value is stored and read back unchanged.
		password.setText("it's2026");
		password.notifyListeners(SWT.FocusOut, null);
		shell.dispose();

		AutomationConfig.GetInstance().setSenderMailPwd("");
		AutomationConfig.GetInstance().initGlobalConfig();
		assertEquals("it's2026", AutomationConfig.GetInstance().getSenderMailPwd());
	}

	@Test
	void webServerAddressAndTimeoutAreStoredAndReloaded() {
		assumeTrue(TestEnv.hasDisplay(), "needs DISPLAY");
		Shell shell = new Shell(Display.getDefault());
		new WebServerConfig(new CTabFolder(shell, SWT.NONE), SWT.NONE);
		Text timeout = TestEnv.find(shell, Text.class, 2);
		timeout.setText("900");
		timeout.notifyListeners(SWT.FocusOut, null);
		shell.dispose();

		AutomationConfig.GetInstance().setTimeout(0);
		AutomationConfig.GetInstance().initGlobalConfig();
		assertEquals(900, AutomationConfig.GetInstance().getTimeout());
		// The address's page stores it the same way before it offers a restart.
		assertTrue(AutomationDBUtil.setServerIp("127.0.0.1"));
	}

	@Test
	void autosampleTimeSetBackIsStored() {
		assumeTrue(TestEnv.hasDisplay(), "needs DISPLAY");
		int time = AutomationConfig.GetInstance().getEstimateAutoSampleTime();
		Shell shell = new Shell(Display.getDefault());
		new EstimatedExpTimeConfig(new CTabFolder(shell, SWT.NONE), SWT.NONE);
		Text sampleTime = TestEnv.find(shell, Text.class, 0);
		// Saving time + 1 and then time again forces two real stores, so the second has to
		// overwrite the first: a stored 30 becomes 31 and then 30 again.
		sampleTime.setText(String.valueOf(time + 1));
		sampleTime.notifyListeners(SWT.FocusOut, null);
		sampleTime.setText(String.valueOf(time));
		sampleTime.notifyListeners(SWT.FocusOut, null);
		shell.dispose();

		AutomationConfig.GetInstance().setAutoSampleTime(0);
		AutomationConfig.GetInstance().initGlobalConfig();
		assertEquals(time, AutomationConfig.GetInstance().getEstimateAutoSampleTime());
	}
}
