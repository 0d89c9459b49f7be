/*
 * Opens DiagPrefPage in a shell on the store set up by TestPlatform.start and finds its controls
 * by walking the widget tree. It checks the default values shown, that input is filtered, that
 * performOk saves values DPPrefPageUtil reads back, and that an out-of-range line width is
 * refused. The store is shared, so each later assertion depends on the saves made before it.
 */
package com.solrotra.nmr.process.common.editor.pref;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.process.common.editor.TestPlatform;
import com.solrotra.nmr.process.common.editor.models.helper.FidXUnit;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/** The diagram display preference page on the plug-in's store, as the preference dialog opens it. */
class DiagPrefPageTest {

	/**
	 * Depth-first search in child order. A control that matches is collected without searching
	 * inside it; any other Composite is searched.
	 */
	private static <T extends Control> List<T> find(Composite parent, Class<T> type, List<T> found) {
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			} else if (c instanceof Composite) {
				find((Composite) c, type, found);
			}
		}
		return found;
	}

	/**
	 * Check boxes are identified by their widget data, which holds the preference key; orElseThrow
	 * fails the test if no box carries that key.
	 */
	private static Button check(Shell shell, String key) {
		return find(shell, Button.class, new ArrayList<>()).stream().filter(b -> key.equals(b.getData()))
				.findFirst().orElseThrow();
	}

	@Test
	void showsDefaultsStoresValidEditsAndRefusesABadLineWidth() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		TestPlatform.start();
		Shell shell = new Shell(Display.getDefault());
		try {
			DiagPrefPage page = new DiagPrefPage();
			page.init(null);
			page.createControl(shell);
			// The first Text in tree order is taken to be the line-width field.
			Text lineWidth = find(shell, Text.class, new ArrayList<>()).get(0);
			assertEquals("1", lineWidth.getText());
			assertFalse(check(shell, "show_grid").getSelection());
			assertTrue(check(shell, "use_antialias").getSelection());
			// 3D lines are drawn 1 px wide until the page is saved
			assertEquals(1, DPPrefPageUtil.getValueOf3DLineWidth());

			// typing is held to one decimal place
			lineWidth.setText("1.25");
			// Setting "1.25" is refused as a whole, so the field keeps its old text.
			assertEquals("1", lineWidth.getText());

			lineWidth.setText("2.5");
			check(shell, "show_grid").setSelection(true);
			assertTrue(page.performOk());
			assertEquals(2.5f, DPPrefPageUtil.getValueOfLineWidth());
			assertTrue(DPPrefPageUtil.getValueOfShowGrid());

			// the FID unit offered as "\u03bcs" reads back as microseconds
			Combo fidUnit = find(shell, Combo.class, new ArrayList<>()).stream()
					.filter(c -> "s".equals(c.getText())).findFirst().orElseThrow();
			fidUnit.select(2);
			assertTrue(page.performOk());
			assertEquals(FidXUnit.uSec, FidXUnit.getUnit(DPPrefPageUtil.getValueOfFidXUnit()));

			// out of range: nothing is written
			lineWidth.setText("0");
			check(shell, "show_grid").setSelection(false);
			// With "0" the page refuses to save and shows an error. Neither the line width nor the
			// unticked grid box is written, so 2.5 and true remain.
			assertFalse(page.performOk());
			assertNotNull(page.getErrorMessage());
			assertEquals(2.5f, DPPrefPageUtil.getValueOfLineWidth());
			assertTrue(DPPrefPageUtil.getValueOfShowGrid());
		} finally {
			shell.dispose();
		}
	}
}
