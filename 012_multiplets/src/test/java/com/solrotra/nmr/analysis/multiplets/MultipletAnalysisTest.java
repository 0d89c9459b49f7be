/*
 * Builds a synthetic 1H spectrum from Lorentzian lines, registers a workspace with peak picking
 * parameters in the data center, runs automatic multiplet analysis and checks kinds, coupling
 * constants, nuclide counts and the rows of the classified list dialog. The bundle context and the
 * editor plugin's preference store are replaced through reflection before any spectrum model is
 * built. A second test passes bare integrals to the nuclide counting to check category numbering
 * after two categories merge.
 */
package com.solrotra.nmr.analysis.multiplets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.algorithm.AlgorithmFactoryImp;
import com.solrotra.nmr.analysis.multiplets.model.Multiplet;
import com.solrotra.nmr.analysis.multiplets.others.MultipletAnalysisAlgorithm;
import com.solrotra.nmr.analysis.multiplets.others.MultipletAnalysisParameterSet;
import com.solrotra.nmr.analysis.multiplets.others.MultipletAnalysisUtil1D;
import com.solrotra.nmr.analysis.multiplets.ui.ClassifiedMultipletListDialog;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithmFactory;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterDouble;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.WorkspaceContainer;
import com.solrotra.nmr.process.diagram.model.DiagData;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Automatic multiplet analysis of a synthetic 1H spectrum (400 MHz, 4000 Hz over 8192 points) with
 * a doublet, a triplet and a quartet (J 8, 7, 7 Hz), then the nuclide counts and the classified list
 * the UI opens.
 */
class MultipletAnalysisTest {

	private static final int SI = 8192;
	private static final float SFRQ = 400f;
	/**
	 * 4000 / 8192 = 0.48828125 Hz per point.
	 */
	private static final float HZ_PER_POINT = 4000f / SI;

	/**
	 * Adds one multiplet: weights.length lines spaced j Hz apart and centred on centreHz, each a
	 * Lorentzian of height 10000 * scale * weight. Example: the triplet at 2000 Hz with j 7 gets
	 * offsets -7, 0, +7 Hz, that is lines at points 4081.7, 4096 and 4110.3.
	 */
	private static void addLines(float[] re, double centreHz, double j, double scale, int... weights) {
		for (int k = 0; k < weights.length; k++) {
			double pos = (centreHz + (k - (weights.length - 1) / 2.0) * j) / HZ_PER_POINT;
			for (int i = 0; i < re.length; i++) {
				// Distance in units of 1.5 points, so each line falls to half its height 1.5
				// points from its centre.
				double x = (i - pos) / 1.5;
				re[i] += (float) (10000 * scale * weights[k] / (1 + x * x));
			}
		}
	}

	/**
	 * Sets the bundle Activator's static context to a proxy whose getService returns a real
	 * AlgorithmFactoryImp, so an algorithm service lookup works without a running framework.
	 */
	private static void algorithmService() throws Exception {
		IAlgorithmFactory factory = new AlgorithmFactoryImp();
		ServiceReference<?> ref = (ServiceReference<?>) Proxy.newProxyInstance(MultipletAnalysisTest.class.getClassLoader(),
				new Class<?>[] { ServiceReference.class }, (p, m, a) -> null);
		BundleContext context = (BundleContext) Proxy.newProxyInstance(MultipletAnalysisTest.class.getClassLoader(),
				new Class<?>[] { BundleContext.class }, (p, m, a) -> switch (m.getName()) {
				case "getServiceReference" -> ref;
				case "getService" -> factory;
				case "ungetService" -> true;
				// Every other context method returns null.
				default -> null;
				});
		// Private static fields are overwritten, so the replacements stay in place for later tests
		// in the same JVM.
		Field f = Activator.class.getDeclaredField("context");
		f.setAccessible(true);
		f.set(null, context);
		// DiagData listens to 085's preference store, which needs the OSGi instance location: a
		// plain store stands in.
		PreferenceStore store = new PreferenceStore();
		Field editor = com.solrotra.nmr.process.common.editor.Activator.class.getDeclaredField("plugin");
		editor.setAccessible(true);
		editor.set(null, new com.solrotra.nmr.process.common.editor.Activator() {
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		});
	}

	/**
	 * JUnit creates a fresh directory for each test and removes it afterwards.
	 */
	@TempDir
	Path home;

