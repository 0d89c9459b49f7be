/*
 * Starts several plug-in Activators outside a running framework, using an extension registry built
 * from their plugin.xml files and a proxy BundleContext whose services live in one static map. It
 * then synthesises a states-mode NUS 2-D FID with known cross peaks and writes it to a .nmr file.
 * The tests check that the reconstruction places each peak at its expected bin, whether reached
 * through the registered IISTService or the dialog. The BeforeAll setup must run before any test
 * reads the map. The UI tests are skipped without a display and inspect their modal dialogs
 * through runnables queued with asyncExec.
 */
package com.solrotra.nmr.process.istreconstruct;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.algorithm.AlgorithmFactoryImp;
import com.solrotra.nmr.common.interfaces.IISTService;
import com.solrotra.nmr.common.interfaces.ISwtDrawing;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithmFactory;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterDouble;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.io.datainout.commonread.WNMRParamReader;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.custom.extensions.provider.ProcessAlgorithmProvider;
import com.solrotra.nmr.process.istreconstruct.ui.IstReconstructDialog;
import com.solrotra.nmr.process.istreconstruct.ui.ShowDataChart;
import com.solrotra.process.istreconstruct.other.Messages;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The part as the program joins it: the registry holds 087's algorithm point and the processing
 * steps of 084, 094 and 100; their Activators and this part's are started on one context that
 * holds 005's algorithm factory and every service registered.
 */
class IstReconstructTest {

	/**
	 * NP is the number of complex points per FID trace and INC the number of t1 increments. Each
	 * increment holds a cosine and a sine trace, so the FID has 2 * INC traces.
	 */
	private static final int NP = 256, INC = 128;
	/** cross peaks: F1 bin, F2 bin, amplitude */
	private static final double[][] PEAKS = { { 5, 40, 1 }, { 20, -60, 0.8 }, { -15, 90, 0.6 }, { 35, 10, 0.5 } };
	/**
	 * Keys are class names or the strings passed to registerService. The proxy context writes to
	 * this map and the tests read services back from it.
	 */
	private static final Map<String, Object> services = new HashMap<>();

	@TempDir
	static File dir;

	@BeforeAll
	static void start() throws Exception {
		// The same token is passed as the registry's key and with every addContribution, which a
		// registry created this way requires.
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// Each plugin.xml is contributed under its bundle's symbolic name so its extensions
		// resolve in that namespace.
		add(registry, pluginXml(ProcessAlgorithmProvider.class), "com.solrotra.nmr.process.custom.extensions", token);
		add(registry, pluginXml(com.solrotra.nmr.process.common.Activator.class), "com.solrotra.nmr.process.common", token);
		add(registry, pluginXml(com.solrotra.nmr.process.ft.Activator.class), "com.solrotra.nmr.process.ft", token);
		add(registry, pluginXml(com.solrotra.nmr.process.phasecorrection.Activator.class), "com.solrotra.nmr.process.phasecorrection", token);
		// Makes RegistryFactory hand this registry to any code that asks for the default one.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);

		// The algorithm factory is registered before any Activator starts, so their lookups find
		// it.
		services.put(IAlgorithmFactory.class.getName(), new AlgorithmFactoryImp());
		// Only getSymbolicName is answered; every other Bundle method returns null.
		Bundle bundle = (Bundle) proxy(Bundle.class, (p, m, a) -> m.getName().equals("getSymbolicName") ? Activator.PLUGIN_ID : null);
		// getServiceReference returns a reference proxy whose every method, toString included,
		// returns the lookup key. getService then reads the map through that toString. An unknown
		// key yields a null reference.
		BundleContext context = (BundleContext) proxy(BundleContext.class, (p, m, a) -> switch (m.getName()) {
		case "registerService" -> {
			services.put(a[0] instanceof Class ? ((Class<?>) a[0]).getName() : (String) a[0], a[1]);
			yield null;
		}
		case "getServiceReference" -> services.containsKey(a[0] instanceof Class ? ((Class<?>) a[0]).getName() : a[0])
				? proxy(ServiceReference.class, (p2, m2, a2) -> a[0] instanceof Class ? ((Class<?>) a[0]).getName() : a[0]) : null;
		case "getService" -> services.get(((ServiceReference<?>) a[0]).toString());
		case "ungetService" -> true;
		case "getBundle" -> bundle;
		default -> null;
		});
		// the js module loads go through 024's context; with no script engine they are skipped
		java.lang.reflect.Field common = com.solrotra.nmr.common.Activator.class.getDeclaredField("context");
		// The common Activator is not started; its static context is set directly so code reading
		// it gets this proxy.
		common.setAccessible(true);
		common.set(null, context);
		new com.solrotra.nmr.process.common.Activator().start(context);
		new com.solrotra.nmr.process.ft.Activator().start(context);
		new com.solrotra.nmr.process.phasecorrection.Activator().start(context);
		// This part's own Activator starts last, on the same context as the others.
		new Activator().start(context);
	}

