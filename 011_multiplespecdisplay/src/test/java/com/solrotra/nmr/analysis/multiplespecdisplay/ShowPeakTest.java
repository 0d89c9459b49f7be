package com.solrotra.nmr.analysis.multiplespecdisplay;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.analysis.multiplespecdisplay.util.ShowPeakUtil;
import com.solrotra.nmr.analysis.peak.figures.PeakLabel;
import com.solrotra.nmr.analysis.peak.model.Peak;
import com.solrotra.nmr.process.diagram.model.MultiSpecDiagData;

import java.lang.reflect.Field;

import org.eclipse.draw2d.Figure;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.jupiter.api.Test;

/** What the show/hide peak popup actions do to one spectrum: its peaks and their labels. */
class ShowPeakTest {

	@Test
	void hidingPeaksHidesThePeakModelsAndTheirLabels() throws Exception {
		// the spectrum model and the peak label need SWT and 085's preference store
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		PreferenceStore store = new PreferenceStore();
		Field plugin = com.solrotra.nmr.process.common.editor.Activator.class.getDeclaredField("plugin");
		plugin.setAccessible(true);
		plugin.set(null, new com.solrotra.nmr.process.common.editor.Activator() {
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		});
		MultiSpecDiagData spectrum = new MultiSpecDiagData();
		Peak peak = new Peak();
		// addChild finds the peak class through the OSGi bundle, so the model list takes it here
		spectrum.getChildren().add(peak);
		Figure figure = new Figure();
		PeakLabel label = new PeakLabel();
		figure.add(label);

		ShowPeakUtil.setShowPeak(spectrum, figure, false);
		assertFalse(peak.isPeakVisible());
		assertFalse(label.isVisible());
		ShowPeakUtil.setShowPeak(spectrum, figure, true);
		assertTrue(peak.isPeakVisible());
		assertTrue(label.isVisible());
	}
}
