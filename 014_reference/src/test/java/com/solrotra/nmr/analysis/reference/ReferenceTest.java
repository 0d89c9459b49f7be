/*
 * Checks the reference-calibration part through four separate tests. One test calls the
 * peak-snapping helper directly. One runs auto-calibration with no workspace. One builds a
 * ReferenceView without its constructor and fills its text fields by reflection before calling
 * okPressed. One matches the Zoom action's id in its source file against plugin.xml.
 */
package com.solrotra.nmr.analysis.reference;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.analysis.reference.algorithm.AutoCalibrateProcess;
import com.solrotra.nmr.analysis.reference.ui.ReferenceView;
import com.solrotra.nmr.analysis.reference.util.PeakUtilForReference;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import sun.misc.Unsafe;

class ReferenceTest {

	/** The 2D calibration tool snaps the cursor to the nearest picked peak, or keeps it when none. */
	@Test
	void nearestPeakSnapsCursor() {
		// The cursor is 20 from far but only √5 ≈ 2.24 from near, so near must win.
		PrecisionPoint cursor = new PrecisionPoint(10.0, 10.0);
		PrecisionPoint far = new PrecisionPoint(30.0, 10.0);
		PrecisionPoint near = new PrecisionPoint(12.0, 11.0);
		// assertSame checks that the helper returns the list element itself, not a copy with its
		// coordinates.
		assertSame(near, PeakUtilForReference.getNearestPeak(List.of(far, near), cursor));
		// With no peaks the result is the very cursor object passed in.
		assertSame(cursor, PeakUtilForReference.getNearestPeak(List.of(), cursor));
	}

	/** aref on no workspace fails before touching anything. */
	@Test
	void autoCalibrationWithoutWorkspaceFails() {
		assertFalse(new AutoCalibrateProcess().execute(null, null, true));
	}

	/** In a 2D editor, OK refused for the 2D entry leaves the old 1D shift, so the next OK calibrates 1D from it. */
	@Test
	void okRefusedFor2DEntryKeepsOld1DShift() throws Exception {
		// SWT Text widgets need a display, so without one the test is skipped rather than failed.
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		// allocateInstance creates the view without running any constructor, so only the fields
		// set below exist.
		Field f = Unsafe.class.getDeclaredField("theUnsafe");
		f.setAccessible(true);
		Unsafe unsafe = (Unsafe) f.get(null);
		ReferenceView view = (ReferenceView) unsafe.allocateInstance(ReferenceView.class);
		Field editor = AbstractProcessUI.class.getDeclaredField("editor");
		editor.setAccessible(true);
		// A bare DiagEditorPage2D as the editor puts the view in the 2D case that okPressed
		// checks.
		editor.set(view, unsafe.allocateInstance(DiagEditorPage2D.class));
		Shell shell = new Shell(Display.getDefault());
		try {
			// The 2D new offset is left empty, the entry OK refuses; 4.7900 is the old 1D shift
			// that must survive.
			String[][] texts = { { "oldOffsetTxt", "4.7900" }, { "newOffsetTxt", "5.0000" },
					{ "oldOffsetTxt2D", "77.1600" }, { "newOffsetTxt2D", "" } };
			for (String[] t : texts) {
				Field field = ReferenceView.class.getDeclaredField(t[0]);
				field.setAccessible(true);
				Text text = new Text(shell, SWT.BORDER);
				text.setText(t[1]);
				field.set(view, text);
			}
			Method ok = ReferenceView.class.getDeclaredMethod("okPressed");
			ok.setAccessible(true);
			ok.invoke(view);
			Field old = ReferenceView.class.getDeclaredField("oldOffsetTxt");
			old.setAccessible(true);
			// Had okPressed overwritten the old 1D field before refusing, this would no longer
			// read 4.7900.
			assertEquals("4.7900", ((Text) old.get(view)).getText());
		} finally {
			shell.dispose();
		}
	}

	/** Manual Reference Calibration's popup Zoom: its definition id is a declared command, so the popup menu finds it defined. */
	@Test
	void zoomActionsDefinitionIdIsADeclaredCommand() throws Exception {
		// The path is relative to the working directory, so the test must run from the module
		// root; the group captures the quoted id after actionID.
		Matcher id = Pattern.compile("actionID = \"([^\"]+)\"").matcher(Files.readString(Path.of("src/main/java/com/solrotra/nmr/analysis/reference/action/ZoomAction.java")));
		assertTrue(id.find());
		// The id must appear exactly as the first attribute of a command element in plugin.xml.
		assertTrue(Files.readString(Path.of("src/main/resources/plugin.xml")).contains("<command id=\"" + id.group(1) + "\""));
	}
}
