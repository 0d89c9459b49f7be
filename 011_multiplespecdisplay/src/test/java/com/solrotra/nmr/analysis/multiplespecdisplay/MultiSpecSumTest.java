package com.solrotra.nmr.analysis.multiplespecdisplay;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.analysis.multiplespecdisplay.algorithms.MultipleSpecAlgorithms;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.process.diagram.model.DiagData;

import java.lang.reflect.Field;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.jupiter.api.Test;

/**
 * The Sum and Diff buttons of the display: the selected spectrum is interpolated onto the
 * standard's ppm axis, here shifted by half a point, and added to or taken from the standard.
 */
class MultiSpecSumTest {

	private static DiagData spectrum(float refPpm, float[] re) {
		DiagData dd = new DiagData();
		dd.setTrace(new Trace(re, new float[re.length]));
		dd.setIsSpec(true);
		dd.setFrqb(400f);
		dd.setRefFrq(refPpm);
		dd.setStride(1f);
		dd.setxMaxMin(new float[] { refPpm, refPpm - re.length });
		return dd;
	}

	private static void usePreferenceStore() throws Exception {
		PreferenceStore store = new PreferenceStore();
		Field plugin = com.solrotra.nmr.process.common.editor.Activator.class.getDeclaredField("plugin");
		plugin.setAccessible(true);
		plugin.set(null, new com.solrotra.nmr.process.common.editor.Activator() {
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		});
	}

	@Test
	void sumAndDifferenceInterpolateOnTheStandardAxis() throws Exception {
		// DiagData needs SWT and 085's preference store, which needs the OSGi instance location
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		usePreferenceStore();
		// standard 10..3 ppm = 100 each; the other 9.5..2.5 ppm = 10 * index
		DiagData standard = spectrum(10f, new float[] { 100, 100, 100, 100, 100, 100, 100, 100 });
		DiagData other = spectrum(9.5f, new float[] { 0, 10, 20, 30, 40, 50, 60, 70 });
		// at 10 ppm the other has no left neighbour, so the standard's point stays as it is
		float[] added = { 0, 5, 15, 25, 35, 45, 55, 65 };
		float[] sum = new float[8], diff = new float[8];
		for (int i = 0; i < 8; i++) {
			sum[i] = 100 + added[i];
			diff[i] = 100 - added[i];
		}
		assertArrayEquals(sum, MultipleSpecAlgorithms.sumTrace(standard, other).getRealData(), 1e-4f);
		assertArrayEquals(diff, MultipleSpecAlgorithms.subtractTrace(standard, other).getRealData(), 1e-4f);
	}

	@Test
	void spectraOnTheSameAxisAddAndSubtractAtEveryPoint() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		usePreferenceStore();
		// both 10..3 ppm: the first point lies exactly on the other's first sample
		DiagData standard = spectrum(10f, new float[] { 100, 100, 100, 100, 100, 100, 100, 100 });
		DiagData other = spectrum(10f, new float[] { 10, 20, 30, 40, 50, 60, 70, 80 });
		assertArrayEquals(new float[] { 110, 120, 130, 140, 150, 160, 170, 180 },
				MultipleSpecAlgorithms.sumTrace(standard, other).getRealData(), 1e-4f);
		assertArrayEquals(new float[] { 90, 80, 70, 60, 50, 40, 30, 20 },
				MultipleSpecAlgorithms.subtractTrace(standard, other).getRealData(), 1e-4f);
	}
}
