package com.solrotra.nmr.process.prints.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;

import java.lang.reflect.Field;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.jupiter.api.Test;

/**
 * The DOSY map of the print window (SILT's DosyResult) while the window lays it out.
 */
class PrintDiagData2DTest {

	@Test
	void dosyMapTakesItsAxesOnlyFromALayoutWithSize() throws Exception {
		// the figure render needs SWT and 085's preference store
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		PreferenceStore store = new PreferenceStore();
		Field editor = com.solrotra.nmr.process.common.editor.Activator.class.getDeclaredField("plugin");
		editor.setAccessible(true);
		editor.set(null, new com.solrotra.nmr.process.common.editor.Activator() {
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		});
		SpectrumData map = new SpectrumData();
		for (int i = 0; i < 100; i++) {
			map.addTrace(new Trace(new float[64], new float[64]));
		}
		PrintDiagData2D dosy = new PrintDiagData2D();
		dosy.setDosy(true);
		dosy.setData(map);
		dosy.resetShowRange();
		// a print page not yet sized leaves the map's centre with a negative size
		dosy.setLayout(new Rectangle(0, 0, -30, -60));
		assertNull(dosy.getYAxis());
		dosy.setLayout(new Rectangle(0, 0, 400, 300));
		assertEquals(30.0f, dosy.getYAxis().get("span"));
	}
}