	private static URL pluginXml(Class<?> inBundle) throws Exception {
		// For a jar, plugin.xml is addressed inside it with a jar: URL; otherwise it is resolved
		// against the class folder.
		URL location = inBundle.getProtectionDomain().getCodeSource().getLocation();
		return location.getPath().endsWith(".jar") ? new URL("jar:" + location + "!/plugin.xml")
				: new URL(location, "plugin.xml");
	}

	private static void add(IExtensionRegistry registry, URL file, String contributor, Object token) throws Exception {
		try (InputStream in = file.openStream()) {
			// Passing false means the contribution is not persisted.
			registry.addContribution(in, ContributorFactorySimple.createContributor(contributor), false,
					file.toString(), null, token);
		}
	}

	private static Object proxy(Class<?> type, InvocationHandler handler) {
		return Proxy.newProxyInstance(IstReconstructTest.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	private static ParameterSet defaults(String file, String name) throws Exception {
		// The defaults come from resources beside WNMRParamReader, and each set is renamed to the
		// name the workspace looks up.
		try (InputStream in = WNMRParamReader.class.getResourceAsStream("/data/WNMR_para_2D/" + file)) {
			ParameterSet set = new WNMRParamReader(name, in).GetParameterSet();
			set.setName(name);
			return set;
		}
	}

	/** A states-mode NUS acquisition (half of the increments sampled at random) of PEAKS, written to a .nmr file. */
	private static WorkSpace nus(File file) throws Exception {
		ParameterSet acqu = defaults("wnmracqu", "acqupara"), acqus = defaults("wnmracqu", "acquparas");
		ParameterSet proc = defaults("wnmrproc", "procpara"), procs = defaults("wnmrproc", "procparas");
		for (ParameterSet set : new ParameterSet[] { acqu, acqus }) {
			set.getParameter("np").setValue(NP, true, false);
			// np1 counts traces, so both states parts of every increment are included.
			set.getParameter("np1").setValue(2 * INC, true, false);
			set.addParameter(new ParameterString("acqmode", "dqd", null, null, null));
		}
		for (ParameterSet set : new ParameterSet[] { proc, procs }) {
			// With si = 2 * NP, the F2 axis has twice the acquired points, so one frequency bin
			// covers two points (see assertPeaksAtTheirFrequencies).
			set.getParameter("si").setValue(2 * NP, true, false);
			set.getParameter("si1").setValue(INC, true, false);
		}
		// Seed 3 gives the same schedule on every run.
		Random random = new Random(3);
		// Increment 0 is always sampled. Draws repeat until INC / 2 = 64 distinct increments
		// exist, and the TreeSet keeps them ascending.
		Set<Integer> schedule = new TreeSet<>(List.of(0));
		while (schedule.size() < INC / 2) {
			schedule.add(random.nextInt(INC));
		}
		StringBuilder nuspt = new StringBuilder();
		List<Trace> rows = new ArrayList<>();
		for (int k = 0; k < INC; k++) {
			boolean sampled = schedule.contains(k);
			if (sampled) {
				// Each sampled increment k adds its 1-based trace numbers 2k+1 and 2k+2. For
				// example, k = 0 gives "1,2" and then k = 5 appends ",11,12".
				nuspt.append(nuspt.length() == 0 ? "" : ",").append(2 * k + 1).append(',').append(2 * k + 2);
			}
			for (int part = 0; part < 2; part++) {
				float[] re = new float[NP], im = new float[NP];
				// Unsampled increments loop over an empty array, so both of their traces stay
				// zero.
				for (double[] peak : sampled ? PEAKS : new double[0][]) {
					// w1 is the F1 phase at increment k, at peak[0] / INC cycles per increment. w2
					// is the F2 step per point, at peak[1] / NP cycles.
					double w1 = 2 * Math.PI * peak[0] / INC * k, w2 = 2 * Math.PI * peak[1] / NP;
					// The cosine part and the sine part carry the F1 modulation, damped over
					// increments.
					double m = peak[2] * (part == 0 ? Math.cos(w1) : Math.sin(w1)) * Math.exp(-k / 40.0);
					for (int t = 0; t < NP; t++) {
						re[t] += (float) (1000 * m * Math.exp(-t / 60.0) * Math.cos(w2 * t));
						im[t] += (float) (1000 * m * Math.exp(-t / 60.0) * Math.sin(w2 * t));
					}
				}
				rows.add(new Trace(re, im));
			}
		}
		acqu.addParameter(new ParameterString("nuspt", nuspt.toString(), null, null, null));
		// nuspt and samplingrate are added to acqupara only. The dialog test reads the rate back
		// as "50.0".
		acqu.addParameter(new ParameterDouble("samplingrate", 50.0, null, null, null));
		WorkSpace ws = new WorkSpace("exp1", acqu, acqus, proc, procs);
		ws.addNmrData(new FidData("fid", Dimension.DIM_2, rows));
		assertTrue(new WnmrOut().createHDF5File(file, ws, "tester", null, false));
		return ws;
	}

	/** Each cross peak is the strongest point of the real F1 rows around its place. */
	private static void assertPeaksAtTheirFrequencies(SpectrumData spec) {
		for (double[] peak : PEAKS) {
			// Zero frequency sits in the middle of each axis, and an F2 bin covers two points. For
			// example, peak {20, -60} is expected at row 64 + 20 = 84 and column 256 - 120 = 136.
			int row = INC / 2 + (int) peak[0], col = NP + 2 * (int) peak[1];
			float top = Math.abs(spec.getTrace(row).getRealData()[col]);
			// Every row is searched, but only within four columns either side of the expected
			// column.
			for (int r = 0; r < INC; r++) {
				for (int c = col - 4; c <= col + 4; c++) {
					assertTrue(Math.abs(spec.getTrace(r).getRealData()[c]) <= top, "peak " + row + "," + col);
				}
			}
		}
	}

	/** Job: IST reconstruction service (looked up by 021 with a file path): the file gets the spectrum, and its reference is asked for. */
	@Test
	void serviceReconstructsTheFileItIsGiven() throws Exception {
		File file = new File(dir, "service.nmr");
		nus(file);
		IISTService service = (IISTService) services.get(IISTService.class.getName());
		// 014's CalibrateListener stands behind this, as after the console ft: the axes read the reference it sets.
		List<Object> asked = new ArrayList<>();
		// The listener records its four arguments in call order.
		NmrListeners.getInstance().addCalibrateListener((ids, forced, calculate, peakPicked) -> asked.addAll(List.of(ids, forced, calculate, peakPicked)));

		assertTrue(service.startToReconstruct(file.getPath()));
		// Removed before asserting so that a failure cannot leave it behind for later tests.
		NmrListeners.getInstance().removeCalibrateListener();
		// The ids are the file path and the "/" group; forced is false, while calculate and
		// peakPicked are true.
		assertEquals(List.of(List.of(file.getPath(), "/"), false, true, true), asked);

		// Reading the file back shows the spectrum was written to disk, not only kept in memory.
		WorkSpace read = new WnmrIn().readWorkSpaceInNmrFile(file, "/", "", false, false);
		// The file holds 2 * INC traces; the dialog test instead sees INC after the in-memory
		// trim.
		assertEquals(2 * INC, read.getSpectrumData().getTraceNum());
		assertEquals(2 * NP, read.getSpectrumData().getPointNum());
		assertEquals("no", read.getParameterSet("procparas").getParameter("lpmode1").getStringValue());
		assertPeaksAtTheirFrequencies(read.getSpectrumData());
	}

	private static <T extends Control> T find(Composite parent, Class<T> type, String text) {
		for (Control c : parent.getChildren()) {
			// When text is null the first control of the type matches. Otherwise only a Button's
			// or Text's text is compared.
			if (type.isInstance(c) && (text == null || text.equals(c instanceof Button ? ((Button) c).getText() : ((Text) c).getText()))) {
				return type.cast(c);
			}
			// The search is depth-first, so a match inside an earlier child wins over later
			// siblings.
			T inner = c instanceof Composite ? find((Composite) c, type, text) : null;
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	private static Display display() {
		// A missing DISPLAY variable, or an SWTError while creating the display, marks the test as
		// skipped. assumeTrue(false) throws, so the return after it is never reached.
		assumeTrue(System.getenv("DISPLAY") != null, "no display");
		try {
			return Display.getDefault();
		} catch (SWTError e) {
			assumeTrue(false, "no display");
			return null;
		}
	}

	/** Job: NUS IST reconstruction (handler's dialog): it shows the active data's NUS schedule, previews all of it, and OK reconstructs that data. */
	@Test
	void dialogPreviewsTheScheduleAndReconstructsTheActiveData() throws Exception {
		Display display = display();
		File file = new File(dir, "active.nmr");
		WorkSpace ws = nus(file);
		NmrDataID id = new NmrDataID(file.getPath(), "/");
		NmrDataCenter.getInstance().addNmrDataSet(id, ws);
		// The dialog works on the active data set, so the generated workspace is registered and
		// made active.
		NmrDataCenter.getInstance().setActiveNmrDataSet(id);

		IstReconstructDialog dialog = new IstReconstructDialog(null);
		// Without blocking, open returns at once and the test can drive the dialog.
		dialog.setBlockOnOpen(false);
		dialog.open();
		Shell shell = dialog.getShell();
		assertEquals("50.0", dialog.getRatio());
		assertNotNull(find(shell, Text.class, ws.getParameterSet("acqupara").getParameter("nuspt").getStringValue()));

		// the preview is modal: look at it from the event loop it runs, then close it
		int[] canvasHeight = new int[1];
		// The runnable runs inside the modal preview's own event loop, records the canvas height
		// and closes the shell. Closing lets the button handler return.
		display.asyncExec(() -> {
			for (Shell s : display.getShells()) {
				if (Messages.DisplayDialog_Title.equals(s.getText())) {
					canvasHeight[0] = find(s, Canvas.class, null).getSize().y;
					s.close();
				}
			}
		});
		// notifyListeners runs the button's handler on this thread.
		find(shell, Button.class, Messages.IstReconstructDialog__Display).notifyListeners(SWT.Selection, null);
		// rows of 64 points, 50 px each: all 2 * INC rows of the schedule
		assertEquals(50 * (2 * INC / 64), canvasHeight[0]);

		find(shell, Button.class, "OK").notifyListeners(SWT.Selection, null);
		// written to the file, then trimmed in memory to si1 traces
		for (int i = 0; i < 300 && (ws.getSpectrumData() == null || ws.getSpectrumData().getTraceNum() != INC); i++) {
			Thread.sleep(100);
		}
		assertEquals(INC, ws.getSpectrumData().getTraceNum());
		assertPeaksAtTheirFrequencies(ws.getSpectrumData());
	}

	/** Job: SWT drawing service: showData opens the chart dialog with the data on the UI thread. */
	@Test
	void drawingServiceShowsTheDataInAChart() {
		Display display = display();
		((ISwtDrawing) services.get(ISwtDrawing.class.getName())).showData(new float[] { 1, -4, 9, 2 });
		// the dialog is modal: look at it from the event loop it runs, then close it
		double[][] shown = new double[2][];
		display.asyncExec(() -> {
			for (Shell s : display.getShells()) {
				ShowDataChart chart = find(s, ShowDataChart.class, null);
				if (chart != null) {
					shown[0] = chart.getSeriesSet().getSeries()[0].getYSeries();
					shown[1] = new double[] { chart.getAxisSet().getYAxis(0).getRange().lower };
					s.close();
				}
			}
		});
		// Events are pumped on this thread until the runnable has recorded the series, or for at
		// most 200 rounds.
		for (int i = 0; i < 200 && shown[0] == null; i++) {
			display.readAndDispatch();
		}
		assertNotNull(shown[0], "no chart dialog");
		// The third plotted value must be 9.
		assertEquals(9.0, shown[0][2]);
		// The y-axis lower bound must equal the data's minimum, -4.
		assertEquals(-4.0, shown[1][0]);
	}
}
