/*
 * Runs the symmetry commands end to end. It builds an extension registry from three plugin.xml
 * files, then starts the script engine and this part's Activator against a proxy BundleContext. It
 * drives sym and symj through scripts, through the Python service and through the algorithm
 * directly. Small 2D workspaces saved as HDF5 files in a temporary directory let each test compare
 * the changed spectrum, the file on disk and its log. Services registered during start are kept in
 * two static maps shared by all tests, and each test clears the active data set and current
 * workspace afterwards.
 */
package com.solrotra.nmr.process.symmetry;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.common.interfaces.IScriptEngine;
import com.solrotra.nmr.common.interfaces.IUserPermissions;
import com.solrotra.nmr.common.interfaces.py.IPySymmetryCmd;
import com.solrotra.nmr.common.struct.CommonStruct.AcquMode;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.PythonDataCenter;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.core.scriptengine.rhino.MyRhinoScriptEngineNew;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.symmetry.algorithm.SymmetryAlgorithm;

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
 * The part as the program joins it: the extension registry holds the EASE stand-in's, 036's and
 * this part's plugin.xml; 036's engine starts at preStartup, then the Activator loads the two
 * script modules and registers the Python service, all in one stand-in bundle context.
 */
class SymmetryJobsTest {

	/**
	 * Registered service objects, keyed by class name; the proxy context's getService returns
	 * them.
	 */
	private static final Map<String, Object> services = new HashMap<>();
	/**
	 * One reference per registered name. getService finds a service by matching its reference by
	 * identity, so each registration gets its own proxy object.
	 */
	private static final Map<String, ServiceReference<?>> references = new HashMap<>();

	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		Object token = new Object();
		// A new registry whose master token is token; each addContribution below passes the same
		// object.
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		add(registry, pluginXml(BootStrapper.class), "org.eclipse.ease", token);
		add(registry, pluginXml(com.solrotra.nmr.core.scriptengine.Activator.class),
				com.solrotra.nmr.core.scriptengine.Activator.PLUGIN_ID, token);
		add(registry, SymmetryJobsTest.class.getResource("/plugin.xml"), Activator.PLUGIN_ID, token);
		// Made the default provider, so code that asks RegistryFactory for the registry sees these
		// three contributions.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);

		// Only getSymbolicName answers, with this part's plugin id; every other Bundle call
		// returns null.
		Bundle bundle = (Bundle) proxy(Bundle.class, (p, m, a) -> m.getName().equals("getSymbolicName") ? Activator.PLUGIN_ID : null);
		BundleContext context = (BundleContext) proxy(BundleContext.class, (p, m, a) -> switch (m.getName()) {
		case "registerService" -> {
			// The first argument may be a Class or a String name, so both are folded into the same
			// name key.
			String name = a[0] instanceof Class ? ((Class<?>) a[0]).getName() : (String) a[0];
			services.put(name, a[1]);
			references.put(name, (ServiceReference<?>) proxy(ServiceReference.class, (p2, m2, a2) -> null));
			yield null;
		}
		case "getServiceReference" -> references.get(a[0] instanceof Class ? ((Class<?>) a[0]).getName() : a[0]);
		// Filters are ignored: a registered name yields a one-element array, and an unknown name
		// yields null.
		case "getServiceReferences" -> references.containsKey(a[0]) ? new ServiceReference<?>[] { references.get(a[0]) } : null;
		// Finds the name whose reference is this exact object and returns its service, or null.
		case "getService" -> references.entrySet().stream().filter(e -> e.getValue() == a[0])
				.map(e -> services.get(e.getKey())).findFirst().orElse(null);
		case "ungetService" -> true;
		case "getBundle" -> bundle;
		// Any other context call returns null.
		default -> null;
		});
		// Sets the common Activator's static context field by reflection, so code that reads it
		// gets this proxy.
		java.lang.reflect.Field common = com.solrotra.nmr.common.Activator.class.getDeclaredField("context");
		common.setAccessible(true);
		common.set(null, context);
		// Every boolean permission query answers true, so permission-gated commands run.
		context.registerService(IUserPermissions.class.getName(),
				proxy(IUserPermissions.class, (p, m, a) -> m.getReturnType() == boolean.class ? true : null), null);

