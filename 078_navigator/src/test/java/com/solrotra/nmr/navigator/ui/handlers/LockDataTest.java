/*
 * Exercises the lock, unlock and unlock-all handlers on a temporary project holding two .nmr
 * files, one of them in a subfolder. Each command runs through a handler's execute with an event
 * built by Env, and the test then reads the files' lock flags and audit logs through WnmrIn. Env's
 * static permission flag and list of asked permissions are shared between tests, so setup clears
 * the list and teardown restores the flag. The first test depends on order: it locks, unlocks one
 * file, then unlocks the rest through the dialog.
 */
package com.solrotra.nmr.navigator.ui.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.navigator.Env;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Lock data, unlock data and unlock all data, with the user's permissions (128 through 024). */
class LockDataTest {

	/**
	 * JUnit creates a fresh directory per test; Env.resource maps it to the user's project, so
	 * workspace paths start below it.
	 */
	@TempDir
	File root;

	File a;
	File b;
	TreeSelection folder;

	/**
	 * Runs before each test, so both .nmr files start unlocked and the permission list starts
	 * empty.
	 */
	@BeforeEach
	void data() throws Exception {
		Env.needDisplay();
		Env.services();
		// The audit entries below expect "by admin", so the logged-in name must be Env.USER before
		// any handler runs.
		NmrUser.username = Env.USER;
		File exp = new File(root, "exp");
		a = Env.nmr(new File(exp, "a.nmr"));
		b = Env.nmr(new File(exp, "sub/b.nmr"));
		// A plain text file beside the data, so the folder holds something that is not .nmr data.
		Files.writeString(new File(exp, "notes.txt").toPath(), "not data");
		folder = Env.selection(Env.resource(root, exp));
		// Cleared here because the list is static and would otherwise carry the previous test's
		// permission checks into the next assertions.
		Env.permissionsAsked.clear();
	}

	/**
	 * The second test turns permissions off; resetting here keeps later tests from running without
	 * permission.
	 */
	@AfterEach
	void permit() {
		Env.permitted = true;
	}

	private static boolean locked(File file) {
		return new WnmrIn().isFileLocked(file.getAbsolutePath());
	}

	/**
	 * Returns the whole log text of the file; assertions search it for the entry a handler wrote.
	 */
	private static String audit(File file) throws Exception {
		return new WnmrIn().readLog(file.getAbsolutePath(), "");
	}

	@Test
	void lockingAFolderLocksItsDataAndUnlockingTakesItBack() throws Exception {
		Env.Viewer viewer = Env.workbench(folder);
		// Selecting the folder, not the files, checks that locking walks down into exp/sub as
		// well.
		new LockDataHandler().execute(Env.event("com.solrotra.nmr.navigator.commands.LockData", folder));

		assertTrue(locked(a) && locked(b));
		assertTrue(audit(b).contains("Lock Data by admin"), audit(b));
		// One permission check per command run, not one per locked file.
		assertEquals(List.of("Lock / UnLock Data"), Env.permissionsAsked);
		assertEquals(1, viewer.refreshes);

		// A selection of a.nmr alone, so unlocking must leave b.nmr locked.
		TreeSelection one = Env.selection(Env.resource(root, a));
		Env.workbench(one);
		new UnlockDataHandler().execute(Env.event("com.solrotra.nmr.navigator.commands.UnlockData", one));
		assertFalse(locked(a));
		assertTrue(locked(b));
		assertTrue(audit(a).contains("Unlock Data by admin"), audit(a));

		// Unlock all: the dialog lists the locked data below the user's folder.
		NmrUser.wksRoot = root.getAbsolutePath();
		// The callback drives the unlock-all dialog: select all, then OK. Only b is still locked
		// at this point, so the selection holds b alone.
		Env.answer(dialog -> {
			Button all = Env.get(dialog, "selectAllButton");
			all.notifyListeners(SWT.Selection, null);
			Env.press(dialog, IDialogConstants.OK_ID);
			assertEquals(List.of(b), ((com.solrotra.nmr.navigator.ui.dialogs.UnLockAllDataDialog) dialog).getSelectedPaths());
		});
		// Passes no selection: unlock-all finds its files under NmrUser.wksRoot.
		new UnlockAllDataHandler().execute(Env.event("com.solrotra.nmr.navigator.commands.UnlockAllData", null));
		assertFalse(locked(b));
		// The names the seeded permissions table holds.
		assertEquals(List.of("Lock / UnLock Data", "Lock / UnLock Data", "UnLock All Data"), Env.permissionsAsked);
	}

	@Test
	void withoutThePermissionNothingIsLocked() throws Exception {
		// With the permission refused, the handler must still ask once and then leave both files
		// alone.
		Env.permitted = false;
		Env.workbench(folder);
		new LockDataHandler().execute(Env.event("com.solrotra.nmr.navigator.commands.LockData", folder));

		assertFalse(locked(a) || locked(b));
		assertEquals(List.of("Lock / UnLock Data"), Env.permissionsAsked);
	}
}
