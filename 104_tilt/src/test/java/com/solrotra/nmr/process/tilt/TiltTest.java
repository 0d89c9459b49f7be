/*
 * Checks the tilt command end to end and the TiltProcess algorithm directly. Setup builds the same
 * registry and proxy BundleContext as the other part tests and creates the Display first when one
 * is available. It then starts the engine and this part's Activator. Each test builds a fresh
 * workspace of ramp-valued traces and runs tilt through a script, the Python service, the handler
 * or TiltProcess. It then checks every point against the expected circular shift, and the script
 * run also checks the saved file.
 */
package com.solrotra.nmr.process.tilt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.common.interfaces.IUserPermissions;
import com.solrotra.nmr.common.interfaces.py.IPyTiltCmd;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.PythonDataCenter;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterDouble;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.core.scriptengine.rhino.MyRhinoScriptEngineNew;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.tilt.algorithm.TiltProcess;
import com.solrotra.nmr.process.tilt.handlers.TiltHandler;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.ease.modules.BootStrapper;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The part as the program joins it: the registry holds the EASE stand-in's, 036's and this
 * part's plugin.xml; 036's engine starts at preStartup, then the Activator loads the tilt module
 * and registers IPyTiltCmd. Data: 8 traces of 16 points, trace i holding 100 * i + j at point j,
 * so a shift of s points reads 100 * i + (j + s) mod 16.
 */
class TiltTest {

	/**
	 * Used both to build the data and to predict each shift; procparas si1 is set to TRACES.
	 */
	private static final int TRACES = 8;
	private static final int POINTS = 16;

	/**
	 * Registered service objects by class name, filled by the proxy context's registerService.
	 */
	private static final Map<String, Object> services = new HashMap<>();
	/**
	 * One distinct proxy reference per name; getService matches the reference by identity.
	 */
	private static final Map<String, ServiceReference<?>> references = new HashMap<>();

	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		Object token = new Object();
		// The same token is passed to each addContribution, so the registry accepts the
		// contributions.
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		add(registry, pluginXml(BootStrapper.class), "org.eclipse.ease", token);
		add(registry, pluginXml(com.solrotra.nmr.core.scriptengine.Activator.class),
				com.solrotra.nmr.core.scriptengine.Activator.PLUGIN_ID, token);
		add(registry, TiltTest.class.getResource("/plugin.xml"), Activator.PLUGIN_ID, token);
		// Made the default provider, so platform lookups see the three contributions.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);

		Bundle bundle = (Bundle) proxy(Bundle.class, (p, m, a) -> m.getName().equals("getSymbolicName") ? Activator.PLUGIN_ID : null);
		// registerService stores into the two maps, the lookups read them back, and any other call
		// returns null.
		BundleContext context = (BundleContext) proxy(BundleContext.class, (p, m, a) -> switch (m.getName()) {
		case "registerService" -> {
			String name = a[0] instanceof Class ? ((Class<?>) a[0]).getName() : (String) a[0];
			services.put(name, a[1]);
			references.put(name, (ServiceReference<?>) proxy(ServiceReference.class, (p2, m2, a2) -> null));
			yield null;
		}
		case "getServiceReference" -> references.get(a[0] instanceof Class ? ((Class<?>) a[0]).getName() : a[0]);
		case "getServiceReferences" -> references.containsKey(a[0]) ? new ServiceReference<?>[] { references.get(a[0]) } : null;
		case "getService" -> references.entrySet().stream().filter(e -> e.getValue() == a[0])
				.map(e -> services.get(e.getKey())).findFirst().orElse(null);
		case "ungetService" -> true;
		case "getBundle" -> bundle;
		default -> null;
		});
		// The common Activator's static context is set by reflection to this proxy.
		java.lang.reflect.Field common = com.solrotra.nmr.common.Activator.class.getDeclaredField("context");
		common.setAccessible(true);
		common.set(null, context);
		// Every boolean permission query answers true.
		context.registerService(IUserPermissions.class.getName(),
				proxy(IUserPermissions.class, (p, m, a) -> m.getReturnType() == boolean.class ? true : null), null);

