/*
 * Drives the password handler on one .nmr file in three steps: a non-ASCII password is refused
 * with a message, an ASCII one is stored, and giving the old one through the modify dialog erases
 * it. run answers whichever dialog the handler opens, then executes the handler; hasPassword and
 * Util.verifyPassword read back what was stored. A second test checks that a wrong old password
 * shows a message and leaves the dialog open.
 */
package com.solrotra.nmr.navigator.ui.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.common.ui.util.Util;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.navigator.Env;
import com.solrotra.nmr.navigator.ui.dialogs.ModifyPasswordDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Set, refuse and erase the password of a .nmr file from the explorer's menu. */
class ModifyPasswordHandlerTest {

	@TempDir
	File root;

	File nmr;
	TreeSelection selection;

	/**
	 * Each test gets a new file with no password.
	 */
	@BeforeEach
	void data() throws Exception {
		Env.needDisplay();
		nmr = Env.nmr(new File(root, "exp/a.nmr"));
		selection = Env.selection(Env.resource(root, nmr));
	}

	/** Answers the password dialog; with a Chinese password the handler then shows a message. */
	private void run(String old, String password, List<String> dialogs) throws Exception {
		// The answer is set up before execute so it is ready when the handler opens its dialog;
		// each dialog's class name is recorded in order.
		Env.answer(dialog -> {
			dialogs.add(dialog.getClass().getSimpleName());
			// A non-null old password means the file already has one and the modify dialog shows
			// passwordText; otherwise both new fields get the same text so the confirmation
			// matches.
			if (old != null) {
				((Text) Env.get(dialog, "passwordText")).setText(old);
			} else {
				((Text) Env.get(dialog, "newPasswordText")).setText(password);
				((Text) Env.get(dialog, "confirmPasswordText")).setText(password);
			}
			// Byte and char counts differ when the default charset needs more than one byte per
			// character, as for Chinese text in UTF-8; "Abc123" has 6 of each, so no message is
			// expected for it.
			if (password != null && password.getBytes().length != password.length()) {
				// Registered before OK is pressed, so the message the handler shows after OK is
				// closed at once.
				Env.answer(message -> {
					dialogs.add(message.getClass().getSimpleName());
					message.close();
				});
			}
			Env.press(dialog, IDialogConstants.OK_ID);
		});
		new ModifyPasswordHandler().execute(Env.event("com.solrotra.nmr.navigator.commands.ModifyPassword", selection));
	}

	/**
	 * A missing or empty stored attribute both count as no password.
	 */
	private boolean hasPassword() {
		String stored = new WnmrIn().getAttribute(nmr, "", "password");
		return stored != null && !stored.isEmpty();
	}

	@Test
	void setsAPasswordRefusesChineseAndErasesWithTheOldOne() throws Exception {
		List<String> dialogs = new ArrayList<>();
		// The password dialog is recorded first and the refusal message second, hence index 1.
		run(null, "密码12", dialogs);
		assertFalse(hasPassword(), "a password must be plain ASCII");
		assertEquals("MessageDialog", dialogs.get(1));

		dialogs.clear();
		run(null, "Abc123", dialogs);
		assertTrue(hasPassword());
		// Checks that verifyPassword is case-sensitive: only the exact text passes.
		assertTrue(Util.verifyPassword(nmr, "Abc123"));
		assertFalse(Util.verifyPassword(nmr, "abc123"));

		// A file with a password gets the modify dialog; its first choice erases the password.
		dialogs.clear();
		// Passing the old password selects the modify dialog path; dialogs index 0 confirms which
		// dialog came up.
		run("Abc123", null, dialogs);
		assertEquals(ModifyPasswordDialog.class.getSimpleName(), dialogs.get(0));
		assertFalse(hasPassword());
	}

	@Test
	void aWrongOldPasswordKeepsTheDialogOpen() throws Exception {
		// Gives the file a password first, so the handler opens the modify dialog.
		run(null, "Abc123", new ArrayList<>());
		List<String> dialogs = new ArrayList<>();
		Env.answer(dialog -> {
			((Text) Env.get(dialog, "passwordText")).setText("wrong");
			// Answers the message that OK raises over this dialog.
			Env.answer(dialog, message -> {
				dialogs.add(message.getClass().getSimpleName());
				message.close();
			});
			Env.press(dialog, IDialogConstants.OK_ID);
			// A null shell means the dialog has closed; after a wrong password it must still be
			// open.
			dialogs.add(dialog.getShell() == null ? "closed" : "open");
			// Cancel closes the dialog so execute can return.
			Env.press(dialog, IDialogConstants.CANCEL_ID);
		});
		new ModifyPasswordHandler().execute(Env.event("com.solrotra.nmr.navigator.commands.ModifyPassword", selection));

		assertEquals(List.of("MessageDialog", "open"), dialogs);
		// The stored password is unchanged after the failed attempt.
		assertTrue(Util.verifyPassword(nmr, "Abc123"));
	}
}
