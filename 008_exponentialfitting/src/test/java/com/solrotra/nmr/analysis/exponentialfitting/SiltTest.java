package com.solrotra.nmr.analysis.exponentialfitting;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.analysis.exponentialfitting.silt.algorithm.SiltAlgorithm;
import com.solrotra.nmr.analysis.exponentialfitting.silt.algorithm.SiltParameter;
import com.solrotra.nmr.analysis.exponentialfitting.util.icoShift.IcoShiftUtil;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterDouble;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.WorkspaceContainer;
import com.solrotra.nmr.process.diagram.model.DiagData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A DOSY array (three peaks and, at the high end, two lines closer than a window) in the editor's model:
 * the SILT parameters taken from it and the active workspace, and the icoshift windows the peak
 * transfer uses.
 */
class SiltTest {

	private static final int SI = 8192;
	private final double[] gzcal = { -2, 10, 20, 30 };
	private final List<DiagContainer> dcList = new ArrayList<>();
	private final List<DiagData> ddList = new ArrayList<>();

	@BeforeEach
	void dosyArray() throws Exception {
		// the spectrum model (DiagData) needs SWT and 085's preference store
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		PreferenceStore store = new PreferenceStore();
		Field editor = com.solrotra.nmr.process.common.editor.Activator.class.getDeclaredField("plugin");
		editor.setAccessible(true);
		editor.set(null, new com.solrotra.nmr.process.common.editor.Activator() {
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		});
		ParameterSet acqus = new ParameterSet("acquparas");
		acqus.addParameter(new ParameterDouble("gtime", 0.002, null, null, null));
		acqus.addParameter(new ParameterDouble("diffdelay", 0.1, null, null, null));
		acqus.addParameter(new ParameterDouble("gstab", 0.0005, null, null, null));
		List<Double> g = new ArrayList<>();
		for (double v : gzcal) {
			g.add(v);
		}
		acqus.addParameter(new ParameterDouble("gzcal", g, null, null, null));
		WorkSpace ws = new WorkSpace("exp", new ParameterSet("acqupara"), acqus, new ParameterSet("procpara"),
				new ParameterSet("procparas"));
		NmrDataID id = new NmrDataID("dosy.nmr", "");
		NmrDataCenter.getInstance().addNmrDataSet(id, ws);
		NmrDataCenter.getInstance().setActiveNmrDataSet(id);
		WorkspaceContainer wc = new WorkspaceContainer(id);
		for (int n = 0; n < gzcal.length; n++) {
			float[] re = new float[SI];
			for (int i = 0; i < SI; i++) {
				re[i] = i % 2 == 0 ? 1f : -1f;
				for (int pos : new int[] { 2000, 3500, 5600 }) {
					double x = (i - pos) / 2.0;
					re[i] += (float) (1000 * Math.exp(-0.001 * gzcal[n] * gzcal[n]) / (1 + x * x));
				}
			}
			re[6000] = re[6015] = 100; // two lines closer than the 18 Hz window, last in the spectrum
			DiagData dd = new DiagData();
			dd.setTrace(new Trace(re, new float[SI]));
			dd.setReal(true);
			dd.setFrqb(400f);
			dd.setStride(8000f / SI / 400f);
			DiagContainer dc = new DiagContainer();
			dc.setNo(n);
			dc.addChild(dd);
			wc.addChild(dc, false);
			dcList.add(dc);
			ddList.add(dd);
		}
	}

	@Test
	void siltParametersComeFromTheArrayAndTheAcquisitionParameters() {
		SiltParameter p = SiltAlgorithm.paramPreparation(dcList);
		assertEquals(4, p.getRealSpecDatas().length);
		assertEquals(SI, p.getRealSpecDatas()[0].length);
		assertArrayEquals(new double[] { 2, 10, 20, 30 }, p.getGzcal());
		assertEquals(0.004, p.getSmallDelta(), 1e-12); // two gradient pulses of gtime
		assertEquals(0.1 - 0.00025, p.getBigDelta(), 1e-12);
	}

	@Test
	void icoshiftAlignsInTheWindowsThePeakTransferLooksUp() {
		// the transfer reads one shift per window: both must cut the spectrum the same way
		assertEquals(IcoShiftUtil.getDividedRangeByDiagDataList(ddList).length,
				IcoShiftUtil.icoShiftByDiagDataList(ddList).getIndicators_4().length);
	}

	@Test
	void anArrayWithOneLineIsAlignedInOneWindow() {
		// baseline noise only where the noise level is read, then a single line at the same place
		List<DiagData> oneLine = new ArrayList<>();
		for (int n = 0; n < gzcal.length; n++) {
			float[] re = new float[SI];
			for (int i = 0; i < SI; i++) {
				double x = (i - 3500) / 2.0;
				re[i] = (i < SI / 8 ? (i % 2 == 0 ? 1f : -1f) : 0f) + (float) (1000 / (1 + x * x));
			}
			DiagData dd = new DiagData();
			dd.setTrace(new Trace(re, new float[SI]));
			dd.setReal(true);
			dd.setFrqb(400f);
			dd.setStride(8000f / SI / 400f);
			oneLine.add(dd);
		}
		assertEquals(1, IcoShiftUtil.getDividedRangeByDiagDataList(oneLine).length);
		assertEquals(1, IcoShiftUtil.icoShiftByDiagDataList(oneLine).getIndicators_4().length);
	}
}
