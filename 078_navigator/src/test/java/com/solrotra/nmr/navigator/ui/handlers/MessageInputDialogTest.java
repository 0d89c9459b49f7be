/*
 * Checks that the handlers' text input dialog shows exactly one button, OK, enabled only while its
 * validator accepts the text. The dialog is opened for real; the callback given to Env.answer
 * types into it, records the button state for a blank and a non-blank input, then presses OK so
 * that open returns.
 */
package com.solrotra.nmr.navigator.ui.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solrotra.nmr.navigator.Env;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/** The input dialog with an OK button only: its one button follows the validator. */
class MessageInputDialogTest {

	@Test
	void onlyAnOkButtonEnabledWhileTheInputIsValid() {
		Env.needDisplay();
		// MessageInputDialog is an inner class of AbstractNavigatorHandler, so it is created
		// through a handler instance; the validator returns "Empty" for blank text and null,
		// meaning valid, otherwise.
		AbstractNavigatorHandler.MessageInputDialog dialog = new VerifyFileHandler().new MessageInputDialog(null,
				"Comment", "Enter a comment:", "", text -> text.isBlank() ? "Empty" : null);
		List<String> seen = new ArrayList<>();
		Env.answer(window -> {
			// getButtonBar is called through Env.call by name, reading the bar holding the
			// dialog's buttons.
			Composite bar = (Composite) Env.call(window, "getButtonBar", new Class<?>[0]);
			// reduce throws if a second button exists and orElseThrow fails if there is none, so
			// this passes only with exactly one button.
			Button ok = (Button) Arrays.stream(bar.getChildren()).filter(c -> c instanceof Button).reduce((a, b) -> {
				throw new AssertionError("more than one button");
			}).orElseThrow();
			// " " is blank, so OK must go disabled; "Shimmed again" is not, so OK must come back
			// enabled.
			for (String input : new String[] { " ", "Shimmed again" }) {
				((Text) Env.get(window, "text")).setText(input);
				seen.add(ok.getText().trim() + " " + ok.isEnabled());
			}
			Env.press(window, IDialogConstants.OK_ID);
		});

		// open blocks until the callback presses OK, then returns Window.OK.
		assertEquals(Window.OK, dialog.open());
		assertEquals(List.of("OK false", "OK true"), seen);
		// The value typed last is kept after the dialog has closed.
		assertEquals("Shimmed again", dialog.getValue());
	}
}