	@Test
	void autoAnalysisFindsSplittingPatternsAndClassifiesThem() throws Exception {
		// the system folders the parameter lookup copies its config into go under user.dir
		System.setProperty("user.dir", home.toString());
		// the spectrum model (DiagData) and the dialog need SWT
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		// Runs before DiagData is constructed, so the replacement store is already in place when
		// the model starts using it.
		algorithmService();
		// the peak picking parameters the analysis reads from the active workspace
		ParameterSet proc = new ParameterSet("procpara");
		proc.addParameter(new ParameterDouble("threshold", 0.05, null, null, null));
		proc.addParameter(new ParameterDouble("noisefactor", 3.0, null, null, null));
		proc.addParameter(new ParameterString("ppsign", "positive", null, null, null));
		// Only procpara carries values; the acquisition and other processing sets are empty.
		WorkSpace ws = new WorkSpace("exp", new ParameterSet("acqupara"), new ParameterSet("acquparas"), proc,
				new ParameterSet("procparas"));
		NmrDataID id = new NmrDataID("exp.nmr", "");
		NmrDataCenter.getInstance().addNmrDataSet(id, ws);
		NmrDataCenter.getInstance().setActiveNmrDataSet(id);

		float[] re = new float[SI];
		for (int i = 0; i < SI; i++) {
			// Alternating +1 and -1 background, far below the smallest line height of 1250
			// (quartet outer line, 10000 * 0.125 * 1).
			re[i] = i % 2 == 0 ? 1f : -1f;
		}
		// CH3 doublet, CH2 triplet, CH quartet: areas 3 : 2 : 1
		addLines(re, 800, 8, 1.5, 1, 1);
		addLines(re, 2000, 7, 0.5, 1, 2, 1);
		addLines(re, 3200, 7, 0.125, 1, 3, 3, 1);
		DiagData dd = new DiagData();
		dd.setTrace(new Trace(re, new float[SI]));
		dd.setReal(true);
		dd.setIsSpec(true);
		dd.setFrqb(SFRQ);
		// 10 ppm at the first point, and a stride of 0.48828125 / 400 ≈ 0.00122 ppm per point, so
		// 8192 points span exactly 10 ppm, matching the 10..0 range.
		dd.setRefFrq(10f);
		dd.setStride(HZ_PER_POINT / SFRQ);
		dd.setxMaxMin(new float[] { 10f, 0f });
		// the editor's model tree: workspace container > diagram container > 1D data
		DiagContainer dc = new DiagContainer();
		dc.addChild(dd);
		new WorkspaceContainer(id).addChild(dc, false);

		MultipletAnalysisParameterSet paras = new MultipletAnalysisParameterSet();
		MultipletAnalysisUtil1D.autoMultipletAnalysis(dd, paras);
		List<Multiplet> multiplets = dd.getChildren(Multiplet.class);
		// The expected order matches rising position: doublet at 800 Hz, triplet at 2000 Hz,
		// quartet at 3200 Hz.
		assertEquals(List.of("d", "t", "q"), multiplets.stream().map(Multiplet::getKind).collect(Collectors.toList()));
		// A 0.5 Hz tolerance is about one point of the 0.49 Hz grid; index 0 is the doublet and
		// index 2 the quartet.
		assertEquals(8f, multiplets.get(0).getCouplingConstantList().get(0), 0.5f);
		assertEquals(7f, multiplets.get(2).getCouplingConstantList().get(0), 0.5f);

		// Counts of 3, 2 and 1 are expected from the 3:2:1 areas built above.
		MultipletAnalysisAlgorithm.calculateNuclideNumAndSort(multiplets, paras.getIntDiffThres(), paras.getCoupDiffThres());
		assertEquals(List.of(3, 2, 1), multiplets.stream().map(Multiplet::getNuclide).collect(Collectors.toList()));

		ClassifiedMultipletListDialog dialog = new ClassifiedMultipletListDialog(new Shell(Display.getDefault()),
				MultipletAnalysisUtil1D.getMultipletListFromDiagData(dd));
		// Non-blocking, so open returns and the test can inspect the table while the dialog is up.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			Field viewer = ClassifiedMultipletListDialog.class.getDeclaredField("tableViewer");
			viewer.setAccessible(true);
			// One table row is expected for each of the three multiplets.
			assertEquals(3, ((org.eclipse.jface.viewers.TableViewer) viewer.get(dialog)).getTable().getItemCount());
		} finally {
			// Closed in finally so a failed assertion does not leave the shell open.
			dialog.close();
		}
	}

	@Test
	void nuclideCountsReachEveryCategoryAfterTwoCategoriesMerge() {
		// 72/24 and 96/16 open categories 1 and 2, 96/24 merges them, 43/42 opens category 3,
		// which is renumbered to 2
		List<Multiplet> multiplets = new java.util.ArrayList<>();
		// Integrals in ascending order; the categories expected below follow this order.
		for (float integral : new float[] { 16, 24, 42, 43, 72, 96 }) {
			Multiplet multiplet = new Multiplet();
			multiplet.setIntegrationValue(integral);
			multiplets.add(multiplet);
		}
		// 0.04 is the integral difference threshold and 1 the coupling threshold, in the same
		// argument order as the call above.
		MultipletAnalysisAlgorithm.calculateNuclideNumAndSort(multiplets, 0.04f, 1f);
		assertEquals(List.of("1", "1", "2", "2", "1", "1"), multiplets.stream().map(Multiplet::getCategory).collect(Collectors.toList()));
		// 42 and 43 differ by about 2.4 percent; each is expected to count a single nuclide.
		assertEquals(1, multiplets.get(2).getNuclide());
		assertEquals(1, multiplets.get(3).getNuclide());
	}
}
