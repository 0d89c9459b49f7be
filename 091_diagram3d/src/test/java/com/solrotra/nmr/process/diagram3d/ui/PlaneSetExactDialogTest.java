/*
 * Drives the dialog that picks the shown slice of a 3D spectrum, by index or by ppm. Each test
 * builds an active 3D workspace with ShowUtilTest.workSpace3D, using block counts that match si,
 * si1 and si2, and shows plane F3-F1-1. It then creates the dialog on a new shell and finds the
 * dialog's fields and buttons by walking the widget tree. Apply is sent as button id 0. The ppm
 * switch is driven by setting a button's selection and firing a Selection event. Each test is
 * skipped when there is no X display, and it closes the dialog and disposes the parent in finally.
 */
package com.solrotra.nmr.process.diagram3d.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterDouble;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.process.diagram3d.helper.ShowUtilTest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The "set plane exactly" dialog on a 3D spectrum of 8 x 5 x 3 points (si, si1, si2). */
class PlaneSetExactDialogTest {

	@TempDir
	File dir;

	/**
	 * Depth-first and pre-order: a composite comes before its children, and children keep
	 * getChildren order. The list indices the tests use therefore follow the dialog's creation
	 * order.
	 */
	private static void collect(Control c, List<Control> out) {
		out.add(c);
		if (c instanceof Composite) {
			for (Control child : ((Composite) c).getChildren()) {
				collect(child, out);
			}
		}
	}

	/**
	 * Keeps the walk's order and filters only by runtime type, so get(1) is the second matching
	 * widget in creation order.
	 */
	private static <T> List<T> all(Shell shell, Class<T> type) {
		List<Control> controls = new ArrayList<>();
		collect(shell, controls);
		List<T> out = new ArrayList<>();
		for (Control c : controls) {
			if (type.isInstance(c)) {
				out.add(type.cast(c));
			}
		}
		return out;
	}

	/**
	 * Button.setSelection does not notify listeners by itself in SWT. The explicit Selection event
	 * makes the dialog's listener run and read the new state.
	 */
	private static void click(Button b, boolean selected) {
		b.setSelection(selected);
		b.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void opensOnTheShownSliceClampsTheEntryAndConvertsBetweenIndexAndPpm() throws Exception {
		// The test is skipped, not failed, when the DISPLAY environment variable is unset.
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		ParameterSet procs = new ParameterSet("procparas");
		procs.addParameter(new ParameterInt("si", 8, null, null, null));
		procs.addParameter(new ParameterInt("si1", 5, null, null, null));
		procs.addParameter(new ParameterInt("si2", 3, null, null, null));
		procs.addParameter(new ParameterDouble("reffrq", 10.0, null, null, null));
		procs.addParameter(new ParameterDouble("reffrq1", 10.0, null, null, null));
		procs.addParameter(new ParameterDouble("reffrq2", 10.0, null, null, null));
		WorkSpace ws = ShowUtilTest.workSpace3D(new File(dir, "dialog.nmr"), "8-5-3", procs);
		// The sweep widths are added after workSpace3D has written the file, so they exist only in
		// the in-memory acquparas set that the dialog reads. Together with reffrq 10 they produce
		// the 2 ppm expected below.
		ws.getParameterSet("acquparas").addParameter(new ParameterDouble("sw", 8.0, null, null, null));
		ws.getParameterSet("acquparas").addParameter(new ParameterDouble("sw1", 8.0, null, null, null));
		ws.getParameterSet("acquparas").addParameter(new ParameterDouble("sw2", 8.0, null, null, null));
		// In an F3-F1 plane the slice runs along F2, so the dialog should open with only the F2
		// field editable and holding the index 1.
		ws.setShowPlaneInfo(true, "F3-F1-1");

		Shell parent = new Shell(Display.getDefault());
		PlaneSetExactDialog dialog = new PlaneSetExactDialog(parent, true, "F3-F1-1");
		try {
			dialog.create();
			List<Text> texts = all(dialog.getShell(), Text.class); // F1, F2, F3
			List<Button> buttons = all(dialog.getShell(), Button.class); // F3-F2, F3-F1, F2-F1, ppm, ...
			Text f2 = texts.get(1);
			assertEquals("1", f2.getText());
			assertTrue(f2.isEnabled());
			assertFalse(texts.get(0).isEnabled());
			assertEquals("0", texts.get(2).getText());

			// Apply clamps the F2 index to si1 - 1; the slice read then fails (the test file holds
			// no 3D set) and the shown plane stays.
			f2.setText("9");
			dialog.buttonPressed(0);
			// si1 is 5, so the highest F2 index is 4, and the entered 9 is written back as "4".
			assertEquals("4", f2.getText());
			assertEquals("F3-F1-1", ws.getShowPlaneInfo(true));

			// Index 4 of 5 is the axis end, 10 - 8 = 2 ppm; back to an index gives 4 again.
			click(buttons.get(3), true);
			assertEquals(2.0, Double.parseDouble(f2.getText()), 1e-9);
			click(buttons.get(3), false);
			// The round trip from index to ppm and back restores the exact index text.
			assertEquals("4", f2.getText());

			// The third button is the F2-F1 plane. Choosing it moves the editable field to F3, the
			// axis that this plane fixes.
			click(buttons.get(2), true);
			assertTrue(texts.get(2).isEnabled());
			assertFalse(f2.isEnabled());
		} finally {
			// The dialog closes before its parent shell is disposed.
			dialog.close();
			parent.dispose();
		}
	}

	/**
	 * No reffrq or sw values are set here, so the test covers only the empty-text path and never
	 * converts an actual value.
	 */
	@Test
	void aClearedFieldIsNotAppliedAndStaysEmptyAcrossThePpmSwitch() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		ParameterSet procs = new ParameterSet("procparas");
		procs.addParameter(new ParameterInt("si", 8, null, null, null));
		procs.addParameter(new ParameterInt("si1", 5, null, null, null));
		procs.addParameter(new ParameterInt("si2", 3, null, null, null));
		WorkSpace ws = ShowUtilTest.workSpace3D(new File(dir, "cleared.nmr"), "8-5-3", procs);
		ws.setShowPlaneInfo(true, "F3-F1-1");

		Shell parent = new Shell(Display.getDefault());
		PlaneSetExactDialog dialog = new PlaneSetExactDialog(parent, true, "F3-F1-1");
		try {
			dialog.create();
			Text f2 = all(dialog.getShell(), Text.class).get(1);
			Button ppm = all(dialog.getShell(), Button.class).get(3);
			f2.setText("");
			// Applying an empty field must leave the shown plane at F3-F1-1.
			dialog.buttonPressed(0);
			assertEquals("F3-F1-1", ws.getShowPlaneInfo(true));
			click(ppm, true);
			dialog.buttonPressed(0);
			// Neither Apply in ppm mode nor the switch back to index mode fills the empty field.
			assertEquals("", f2.getText());
			click(ppm, false);
			assertEquals("", f2.getText());
			assertEquals("F3-F1-1", ws.getShowPlaneInfo(true));
		} finally {
			dialog.close();
			parent.dispose();
		}
	}
}