		// When an X display exists, the default Display is created on this thread before any
		// activator runs; headless runs skip it.
		if (System.getenv("DISPLAY") != null) {
			Display.getDefault();
		}
		new com.solrotra.nmr.core.scriptengine.Activator().start(context);
		NmrListeners.getInstance().firePreStartup();
		new Activator().start(context);
	}

	@AfterAll
	static void stop() {
		((MyRhinoScriptEngineNew) services.get(com.solrotra.nmr.common.interfaces.IScriptEngine.class.getName())).terminate();
	}

	@AfterEach
	void deactivate() {
		// Clears both global selections, so the next test starts with no data.
		NmrDataCenter.getInstance().setActiveNmrDataSet(null);
		PythonDataCenter.getInstance().setCurrWorkSpace(null, null);
	}

	private static URL pluginXml(Class<?> inBundle) throws Exception {
		// Finds plugin.xml in the class's jar through a jar: URL, or in its class folder.
		URL location = inBundle.getProtectionDomain().getCodeSource().getLocation();
		return location.getPath().endsWith(".jar") ? new URL("jar:" + location + "!/plugin.xml")
				: new URL(location, "plugin.xml");
	}

	private static void add(IExtensionRegistry registry, URL file, String contributor, Object token) throws Exception {
		try (InputStream in = file.openStream()) {
			// With persist false, the contribution lives only in this registry.
			registry.addContribution(in, ContributorFactorySimple.createContributor(contributor), false,
					file.toString(), null, token);
		}
	}

	private static Object proxy(Class<?> type, InvocationHandler handler) {
		// A single-interface dynamic proxy backed by the handler.
		return Proxy.newProxyInstance(TiltTest.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	/** A processed workspace of the given dimension; sw 16 and sw1 8 make the auto factor 1. */
	private static WorkSpace workspace(int dimension) throws Exception {
		// sw and sw1 are the widths the auto tilt reads; dimension sets whether the data counts as
		// 2D.
		ParameterSet acqus = new ParameterSet("acquparas");
		acqus.addParameter(new ParameterInt("dimension", dimension, null, null, null));
		acqus.addParameter(new ParameterDouble("sw", 16.0, null, null, null));
		acqus.addParameter(new ParameterDouble("sw1", 8.0, null, null, null));
		acqus.addParameter(new ParameterString("acqmode1", "states", null, null, null));
		ParameterSet procs = new ParameterSet("procparas");
		procs.addParameter(new ParameterInt("procdim", dimension, null, null, null));
		// si1 gives the trace count, matching the traces added below.
		procs.addParameter(new ParameterInt("si1", TRACES, null, null, null));
		ParameterSet acqu = new ParameterSet("acqupara");
		acqu.addParameter(new ParameterString("pulseseq", "s2pul", null, null, null));
		WorkSpace ws = new WorkSpace("exp", acqu, acqus, new ParameterSet("procpara"), procs);
		List<Trace> traces = new ArrayList<>();
		for (int i = 0; i < TRACES; i++) {
			float[] re = new float[POINTS];
			for (int j = 0; j < POINTS; j++) {
				// The ramp makes every value unique: trace 2 point 5 holds 205, so a read value
				// shows which trace and point it came from.
				re[j] = 100 * i + j;
			}
			traces.add(new Trace(re, new float[POINTS]));
		}
		// A dimension other than 2 builds a 1D spectrum with the same traces, which the refusal
		// tests use.
		ws.addNmrData(new SpectrumData("spec", dimension == 2 ? Dimension.DIM_2 : Dimension.DIM_1, traces));
		return ws;
	}

	private static NmrDataID onDisk(WorkSpace ws, String name) throws Exception {
		File file = dir.resolve(name + ".nmr").toFile();
		assertTrue(new WnmrOut().createHDF5File(file, ws, "tester", null, false));
		return new NmrDataID(file.getPath(), "");
	}

	/** Auto tilt with factor 1: trace i is shifted by TRACES / 2 - i points. */
	private static void assertAutoTilted(float[][] rows) {
		for (int i = 0; i < TRACES; i++) {
			// Trace 0 shifts by 4, so its point 0 reads 4. Trace 7 shifts by -3, so its point 0
			// reads 700 + floorMod(-3, 16) = 713.
			int shift = TRACES / 2 - i;
			for (int j = 0; j < POINTS; j++) {
				assertEquals(100 * i + Math.floorMod(j + shift, POINTS), rows[i][j], "trace " + i + " point " + j);
			}
		}
	}

	private static float[][] real(SpectrumData data) {
		float[][] rows = new float[TRACES][];
		for (int i = 0; i < TRACES; i++) {
			// Returns the live arrays, not copies, so callers read them after the processing is
			// done.
			rows[i] = data.getTrace(i).getRealData();
		}
		return rows;
	}

	@Test
	void tiltScriptCommandAutoTiltsTheActiveSpectrumAndSavesIt() throws Exception {
		// Skipped without an X display, because the script path posts work to the UI thread.
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		WorkSpace ws = workspace(2);
		NmrDataID id = onDisk(ws, "js");
		NmrDataCenter.getInstance().addNmrDataSet(id, ws);
		NmrDataCenter.getInstance().setActiveNmrDataSet(id);

		ScriptEngineUtil.injectScript("tilt()");
		// tilt() queues its work on the UI thread.
		Display display = Display.getDefault();
		long end = System.currentTimeMillis() + 5000;
		// Waits up to 5 s for trace 0 point 0 to stop reading 0. The tilt moves point 4's value 4
		// there, so the change shows the work ran.
		while (ws.getSpectrumData().getTrace(0).getRealData()[0] == 0f && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				Thread.sleep(10);
			}
		}
		// Drains any events still queued before the checks.
		while (display.readAndDispatch()) {
		}

		assertAutoTilted(real(ws.getSpectrumData()));
		// The saved file must hold the same tilted data.
		SpectrumData saved = new WnmrIn().readSpectrumInNmrFile(new File(id.filePath), "/spec", "", false);
		assertAutoTilted(real(saved));
		assertTrue(new WnmrIn().readLog(id.filePath, "").contains("automatic tilt"));
	}

	@Test
	void pythonTiltServiceAutoTiltsTheCurrentWorkspace() throws Exception {
		WorkSpace ws = workspace(2);
		// The service acts on PythonDataCenter's current workspace and needs no Display.
		PythonDataCenter.getInstance().setCurrWorkSpace(onDisk(ws, "py"), ws);

		((IPyTiltCmd) services.get(IPyTiltCmd.class.getName())).tilt();

		assertAutoTilted(real(ws.getSpectrumData()));
	}

	@Test
	void pythonTiltRefuses1DDataAndLeavesItAlone() throws Exception {
		WorkSpace ws = workspace(1);
		PythonDataCenter.getInstance().setCurrWorkSpace(onDisk(ws, "py1d"), ws);

		Exception e = assertThrows(Exception.class, () -> ((IPyTiltCmd) services.get(IPyTiltCmd.class.getName())).tilt());
		// trim() allows whitespace around the message.
		assertEquals("Only 2D data is supported.", e.getMessage().trim());
		// Trace 0 point 1 still holds 1, so nothing was shifted.
		assertEquals(1f, ws.getSpectrumData().getTrace(0).getRealData()[1]);
	}

	@Test
	void tiltHandlerRefuses1DDataBeforeOpeningTheDialog() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		WorkSpace ws = workspace(1);
		NmrDataID id = onDisk(ws, "handler1d");
		NmrDataCenter.getInstance().addNmrDataSet(id, ws);
		NmrDataCenter.getInstance().setActiveNmrDataSet(id);
		Display display = Display.getDefault();
		// Shell counts before and after show whether a dialog was opened.
		int shells = display.getShells().length;

		new TiltHandler().execute(new ExecutionEvent());
		while (display.readAndDispatch()) {
		}

		// The count is unchanged, so no dialog shell was left open, and the data point below is
		// unmoved.
		assertEquals(shells, display.getShells().length);
		assertEquals(1f, ws.getSpectrumData().getTrace(0).getRealData()[1]);
	}

	/** The dialog's row tilt: the user factor times points / traces, 0.5 * 16 / 8 = 1. */
	@Test
	void rowTiltScalesTheFactorByTheAspectRatio() throws Exception {
		WorkSpace ws = workspace(2);
		// Type 1 is the row tilt with user factor 0.5; scaled by 16 / 8 it gives 1, the same
		// result as auto.
		new TiltProcess(ws.getParameterSet("acquparas"), 1, 0.5f).execute(ws.getSpectrumData());
		assertAutoTilted(real(ws.getSpectrumData()));
	}

	/** Column tilt moves values between traces at one point: 1.0 * 8 / 16 = 0.5 per point. */
	@Test
	void columnTiltShiftsAlongTraces() throws Exception {
		WorkSpace ws = workspace(2);
		// Type 2 is the column tilt. Point j moves values across traces by (int)(0.5 * (8 - j)):
		// point 0 by 4, and point 15 by (int)(-3.5) = -3.
		new TiltProcess(ws.getParameterSet("acquparas"), 2, 1.0f).execute(ws.getSpectrumData());
		SpectrumData data = ws.getSpectrumData();
		for (int j = 0; j < POINTS; j++) {
			int shift = (int) (0.5f * (POINTS / 2 - j));
			for (int i = 0; i < TRACES; i++) {
				// Trace i at point j reads the value from trace i - shift, wrapped into 0..7; at
				// point 0, trace 0 gets trace 4's 400.
				assertEquals(100 * Math.floorMod(i - shift, TRACES) + j, data.getTrace(i).getRealData()[j]);
			}
		}
	}

	/** sw1 40 over sw 16 gives factor 5: trace 0 is shifted by 20 points, more than its 16. */
	@Test
	void autoTiltWrapsShiftsLongerThanTheTrace() throws Exception {
		WorkSpace ws = workspace(2);
		// sw1 is replaced by removing it and adding it again, leaving one parameter of that name.
		ws.getParameterSet("acquparas").removeParameter("sw1");
		ws.getParameterSet("acquparas").addParameter(new ParameterDouble("sw1", 40.0, null, null, null));
		// The factor 5 expected here and 1 with sw1 8 both equal sw1 / sw times points / traces:
		// 40 / 16 * 16 / 8 = 5.
		new TiltProcess(ws.getParameterSet("acquparas"), 0, 0).execute(ws.getSpectrumData());
		float[][] rows = real(ws.getSpectrumData());
		for (int i = 0; i < TRACES; i++) {
			for (int j = 0; j < POINTS; j++) {
				// Trace 0 shifts by 20, which wraps to 4 within 16 points, so its point 0 reads 4.
				assertEquals(100 * i + Math.floorMod(j + 5 * (TRACES / 2 - i), POINTS), rows[i][j], "trace " + i + " point " + j);
			}
		}
	}

	/** An unknown type falls back to auto; without sw parameters auto tilt leaves the data alone. */
	@Test
	void unknownTypeIsAutoAndMissingSwLeavesDataUntouched() throws Exception {
		WorkSpace ws = workspace(2);
		// Type 7 is not a known type, so the 1.5 factor has no effect and the auto result appears.
		new TiltProcess(ws.getParameterSet("acquparas"), 7, 1.5f).execute(ws.getSpectrumData());
		assertAutoTilted(real(ws.getSpectrumData()));

		WorkSpace bare = workspace(2);
		bare.getParameterSet("acquparas").removeParameter("sw1");
		// With sw1 removed, auto tilt has no factor to compute.
		new TiltProcess(bare.getParameterSet("acquparas"), 0, 0).execute(bare.getSpectrumData());
		// Trace 0 point 1 still reads 1, so nothing moved.
		assertEquals(1f, bare.getSpectrumData().getTrace(0).getRealData()[1]);
	}
}
