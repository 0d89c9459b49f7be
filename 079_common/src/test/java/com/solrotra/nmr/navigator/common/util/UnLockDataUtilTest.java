/*
 * Drives UnLockDataUtil.verifyFile on locked .nmr files against the user database that UserDbEnv
 * sets up. One test answers the Verify dialog through its widgets, first with a wrong password and
 * then with the right one, and checks that a fresh verification is then remembered. The other test
 * logs in as different users to show which locks each may release without the dialog. verifyFile
 * only returns once the dialog is answered. For that reason, drive schedules a poll on the display
 * timer before calling it, and the poll runs the checks on the open shell.
 */
package com.solrotra.nmr.navigator.common.util;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Unlocking a locked .nmr file: the Verify dialog checks the current user's password against 128's user database. */
class UnLockDataUtilTest {

	/** admin's password after the forced change at the first login (the seeded 'admin' is too short to pass it) */
	private static final String ADMIN_PWD = "Admin1";

	@TempDir
	File dir;

	/**
	 * This runs once for the class, because the database and the login are shared across the JVM,
	 * and every test is skipped when there is no X display. Storing the MD5 of ADMIN_PWD and
	 * clearing firstLoginUser has the same effect as completing the forced change.
	 */
	@BeforeAll
	static void setUp() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs DISPLAY");
		UserDbEnv.init();
		UserDbEnv.loginAs("admin", "admin");
		Map<String, String> changed = new HashMap<>();
		changed.put("password", UserUtils.getMD5Code(ADMIN_PWD));
		changed.put("firstLoginUser", "false");
		UserUtils.updateUserInfoes(UserUtils.getUser().getId(), changed);
	}

	/**
	 * Builds a locked file: an HDF5 file whose root carries the lock owner and the lock flag as
	 * attributes.
	 */
	private File lockedFile(String name, String lockUser) throws Exception {
		File f = new File(dir, name);
		WnmrOut out = new WnmrOut();
		out.createHDF5File(f, lockUser);
		out.writeAttr(f, "", "lockuser", lockUser); // a locked file takes no more writes
		out.writeAttr(f, "", "lock", "true");
		return f;
	}

	@Test
	void verifyDialogRefusesAWrongPasswordAndAcceptsTheUsersOwn() throws Exception {
		File f = lockedFile("a.nmr", "admin");
		VerifyTimer.setVerifyTime(0); // the last verification is long past

		// The result is held in a one-element array so that the lambda run by drive can store
		// verifyFile's answer.
		boolean[] result = new boolean[1];
		drive(() -> result[0] = UnLockDataUtil.verifyFile(f), shell -> {
			// Text 0 is the user-name field, filled in and read-only, and text 1 is the password
			// field, counted in the depth-first order that find uses.
			assertEquals("admin", text(shell, 0).getText());
			assertFalse(text(shell, 0).getEditable());
			text(shell, 1).setText("wrong");
			click(shell, "OK");
			assertFalse(shell.isDisposed(), "a wrong password keeps the dialog open");
			click(shell, "Cancel");
		});
		assertFalse(result[0]);

		// In the second round on the same file, the right password closes the dialog and
		// verifyFile returns true.
		drive(() -> result[0] = UnLockDataUtil.verifyFile(f), shell -> {
			text(shell, 1).setText(ADMIN_PWD);
			click(shell, "OK");
		});
		assertTrue(result[0]);
		// verified a moment ago: no dialog within the next five minutes
		assertTrue(UnLockDataUtil.verifyFile(f));
	}

	@Test
	void fileLockedByAnotherUserNeedsTheUnlockAllPermission() throws Exception {
		File f = lockedFile("b.nmr", "carol");
		String generalRole = UserUtils.getRoleByRoleName("General").getId();
		String group = UserUtils.getUserGroupByGroupName("Default").getId();
		UserUtils.createUser("Bob", "bob", "User1234", "", generalRole, "0", group, "Default");
		UserDbEnv.loginAs("bob", "User1234");
		VerifyTimer.setVerifyTime(System.currentTimeMillis()); // verified a moment ago: no dialog
		try {
			// The test expects a General-role user to be refused a lock held by someone else, even
			// though no dialog is due.
			assertFalse(UnLockDataUtil.verifyFile(f));
			assertTrue(UnLockDataUtil.verifyFile(lockedFile("c.nmr", "bob")), "bob's own lock");
			UserDbEnv.loginAs("admin", ADMIN_PWD); // administrators hold 'UnLock All Data'
			assertTrue(UnLockDataUtil.verifyFile(f));
			assertFalse(UnLockDataUtil.verifyFile(new File(dir, "missing.nmr")), "no lock attribute");
		} finally {
			// Restores the admin login so that later tests start from the same current user,
			// whatever failed above.
			UserDbEnv.loginAs("admin", ADMIN_PWD);
		}
	}

	/** Runs action on the UI thread and, once the Verify shell shows, the inspector on it. */
	private static void drive(Runnable action, Consumer<Shell> inspector) {
		// The poll is scheduled first, 100 ms ahead, and then action runs. The display's event
		// loop fires the poll while the action waits on the dialog. The poll looks for a visible
		// shell titled Verify for up to 20 seconds.
		Display display = Display.getDefault();
		long end = System.currentTimeMillis() + 20000;
		boolean[] seen = new boolean[1];
		Throwable[] failure = new Throwable[1];
		// A one-element array lets the lambda schedule itself again by reference.
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			for (Shell s : display.getShells()) {
				if (s.isVisible() && "Verify".equals(s.getText())) {
					seen[0] = true;
					// The inspector runs as its own event. Any throwable is kept and the shell
					// closed, so that verifyFile returns and the failure surfaces after action
					// ends.
					display.asyncExec(() -> {
						try {
							inspector.accept(s);
						} catch (Throwable t) {
							failure[0] = t;
							s.close();
						}
					});
					return;
				}
			}
			if (System.currentTimeMillis() < end) {
				display.timerExec(100, poll[0]);
			}
		};
		display.timerExec(100, poll[0]);
		action.run();
		// Assertion errors are rethrown unchanged so that JUnit shows the inspector's own message,
		// and any other throwable fails assertNull.
		if (failure[0] instanceof AssertionError) {
			throw (AssertionError) failure[0];
		}
		assertNull(failure[0]);
		// Catches the case where the action returns without ever showing the dialog, which would
		// leave the inspector's checks unrun.
		assertTrue(seen[0], "the Verify dialog opened");
	}

	private static Text text(Composite c, int index) {
		return find(c, Text.class, new int[] { index });
	}

	private static void click(Composite c, String label) {
		for (Button b : all(c, Button.class)) {
			// SWT marks mnemonics with '&' in button text, so 'OK' also matches '&OK'.
			if (label.equals(b.getText().replace("&", ""))) {
				// Sends the Selection event directly, the way a click would, without needing the
				// OS to deliver input.
				b.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		fail("no button " + label);
	}

	/**
	 * Collects matches depth-first, putting each control before its own children, and this order
	 * fixes the indexes that text() uses.
	 */
	private static <T extends Control> java.util.List<T> all(Composite c, Class<T> type) {
		java.util.List<T> list = new java.util.ArrayList<>();
		for (Control ch : c.getChildren()) {
			if (type.isInstance(ch)) {
				list.add(type.cast(ch));
			}
			if (ch instanceof Composite) {
				list.addAll(all((Composite) ch, type));
			}
		}
		return list;
	}

	/**
	 * n is a one-element counter decremented across the whole walk. The control reached when it
	 * hits zero is returned, or null when there are no more than index controls.
	 */
	private static <T extends Control> T find(Composite c, Class<T> type, int[] n) {
		for (T t : all(c, type)) {
			if (n[0]-- == 0) {
				return t;
			}
		}
		return null;
	}
}
