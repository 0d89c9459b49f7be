/*
 * GUI tests, each skipped without a display, for the queue's column chooser and two experiment
 * editor tab items. The column tests depend on UserManager login state and on AutomationConfig
 * reloading user settings; the tab-item tests build a throwaway shell and check that an ExpData
 * flag string or a typed value survives the widget's handling.
 */
package com.solrotra.nmr.automation;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.configmanager.UserManager;
import com.solrotra.nmr.automation.dialog.ColumnStatusDialog;
import com.solrotra.nmr.automation.dialog.DataProcessTableItem;
import com.solrotra.nmr.automation.dialog.InstCtrlTableItem;
import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.automation.util.AutomationUtil;
import com.solrotra.nmr.database.H2.bean.automation.User;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Queue table columns chosen in the columns dialog are kept for the automation user. */
class QueueDialogsTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestEnv.init();
	}

	@Test
	void hiddenColumnIsStoredForTheUser() {
		assumeTrue(TestEnv.hasDisplay(), "needs DISPLAY");
		User admin = AutomationUtil.getUserByName("admin");
		// Makes admin the logged-in user, whose id is then used to read the stored settings back.
		UserManager.getInstance().updateLoginInfo(admin, UserUtils.getUserGroupByGroupId(admin.getGroupId()), false);
		ColumnStatusDialog dialog = new ColumnStatusDialog(null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		// Button 14 in creation order is the Title column check box, as the next assertion
		// confirms.
		Button title = TestEnv.find(dialog.getShell(), Button.class, 14);
		assertEquals("Title", title.getText());
		title.setSelection(false);
		// setSelection fires no event by itself, so the selection listener is triggered by hand.
		title.notifyListeners(SWT.Selection, null);
		TestEnv.click(dialog.getShell(), "OK");

		// Reloads user settings before reading them, so the check sees the saved value rather than
		// the dialog's in-memory state.
		AutomationConfig.GetInstance().initUserConfig();
		assertFalse(AutomationConfig.GetInstance().getAutoUserConfigById(admin.getId()).getTableColumnStatus().get(14));
		// Column 13 stays shown, so only the unticked column changed.
		assertTrue(AutomationConfig.GetInstance().getAutoUserConfigById(admin.getId()).getTableColumnStatus().get(13));
	}

	@Test
	void columnsDialogOpensForAUserWithoutSettings() {
		assumeTrue(TestEnv.hasDisplay(), "needs DISPLAY");
		String userId = UserManager.getInstance().getLocalUserId();
		// An id with no stored settings; the finally block restores the real id for later tests.
		UserManager.getInstance().setLocalUserId("no-such-user");
		try {
			ColumnStatusDialog dialog = new ColumnStatusDialog(null);
			dialog.setBlockOnOpen(false);
			dialog.open();
			// With no settings the dialog shows defaults: column 14 ticked, column 18 unticked.
			assertTrue(TestEnv.find(dialog.getShell(), Button.class, 14).getSelection());
			assertFalse(TestEnv.find(dialog.getShell(), Button.class, 18).getSelection());
			dialog.close();
		} finally {
			UserManager.getInstance().setLocalUserId(userId);
		}
	}

	@Test
	void conversionFlagIsKeptOnSave() {
		assumeTrue(TestEnv.hasDisplay(), "needs DISPLAY");
		Shell shell = new Shell(Display.getDefault());
		ExpData data = new ExpData("admin");
		data.setDataProcFlags("ft;wdw;aph;abs;toVarian;");
		// updateExpData writes the tab's widget state back into data, and the extra conversion
		// flag must not be dropped.
		new DataProcessTableItem(new TabFolder(shell, SWT.NONE), data).updateExpData();
		assertEquals("ft;wdw;aph;abs;toVarian;", data.getDataProcFlags());
		shell.dispose();
	}

	@Test
	void loneMinusInTemperatureTargetIsTolerated() {
		assumeTrue(TestEnv.hasDisplay(), "needs DISPLAY");
		Shell shell = new Shell(Display.getDefault());
		ExpData data = new ExpData("admin");
		// Seven '|' separated fields; the first Text of the tab is the temperature target field.
		data.setInstCtrlFlags("true|false|25.0|300|40|false|false");
		new InstCtrlTableItem(new TabFolder(shell, SWT.NONE), data);
		Text target = TestEnv.find(shell, Text.class, 0);
		// A lone minus, as typed before the digits of a negative value, must not be rejected by
		// input checking.
		target.setText("-");
		assertEquals("-", target.getText());
		shell.dispose();
	}
}
