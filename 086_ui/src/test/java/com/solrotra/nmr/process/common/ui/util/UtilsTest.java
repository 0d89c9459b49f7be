/*
 * accepts builds a real Text in a new shell for each call, prepares a VerifyEvent that inserts
 * text at the end of the field, runs the listener on it, and returns its doit. The test then
 * checks the VerifyListenerUtils factories and two ColorUtils helpers.
 */
package com.solrotra.nmr.process.common.ui.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/** Verify listeners on a real Text and the colour helpers (needs DISPLAY). */
class UtilsTest {

	/** doit for typing {@code typed} at the end of a field that holds {@code before}. */
	private static boolean accepts(VerifyListener listener, String before, String typed) {
		Shell shell = new Shell();
		try {
			Text text = new Text(shell, SWT.BORDER);
			text.setText(before);
			Event event = new Event();
			event.widget = text;
			event.text = typed;
			// start and end both equal the old length, so the edit is an insertion at the end; for
			// example "-12" followed by "." reads "-12.".
			event.start = event.end = before.length();
			event.doit = true;
			VerifyEvent verify = new VerifyEvent(event);
			listener.verifyText(verify);
			return verify.doit;
		} finally {
			shell.dispose();
		}
	}

	@Test
	void verifyListenersCheckTheTextAsItWouldReadAfterTheEdit() {
		VerifyListener floats = VerifyListenerUtils.getFloatVerifyListener();
		assertEquals(true, accepts(floats, "-12", "."));
		assertEquals(false, accepts(floats, "1", "-"));
		// "0" followed by "5" would read "05", which the positive-int listener refuses.
		assertEquals(false, accepts(VerifyListenerUtils.getPositiveIntVerifyListener(), "0", "5"));
		assertEquals(true, accepts(VerifyListenerUtils.getPositiveFloatVerifyListener(), "3", "."));
		assertEquals(false, accepts(VerifyListenerUtils.getPositiveFloatVerifyListener(), "-", "3"));
		assertEquals(false, accepts(VerifyListenerUtils.getNegtiveFloatVerifyListener(), "", "x"));
		assertEquals(false, accepts(VerifyListenerUtils.getNameVerifyListener(), "", "1a"));
	}

	@Test
	void colorsConvertFromHexAndCycleThroughTheTen() {
		// The low three bytes 0x3C, 0xB4 and 0x4B are 60, 180 and 75; the top byte does not appear
		// in the RGB.
		assertEquals(new RGB(60, 180, 75), ColorUtils.ConvertColor(0xFF3CB44B).getRGB());
		// Index 12 must return the same Color object as displayColors[2].
		assertSame(ColorUtils.displayColors[2], ColorUtils.getColor(12));
	}
}