		// Both activators share the one context, so a service one registers can be found by the
		// other through the maps.
		new com.solrotra.nmr.core.scriptengine.Activator().start(context);
		NmrListeners.getInstance().firePreStartup();
		new Activator().start(context);
	}

	@AfterAll
	static void stop() {
		((MyRhinoScriptEngineNew) services.get(IScriptEngine.class.getName())).terminate();
	}

	@AfterEach
	void deactivate() {
		// Clears the global selections so one test's workspace cannot be picked up by the next.
		NmrDataCenter.getInstance().setActiveNmrDataSet(null);
		PythonDataCenter.getInstance().setCurrWorkSpace(null, null);
	}

	/**
	 * Finds plugin.xml next to a class: inside its jar through a jar: URL, otherwise in its class
	 * folder.
	 */
	private static URL pluginXml(Class<?> inBundle) throws Exception {
		URL location = inBundle.getProtectionDomain().getCodeSource().getLocation();
		return location.getPath().endsWith(".jar") ? new URL("jar:" + location + "!/plugin.xml")
				: new URL(location, "plugin.xml");
	}

	private static void add(IExtensionRegistry registry, URL file, String contributor, Object token) throws Exception {
		try (InputStream in = file.openStream()) {
			// With persist false, the contribution lives only in this registry; the URL string
			// serves as its name.
			registry.addContribution(in, ContributorFactorySimple.createContributor(contributor), false,
					file.toString(), null, token);
		}
	}

	/**
	 * A dynamic proxy of one interface, backed by the given handler and loaded by the test's class
	 * loader.
	 */
	private static Object proxy(Class<?> type, InvocationHandler handler) {
		return Proxy.newProxyInstance(SymmetryJobsTest.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	/**
	 * Takes alternating names and values. Integer values become int parameters and any other value
	 * is cast to String, so set("p", "si", 4, "mode", "qf") gives int si 4 and string mode qf. An
	 * odd count of arguments fails at the missing value.
	 */
	private static ParameterSet set(String name, Object... nameValue) {
		ParameterSet set = new ParameterSet(name);
		for (int i = 0; i < nameValue.length; i += 2) {
			String n = (String) nameValue[i];
			set.addParameter(nameValue[i + 1] instanceof Integer
					? new ParameterInt(n, (Integer) nameValue[i + 1], null, null, null)
					: new ParameterString(n, (String) nameValue[i + 1], null, null, null));
		}
		return set;
	}

	/** A 2D workspace holding the given rows as its spectrum (real parts; imaginary zero). */
	private static WorkSpace spectrum2D(String acqmode1, float[][] rows) throws Exception {
		// procpara and procparas both get procdim 2, si as the points per row and si1 as the row
		// count; for COSY both sizes are 4.
		Object[] proc = { "procdim", 2, "si", rows[0].length, "si1", rows.length };
		WorkSpace ws = new WorkSpace("exp", set("acqupara", "pulseseq", "cosy"), set("acquparas", "dimension", 2, "acqmode1", acqmode1),
				set("procpara", proc), set("procparas", proc));
		List<Trace> traces = new ArrayList<>();
		for (float[] row : rows) {
			// Each row is cloned, so the processing cannot change the caller's array, such as
			// COSY, which other tests reuse.
			traces.add(new Trace(row.clone(), new float[row.length]));
		}
		ws.addNmrData(new SpectrumData("spec", Dimension.DIM_2, traces));
		return ws;
	}

	private static NmrDataID onDisk(WorkSpace ws, String name) throws Exception {
		// The file is written into the class's temp directory and the write must succeed; the
		// returned id points at that file.
		File file = dir.resolve(name + ".nmr").toFile();
		assertTrue(new WnmrOut().createHDF5File(file, ws, "tester", null, false));
		return new NmrDataID(file.getPath(), "");
	}

	private static NmrDataID activate(WorkSpace ws, String name) throws Exception {
		NmrDataID id = onDisk(ws, name);
		// The data set is registered and made active, which is where the script commands find
		// their data in these tests.
		NmrDataCenter.getInstance().addNmrDataSet(id, ws);
		NmrDataCenter.getInstance().setActiveNmrDataSet(id);
		return id;
	}

	private static float[][] rows(SpectrumData spec) {
		float[][] out = new float[spec.getTraceNum()][];
		for (int i = 0; i < out.length; i++) {
			// Copies are taken, so later processing cannot change rows already captured.
			out[i] = spec.getTrace(i).getRealData().clone();
		}
		return out;
	}

	/** Runs a script command and then the display work the handler posts. */
	private static void runScript(String script) {
		// Pumps the display for a fixed two seconds whenever the work ends, because the handler
		// posts its work to the UI thread.
		Display display = Display.getDefault();
		ScriptEngineUtil.injectScript(script);
		long end = System.currentTimeMillis() + 2000;
		while (System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				// When the display is idle, a 20 ms timer wakes sleep() so the loop rechecks the
				// deadline instead of blocking.
				display.timerExec(20, () -> { });
				display.sleep();
			}
		}
	}

	/**
	 * The 4x4 spectrum is square, so the COSY path accepts it; its off-diagonal pairs differ in
	 * both magnitude and sign.
	 */
	private static final float[][] COSY = { { 9, 2, -6, 1 }, { 5, 8, 3, 4 }, { 4, -1, 7, -2 }, { 3, 6, 5, 9 } };

	@Test
	void symScriptCommandMakesTheCosySpectrumSymmetricAndSavesIt() throws Exception {
		// Skipped without an X display, because the script path needs a Display.
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		WorkSpace ws = spectrum2D("", COSY);
		NmrDataID id = activate(ws, "sym");

		runScript("loadModule('/Process/SymmetryCosy'); sym()");

		// UNDEFINED mode: each pair gets the smaller magnitude, each point keeps its own sign;
		// the diagonal stays.
		float[][] expected = { { 9, 2, -4, 1 }, { 2, 8, 1, 4 }, { 4, -1, 7, -2 }, { 1, 4, 2, 9 } };
		// Take the pair (0,2) = -6 and (2,0) = 4. The smaller magnitude is 4, so (0,2) becomes -4
		// and (2,0) stays 4. Likewise (1,0) = 5 against (0,1) = 2 turns (1,0) into 2.
		assertArrayEquals(expected, rows(ws.getSpectrumData()));
		// Reading the saved file back shows the command also wrote the result to disk; row 3 is
		// checked as a sample.
		assertArrayEquals(expected[3], new WnmrIn().readSpectrumInNmrFile(new File(id.filePath), "/spec", "", false)
				.getTrace(3).getRealData());
		// The command also appends an entry to the file's log.
		assertTrue(new WnmrIn().readLog(id.filePath, "").contains("symmetry COSY-like"));
	}

	@Test
	void symjScriptCommandMirrorsRowsOfTheJResolvedSpectrumAndSavesIt() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		// Not square: J-resolved takes it. Row i pairs with row 4-i; the middle row stays.
		WorkSpace ws = spectrum2D("", new float[][] { { 1, 5, 3 }, { 2, -2, 6 }, { 7, 7, 7 }, { 4, 0, -1 }, { 3, -5, 2 } });
		NmrDataID id = activate(ws, "symj");

		runScript("loadModule('/Process/SymmetryJ'); symj()");

		// Each mirrored pair takes the signed minimum point by point, and both rows get it. Rows 1
		// and 3, {2,-2,6} and {4,0,-1}, give {2,-2,-1}.
		float[][] expected = { { 1, -5, 2 }, { 2, -2, -1 }, { 7, 7, 7 }, { 2, -2, -1 }, { 1, -5, 2 } };
		assertArrayEquals(expected, rows(ws.getSpectrumData()));
		assertTrue(new WnmrIn().readLog(id.filePath, "").contains("symmetry J-Resolved"));
	}

	@Test
	void pythonServiceSymmetrisesTheCurrentWorkspace() throws Exception {
		// QF takes the signed minimum of each pair.
		WorkSpace ws = spectrum2D("qf", COSY);
		// The Python service acts on PythonDataCenter's current workspace rather than the active
		// data set, and this test has no display check.
		PythonDataCenter.getInstance().setCurrWorkSpace(onDisk(ws, "py"), ws);
		IPySymmetryCmd cmd = (IPySymmetryCmd) services.get(IPySymmetryCmd.class.getName());

		cmd.sym();

		// The pair (0,2) = -6 and (2,0) = 4 both become -6, and the diagonal 9, 8, 7, 9 is kept.
		assertArrayEquals(new float[][] { { 9, 2, -6, 1 }, { 2, 8, -1, 4 }, { -6, -1, 7, -2 }, { 1, 4, -2, 9 } },
				rows(ws.getSpectrumData()));

		// symj on the same data: rows 0/3 and 1/2 take their signed minimum.
		cmd.symj();
		// Rows 0 and 3 of the symmetrised data, {9,2,-6,1} and {1,4,-2,9}, both become {1,2,-6,1}.
		assertArrayEquals(new float[][] { { 1, 2, -6, 1 }, { -6, -1, -1, -2 }, { -6, -1, -1, -2 }, { 1, 2, -6, 1 } },
				rows(ws.getSpectrumData()));
	}

	@Test
	void cosyDeclinesANonSquareSpectrumAndBothDeclineNoSpectrum() throws Exception {
		float[][] data = { { 1, 5, 3 }, { 2, -2, 6 } };
		WorkSpace ws = spectrum2D("", data);
		// Two rows of three points are not square, so SymmetryCosy returns false and the rows stay
		// as they were.
		assertFalse(SymmetryAlgorithm.SymmetryCosy(AcquMode.UNDEFINED, ws));
		assertArrayEquals(data, rows(ws.getSpectrumData()));

		WorkSpace empty = new WorkSpace();
		// A workspace with no spectrum makes both algorithms return false instead of throwing.
		assertFalse(SymmetryAlgorithm.SymmetryCosy(AcquMode.QF, empty));
		assertFalse(SymmetryAlgorithm.SysmmetryJSpec(empty));
	}

	@Test
	void pythonCommandsRefuseA1DWorkspace() throws Exception {
		// dimension and procdim 1 mark the data as 1D, and no spectrum is added.
		WorkSpace ws = new WorkSpace("exp", set("acqupara", "pulseseq", "s2pul"), set("acquparas", "dimension", 1, "acqmode1", ""),
				set("procpara"), set("procparas", "procdim", 1));
		PythonDataCenter.getInstance().setCurrWorkSpace(onDisk(ws, "py1d"), ws);
		IPySymmetryCmd cmd = (IPySymmetryCmd) services.get(IPySymmetryCmd.class.getName());
		// Both commands throw on 1D data, and the workspace still has no spectrum afterwards.
		assertThrows(Exception.class, cmd::sym);
		assertThrows(Exception.class, cmd::symj);
		assertNull(ws.getSpectrumData());
	}
}
