/*
 * Runs the edit-title and rename handlers through their dialogs on one .nmr file created for each
 * test. Each test registers a dialog answer before calling execute, because the handler blocks
 * while its dialog is open. The answer reads the dialog's private fields, types input and presses
 * a button, and the assertions check both what the dialog showed and the file on disk.
 */
package com.solrotra.nmr.navigator.ui.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.navigator.Env;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Edit title and rename from the explorer's menu, on .nmr files made here. */
class DataTitleAndRenameTest {

	@TempDir
	File root;

	File nmr;
	IFile file;

	@BeforeEach
	void data() throws Exception {
		Env.needDisplay();
		// Its resource has the workspace path /admin/exp/a.nmr.
		nmr = Env.nmr(new File(root, "exp/a.nmr"));
		file = Env.resource(root, nmr);
	}

	@Test
	void editTitleWritesTheEnteredTitleIntoTheNmrFile() throws Exception {
		List<String> shown = new ArrayList<>();
		Env.answer(dialog -> {
			Text text = Env.get(dialog, "text");
			shown.add(text.getText());
			// Leading and trailing spaces around an inner CRLF: the expected title loses only the
			// outer whitespace and keeps the line break.
			text.setText("  Glucose in D2O\r\n300 K  ");
			Env.press(dialog, IDialogConstants.OK_ID);
		});
		new EditWorkSpaceTitleHandler().execute(Env.event("com.solrotra.nmr.navigator.commands.EditTitle", Env.selection(file)));

		// The dialog opened with an empty field, since the new file has no title.
		assertEquals(List.of(""), shown);
		assertEquals("Glucose in D2O\r\n300 K", new WnmrIn().getAttribute(nmr, "", "title"), "written trimmed");
	}

	@Test
	void renameRefusesTheCurrentNameAndCharactersFileNamesCannotHold() throws Exception {
		List<String> errors = new ArrayList<>();
		List<Boolean> okEnabled = new ArrayList<>();
		Env.answer(dialog -> {
			Text text = Env.get(dialog, "text");
			Button ok = (Button) Env.call(dialog, "getButton", new Class<?>[] { int.class }, IDialogConstants.OK_ID);
			// Tried in order: the current stem, the full current name, a name with a colon, an
			// empty name, and a new name; only the last should enable OK.
			for (String name : new String[] { "a", "a.nmr", "b:c", "", "b" }) {
				text.setText(name);
				errors.add(Env.get(dialog, "errorMessage"));
				okEnabled.add(ok.isEnabled());
			}
			Env.press(dialog, IDialogConstants.CANCEL_ID);
		});
		new RenameHandler().execute(Env.event("com.solrotra.nmr.navigator.commands.Rename", Env.selection(file)));

		// The collected errors are the failure message, so a mismatch shows every message at once.
		assertEquals(List.of(false, false, false, false, true), okEnabled, String.valueOf(errors));
		assertEquals("The name 'a.nmr' already exists.", errors.get(0), "a data file's name always ends in .nmr");
		assertEquals("The input is not a valid name.", errors.get(2));
		assertEquals("The input is empty.", errors.get(3));
		assertNull(errors.get(4));
		assertTrue(nmr.exists());
		// Cancel leaves the original file in place and creates no renamed file.
		assertFalse(new File(nmr.getParentFile(), "b.nmr").exists(), "cancelled");
	}

	@Test
	void renameRefusesTheNameOfAnotherFileInTheFolder() throws Exception {
		// A second file in the same folder, so typing b clashes; the error names b.nmr, which
		// shows the typed name is checked with .nmr appended.
		Env.nmr(new File(nmr.getParentFile(), "b.nmr"));
		List<String> errors = new ArrayList<>();
		Env.answer(dialog -> {
			((Text) Env.get(dialog, "text")).setText("b");
			errors.add(Env.get(dialog, "errorMessage"));
			Env.press(dialog, IDialogConstants.CANCEL_ID);
		});
		new RenameHandler().execute(Env.event("com.solrotra.nmr.navigator.commands.Rename", Env.selection(file)));

		assertEquals(List.of("The name 'b.nmr' already exists."), errors);
	}
}
