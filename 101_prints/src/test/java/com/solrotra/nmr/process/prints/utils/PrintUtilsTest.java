/*
 * Checks that PrintDiagDataUtils.getIndexByXValue turns a ppm value back into a point index, and
 * that PageSetupDialog keeps a paper when OK is pressed. Each test is skipped without DISPLAY.
 */
package com.solrotra.nmr.process.prints.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.prints.models.PrintDiagData;

import java.lang.reflect.Field;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Page setup and axis helpers of the print window.
 */
class PrintUtilsTest {

	@BeforeEach
	void display() {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
	}

	@Test
	void ppmOfAPointGivesBackItsIndex() throws Exception {
		// integrals and multiplets of a print are placed by this conversion
		PreferenceStore store = new PreferenceStore();
		// Installs a common editor Activator whose store is empty, which PrintDiagData needs.
		Field editor = com.solrotra.nmr.process.common.editor.Activator.class.getDeclaredField("plugin");
		editor.setAccessible(true);
		editor.set(null, new com.solrotra.nmr.process.common.editor.Activator() {
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		});
		PrintDiagData dd = new PrintDiagData();
		dd.setTrace(new Trace(new float[5], new float[5]));
		dd.setIsSpec(true);
		dd.setFrqb(400);
		dd.setRefFrq(10);
		dd.setStride(0.5f);
		// With frqb 400, refFrq 10 and stride 0.5 on five points, 8 ppm must map to index 4, the
		// last point, within 1e-4.
		assertEquals(4f, PrintDiagDataUtils.getIndexByXValue(dd, 8f, SpecXUnit.ppm.toString()), 1e-4);
	}

	@Test
	void okKeepsAPaperTheSizeListDoesNotOffer() {
		// The test makes its own shell, disposed in finally, since this class has no shared one.
		Shell shell = new Shell(Display.getDefault());
		try {
			PageSetup a6 = new PageSetup();
			a6.setPaper(Paper.A6);
			PageSetupDialog dialog = new PageSetupDialog(shell, a6);
			dialog.create();
			// okPressed is called directly, without opening the dialog; the A6 set on the page
			// setup passed in must be what OK leaves.
			dialog.okPressed();
			assertEquals(Paper.A6, dialog.getPageSetup().getPaper());
		} finally {
			shell.dispose();
		}
	}
}
