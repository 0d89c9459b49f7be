/*
 * Runs the process-common plugin end to end. start() builds an extension registry from several
 * plugin.xml contributions, fills a proxy BundleContext backed by the static services and
 * references maps, and then starts the script engine, fires preStartup and starts this plugin's
 * Activator, in that order. Tests then drive transforms through injected scripts, the Python
 * IFtCommand service, IAutoFtCommand, JsFtCommand, registry-loaded steps and the trace dialog.
 * Data comes from fid1D(), is written to .nmr files in the shared temp directory, and is made
 * active through NmrDataCenter. Cleanup clears the active set and the Python workspace after each
 * test, and the script engine is terminated once at the end; tests that need a display are skipped
 * when DISPLAY is unset.
 */
package com.solrotra.nmr.process.common;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.solrotra.nmr.algorithm.AlgorithmFactoryImp;
import com.solrotra.nmr.common.interfaces.IAutoFtCommand;
import com.solrotra.nmr.common.interfaces.IDataProcess;
import com.solrotra.nmr.common.interfaces.IUserPermissions;
import com.solrotra.nmr.common.interfaces.py.IFtCommand;
import com.solrotra.nmr.common.struct.CommonStruct.AcquMode;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithmFactory;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.PythonDataCenter;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.WorkSpace4Python;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.core.scriptengine.rhino.MyRhinoScriptEngineNew;
import com.solrotra.nmr.io.datainout.commonread.WNMRParamReader;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.algorithm.FTCompositeProcess;
import com.solrotra.nmr.process.common.jscommands.JsFtCommand;
import com.solrotra.nmr.process.common.ui.SelectTraceDialog;
import com.solrotra.nmr.process.common.others.DPLog;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.ArrayUtils;
import com.solrotra.nmr.process.common.utils.FFTUtils;
import com.solrotra.nmr.process.common.utils.SpectrumConverter;
import com.solrotra.nmr.process.custom.extensions.beans.ProcessAlgorithmBean;
import com.solrotra.nmr.process.custom.extensions.interfaces.AbstractNmrProcess;
import com.solrotra.nmr.process.custom.extensions.provider.ProcessAlgorithmProvider;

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
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ease.modules.BootStrapper;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.ThrowingConsumer;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The part as the program joins it: the extension registry holds the EASE stand-in's, 036's,
 * 087's and 084's plugin.xml (plus test-contributions.xml, an "fft" step standing in for 094's);
 * 036's engine starts at preStartup, then 084's Activator loads its script modules and registers
 * its services. Services (the js engine, user permissions, 005's algorithm factory, 084's own)
 * live in one stand-in bundle context.
 */
class ProcessCommonTest {

	/** Stands in for 094's FFTProcess: FFTUtils on every trace. */
	public static class Fft extends AbstractNmrProcess {
		/**
		 * Converts each trace to staggered complex form, transforms it, and takes s[0] and s[1] as
		 * the new real and imaginary parts; the result is always a 1D SpectrumData named "spec",
		 * whatever the input's dimension.
		 */
		public AbstractFidSpectrumData execute(AbstractFidSpectrumData data) {
			List<Trace> traces = new ArrayList<>();
			for (Trace t : data.getTraces()) {
				float[][] s = FFTUtils.complexFloatFFT_1D(ArrayUtils.reImToStagger(t.getRealData(), t.getImagData()));
				traces.add(new Trace(s[0], s[1]));
			}
			return new SpectrumData("spec", Dimension.DIM_1, traces);
		}
	}

	/**
	 * With a signal at bin F, the tests expect the shifted spectrum's peak at N / 2 + F = 128 + 20
	 * = 148.
	 */
	private static final int N = 256;
	private static final int F = 20;

	/**
	 * Both maps are keyed by service class name; getService finds the service by matching the
	 * reference object by identity.
	 */
	private static final Map<String, Object> services = new HashMap<>();
	private static final Map<String, ServiceReference<?>> references = new HashMap<>();
	private static BundleContext context;

	/**
	 * Static, so all tests share one directory; every test writes under its own file name.
	 */
	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		// addContribution accepts a contribution only with a token the registry was created with,
		// so the same object goes to every add() call.
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		add(registry, pluginXml(BootStrapper.class), "org.eclipse.ease", token);
		add(registry, pluginXml(com.solrotra.nmr.core.scriptengine.Activator.class),
				com.solrotra.nmr.core.scriptengine.Activator.PLUGIN_ID, token);
		add(registry, pluginXml(ProcessAlgorithmProvider.class), "com.solrotra.nmr.process.custom.extensions", token);
		add(registry, ProcessCommonTest.class.getResource("/plugin.xml"), Activator.PLUGIN_ID, token);
		add(registry, ProcessCommonTest.class.getResource("/test-contributions.xml"), "com.solrotra.nmr.test", token);
		// Makes the code under test obtain this registry from RegistryFactory.getRegistry().
		RegistryFactory.setDefaultRegistryProvider(() -> registry);

		// The bundle proxy answers only getSymbolicName, with this plugin's id, and returns null
		// for every other method.
		Bundle bundle = (Bundle) proxy(Bundle.class, (p, m, a) -> m.getName().equals("getSymbolicName") ? Activator.PLUGIN_ID : null);
		context = (BundleContext) proxy(BundleContext.class, (p, m, a) -> switch (m.getName()) {
		// Accepts a Class or a String name and stores the service with a fresh reference proxy;
		// registering a name again replaces both, and callers get no ServiceRegistration back.
		case "registerService" -> {
			String name = a[0] instanceof Class ? ((Class<?>) a[0]).getName() : (String) a[0];
			services.put(name, a[1]);
			references.put(name, (ServiceReference<?>) proxy(ServiceReference.class, (p2, m2, a2) -> null));
			yield null;
		}
		case "getServiceReference" -> references.get(a[0] instanceof Class ? ((Class<?>) a[0]).getName() : a[0]);
		// The filter argument is ignored, and null comes back when the name is unknown.
		case "getServiceReferences" -> references.containsKey(a[0]) ? new ServiceReference<?>[] { references.get(a[0]) } : null;
		case "getService" -> references.entrySet().stream().filter(e -> e.getValue() == a[0])
				.map(e -> services.get(e.getKey())).findFirst().orElse(null);
		case "ungetService" -> true;
		case "getBundle" -> bundle;
		default -> null;
		});
		// The common Activator's static context is set by reflection, so code that reaches
		// services through that class sees these maps.
		java.lang.reflect.Field common = com.solrotra.nmr.common.Activator.class.getDeclaredField("context");
		common.setAccessible(true);
		common.set(null, context);
		// Every boolean permission check is answered true; any other method gets null.
		context.registerService(IUserPermissions.class.getName(),
				proxy(IUserPermissions.class, (p, m, a) -> m.getReturnType() == boolean.class ? true : null), null);
		context.registerService(IAlgorithmFactory.class.getName(), new AlgorithmFactoryImp(), null);

		// A UI thread for the display refreshes the script commands post.
		if (System.getenv("DISPLAY") != null) {
			Display.getDefault();
		}
		// The engine has to start and preStartup has to fire before this Activator starts, since
		// its start loads script modules into that engine.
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
		// Clearing both data centers makes each test start with no active or current workspace,
		// which noActiveWorkspace depends on.
		NmrDataCenter.getInstance().setActiveNmrDataSet(null);
		PythonDataCenter.getInstance().setCurrWorkSpace(null, null);
	}

	private static URL pluginXml(Class<?> inBundle) throws Exception {
		// A jar location becomes a jar: URL to its plugin.xml; a class directory is resolved
		// relative to its location, which works because a directory code source ends in a slash.
		URL location = inBundle.getProtectionDomain().getCodeSource().getLocation();
		return location.getPath().endsWith(".jar") ? new URL("jar:" + location + "!/plugin.xml")
				: new URL(location, "plugin.xml");
	}

	private static void add(IExtensionRegistry registry, URL file, String contributor, Object token) throws Exception {
		try (InputStream in = file.openStream()) {
			// Contributions are not persisted, and the URL text serves as the contribution's name.
			registry.addContribution(in, ContributorFactorySimple.createContributor(contributor), false,
					file.toString(), null, token);
		}
	}

	private static Object proxy(Class<?> type, InvocationHandler handler) {
		return Proxy.newProxyInstance(ProcessCommonTest.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	/**
	 * Takes name/value pairs: an Integer value becomes a ParameterInt and anything else is cast to
	 * a String parameter, so an odd count or another value type throws.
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

	/** A 1D FID: one decaying complex exponential at bin F of N points. */
	private static WorkSpace fid1D() throws Exception {
		// The same pairs feed both processing sets, but set() builds separate ParameterSet objects
		// from them.
		Object[] proc = { "si", N, "procdim", 1, "specstyle", "phased", "wdw", "no" };
		WorkSpace ws = new WorkSpace("exp", set("acqupara", "pulseseq", "s2pul"), set("acquparas", "dimension", 1, "np", N),
				set("procpara", proc), set("procparas", proc));
		float[] re = new float[N];
		float[] im = new float[N];
		for (int t = 0; t < N; t++) {
			// The amplitude falls to 1/e after 60 points.
			double decay = Math.exp(-t / 60.0);
			// The cos/sin pair runs F cycles over N points, a single positive frequency, so the
			// transform has one peak at bin F before the shift.
			re[t] = (float) (Math.cos(2 * Math.PI * F * t / N) * decay);
			im[t] = (float) (Math.sin(2 * Math.PI * F * t / N) * decay);
		}
		ws.addNmrData(new FidData("fid", Dimension.DIM_1, List.of(new Trace(re, im))));
		return ws;
	}

	/** The workspace written to a new .nmr file, as data sets are opened from disk. */
	private static NmrDataID onDisk(WorkSpace ws, String name) throws Exception {
		File file = dir.resolve(name + ".nmr").toFile();
		// createHDF5File must return true, or the test fails here instead of later when the file
		// is read.
		assertTrue(new WnmrOut().createHDF5File(file, ws, "tester", null, false));
		return new NmrDataID(file.getPath(), "");
	}

	private static NmrDataID activate(WorkSpace ws, String name) throws Exception {
		NmrDataID id = onDisk(ws, name);
		NmrDataCenter.getInstance().addNmrDataSet(id, ws);
		NmrDataCenter.getInstance().setActiveNmrDataSet(id);
		return id;
	}

	private static int argMax(float[] a) {
		// Ties keep the earliest index because the comparison is strict.
		int k = 0;
		for (int i = 1; i < a.length; i++) {
			if (a[i] > a[k]) {
				k = i;
			}
		}
		return k;
	}

	private static Trace savedSpectrum(NmrDataID id) throws Exception {
		// Reads "/spec" back from the file, so a caller sees what the process saved, not what is
		// in memory.
		return new WnmrIn().readSpectrumInNmrFile(new File(id.filePath), "/spec", "", false).getTrace(0);
	}

	@Test
	void ftScriptCommandPutsThePeakAtItsFrequencyAndSavesIt() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		WorkSpace ws = fid1D();
		NmrDataID id = activate(ws, "js");

		ScriptEngineUtil.injectScript("ft()");

		// fftshift puts frequency 0 at N/2.
		assertEquals(N / 2 + F, argMax(ws.getSpectrumData().getTrace(0).getRealData()));
		assertEquals(N / 2 + F, argMax(savedSpectrum(id).getRealData()));
		// The logged line must carry the ft command with its si parameter.
		assertTrue(new WnmrIn().readLog(id.filePath, "").contains(" ft si="));
	}

	@Test
	void queued3DTransformStaysWithTheDataSetItWasIssuedFor() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		WorkSpace ws3 = new WorkSpace("exp3", set("acqupara"), set("acquparas", "dimension", 3, "np", 1, "np1", 1, "np2", 1),
				set("procpara"), set("procparas"));
		ws3.addNmrData(new FidData("fid", Dimension.DIM_3, List.of(new Trace(new float[1], new float[1]))));
		// a file to stand behind the set (the 3D set itself is not written)
		NmrDataID id3 = onDisk(fid1D(), "queued3d");
		// The 3D workspace is registered under the ID of a 1D file written by onDisk.
		NmrDataCenter.getInstance().addNmrDataSet(id3, ws3);
		NmrDataCenter.getInstance().setActiveNmrDataSet(id3);
		WorkSpace ws1 = fid1D();
		// the system folders the transform copies its config into go under user.dir
		String userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", dir.toString());
		// With the job manager suspended, the ft job for the 3D set waits, so the active set can
		// change before the job runs.
		Job.getJobManager().suspend();
		try {
			ScriptEngineUtil.injectScript("ft()");
			// the user opens another data set while the 3D job still waits
			activate(ws1, "switched");
		} finally {
			Job.getJobManager().resume();
		}
		try {
			// Polls for up to 500 × 10 ms, five seconds, until the 3D set returns to
			// ProcessState.Default.
			for (int i = 0; i < 500 && ws3.getProcessState() != ProcessState.Default; i++) {
				Thread.sleep(10);
			}
		} finally {
			System.setProperty("user.dir", userDir);
		}
		// ws1 was active when the job ran, yet it has no spectrum, so the job worked on the set it
		// was issued for.
		assertNull(ws1.getSpectrumData());
	}

	@Test
	void absderScriptCommandGivesTheWaveletModulusAndMarksItAbsolute() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		WorkSpace ws = fid1D();
		float[] re = new float[N];
		float[] im = new float[N];
		for (int i = 0; i < N; i++) {
			// A Lorentzian of height 100 at point 80; at 82 the denominator is 1 + 4 / 4 = 2,
			// giving 50.
			re[i] = 100f / (1 + (i - 80) * (i - 80) / 4f);
		}
		ws.addNmrData(new SpectrumData("spec", Dimension.DIM_1, List.of(new Trace(re, im))));
		NmrDataID id = activate(ws, "absder");

		ScriptEngineUtil.injectScript("loadModule('/Process/SpecProcess'); absder(8)");

		// The test expects absder(8) to reach the CWT algorithm as 0.008, applied to the staggered
		// real and imaginary data.
		float[] expected = new AlgorithmFactoryImp().getAlgorithm()
				.preProcessByCWT(ArrayUtils.reImToStagger(re, im), 0.008f);
		Trace trace = ws.getSpectrumData().getTrace(0);
		assertEquals(expected.length, trace.getRealData().length);
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], trace.getRealData()[i], 1e-4f);
			assertEquals(0f, trace.getImagData()[i]);
		}
		// specstyle is changed to "absolute", and the saved file holds the same values as memory
		// at point 40.
		assertEquals("absolute", ws.getParameterSet("procparas").getParameter("specstyle").getStringValue());
		assertEquals(expected[40], savedSpectrum(id).getRealData()[40], 1e-4f);
		// No longer phased: a second absder leaves the data alone.
		ScriptEngineUtil.injectScript("absder()");
		assertEquals(expected[40], ws.getSpectrumData().getTrace(0).getRealData()[40], 1e-4f);
	}

	@Test
	void pythonFtServiceTransformsTheCurrentWorkspaceAndReferencesIt() throws Exception {
		WorkSpace ws = fid1D();
		NmrDataID id = onDisk(ws, "py");
		PythonDataCenter.getInstance().setCurrWorkSpace(id, ws);
		// 014's CalibrateListener stands behind this; it reads a set not open from the file.
		List<Object> asked = new ArrayList<>();
		// The listener records its arguments and reads the saved file while it runs, so the
		// spectrum has to be on disk by the time the reference is requested.
		NmrListeners.getInstance().addCalibrateListener((ids, forced, calculate, peakPicked) -> {
			asked.addAll(List.of(ids, forced, calculate, peakPicked));
			asked.add(argMax(assertDoesNotThrow(() -> savedSpectrum(id)).getRealData()));
		});

		((IFtCommand) services.get(IFtCommand.class.getName())).ft();
		NmrListeners.getInstance().removeCalibrateListener();

		assertEquals(N / 2 + F, argMax(ws.getSpectrumData().getTrace(0).getRealData()));
		// As the console ft: a first transform asks for the reference, once the spectrum is saved.
		assertEquals(List.of(List.of(id.filePath, id.treePath), false, true, true, N / 2 + F), asked);

		// So do ftabs, ftpwr, wft, wftabs and wftpwr, in both forms, as their console versions.
		IFtCommand py = (IFtCommand) services.get(IFtCommand.class.getName());
		// Five lambdas call the no-argument forms and five method references call the forms that
		// take the WorkSpace4Python passed in at accept.
		List<ThrowingConsumer<Object>> commands = List.of(a -> py.ftabs(), a -> py.ftpwr(), a -> py.wft(),
				a -> py.wftabs(), a -> py.wftpwr(), py::ftabs, py::ftpwr, py::wft, py::wftabs, py::wftpwr);
		List<Object> expected = new ArrayList<>();
		asked.clear();
		NmrListeners.getInstance().addCalibrateListener((ids, forced, calculate, peakPicked) -> asked.add(ids));
		for (ThrowingConsumer<Object> command : commands) {
			WorkSpace w = fid1D();
			// expected.size() gives each command its own file: py0, py1 and so on.
			NmrDataID i = onDisk(w, "py" + expected.size());
			PythonDataCenter.getInstance().setCurrWorkSpace(i, w);
			assertDoesNotThrow(() -> command.accept(new WorkSpace4Python(w, i)));
			expected.add(List.of(i.filePath, i.treePath));
		}
		NmrListeners.getInstance().removeCalibrateListener();
		// Each command asks for the reference once, with its own file path and tree path, in
		// order.
		assertEquals(expected, asked);
	}

	@Test
	void processingLogFindsTheConsoleInTheSetsAnImportStartsFrom() throws Exception {
		// The ListAppender collects every event the processing logger emits while it is attached.
		ListAppender<ILoggingEvent> errors = new ListAppender<>();
		errors.start();
		((Logger) NmrDPLog.proLogger()).addAppender(errors);
		for (String dim : List.of("1D", "2D", "3D")) {
			try (InputStream in = WNMRParamReader.class.getResourceAsStream("/data/WNMR_para_" + dim + "/wnmracqu")) {
				ParameterSet acqu = new WNMRParamReader("acqupara", in).GetParameterSet();
				// For the 1D, 2D and 3D parameter files, getConsole returns an empty string
				// without logging an error.
				assertEquals("", DPLog.getConsole(new WorkSpace("imported", acqu, set("acquparas"), set("procpara"), set("procparas"))));
			}
		}
		((Logger) NmrDPLog.proLogger()).detachAppender(errors);
		// "The parameter is null." after every transform of an imported set otherwise
		assertEquals(List.of(), errors.list);
	}

	@Test
	void autoFtServiceTransformsTheDataFileItIsGiven() throws Exception {
		NmrDataID id = onDisk(fid1D(), "auto");

		// 062 through the service, with the tree path it passes.
		((IAutoFtCommand) services.get(IAutoFtCommand.class.getName())).wfp4wks(id.filePath, "/");
		assertEquals(N / 2 + F, argMax(savedSpectrum(id).getRealData()));

		// 021 through the class as IDataProcess, on a workspace it read from the file.
		WorkSpace ws = new WnmrIn().readWorkSpaceInNmrFile(new File(id.filePath), "/", "", false, false);
		IDataProcess process = new JsFtCommand();
		assertTrue(process.execute(id.filePath, "/", ws, "robot"));
		assertEquals(N / 2 + F, argMax(ws.getSpectrumData().getTrace(0).getRealData()));
		// The user name passed to execute ends up in the file's log.
		assertTrue(new WnmrIn().readLog(id.filePath, "").contains("robot"));
		// An argument that is not a WorkSpace gets false instead of an exception.
		assertFalse(process.execute(id.filePath, "/", "not a workspace", "robot"));
	}

	@Test
	void algorithmContributionsRunAsTheProviderLoadsThem() throws Exception {
		Map<String, AbstractNmrProcess> steps = new HashMap<>();
		// Steps are keyed by bean name, so a duplicate name keeps only the last bean loaded.
		for (ProcessAlgorithmBean bean : ProcessAlgorithmProvider.getInstance().loadExtensions()) {
			steps.put(bean.getName(), bean.getProcess());
		}

		// Echo/anti-echo pairs recombine to (-d - b, c + a) and (c - a, d - b); an odd last trace stays.
		WorkSpace ws2 = new WorkSpace("exp2", set("acqupara"),
				set("acquparas", "dimension", 2, "acqmode1", "echo-antiecho"), set("procpara"), set("procparas"));
		FidData fid = new FidData("fid", Dimension.DIM_2, List.of(new Trace(new float[] { 1 }, new float[] { 2 }),
				new Trace(new float[] { 3 }, new float[] { 4 }), new Trace(new float[] { 5 }, new float[] { 6 })));
		ws2.addNmrData(fid);
		AbstractNmrProcess restruct = steps.get("datarestruct");
		restruct.setParams(ws2.getParameterSet("procpara"), ws2.getParameterSet("procparas"),
				ws2.getParameterSet("acquparas"));
		restruct.setDimensionType(com.solrotra.nmr.common.struct.CommonStruct.DimensionType.D2);
		float[][][] out = restruct.execute(fid).toArray();
		// With a = 1, b = 2, c = 3, d = 4: -4 - 2 = -6, 3 + 1 = 4, 3 - 1 = 2 and 4 - 2 = 2; the
		// third trace keeps 5 and 6. toArray indexes by trace, then real (0) or imaginary (1),
		// then point.
		assertEquals(List.of(-6f, 4f, 2f, 2f, 5f, 6f),
				List.of(out[0][0][0], out[0][1][0], out[1][0][0], out[1][1][0], out[2][0][0], out[2][1][0]));

		// Drift correction removes a constant offset under a peak from the real part.
		WorkSpace ws1 = fid1D();
		// A current Python workspace is set before the step runs; the ID names a path that is
		// never written.
		PythonDataCenter.getInstance().setCurrWorkSpace(new NmrDataID("/none.nmr", ""), ws1);
		float[] re = new float[2048];
		for (int i = 0; i < re.length; i++) {
			// An offset of 50 under a peak of 1000 at 700; at point 100 the peak adds about 0.04,
			// so the corrected value should be near 0 and the peak near 1000.
			re[i] = 50 + 1000f / (1 + (i - 700) * (i - 700) / 16f);
		}
		SpectrumData spec = new SpectrumData("spec", Dimension.DIM_1, List.of(new Trace(re, new float[2048])));
		steps.get("pydriftcorrect").execute(spec);
		assertEquals(0, spec.getTrace(0).getRealData()[100], 2);
		assertEquals(1000, spec.getTrace(0).getRealData()[700], 5);
	}

	@Test
	void pythonFtThatCannotTransformFailsAndLogsNothing() throws Exception {
		WorkSpace ws = fid1D();
		// si = 1 makes the transform impossible, so ft has to throw and nothing may be logged.
		ws.getParameterSet("procpara").getParameter("si").setValue(1, true, true);
		NmrDataID id = onDisk(ws, "pyfail");
		PythonDataCenter.getInstance().setCurrWorkSpace(id, ws);

		assertThrows(Exception.class, () -> ((IFtCommand) services.get(IFtCommand.class.getName())).ft());
		assertFalse(new WnmrIn().readLog(id.filePath, "").contains(" ft si="));
	}

	@Test
	void pythonWftpwrIsLoggedUnderItsOwnName() throws Exception {
		WorkSpace ws = fid1D();
		NmrDataID id = onDisk(ws, "pywftpwr");
		PythonDataCenter.getInstance().setCurrWorkSpace(id, ws);

		((IFtCommand) services.get(IFtCommand.class.getName())).wftpwr();
		// The log entry has to name wftpwr itself, not another transform.
		assertTrue(new WnmrIn().readLog(id.filePath, "").contains(" wftpwr "));
	}

	@Test
	void failedSingleTraceTransformGivesTheWorkspaceItsFidBack() throws Exception {
		// si and si1 are 1 for a 2D states set with 4 points, so the single-trace transform fails.
		Object[] proc = { "si", 1, "si1", 1, "specstyle", "phased" };
		WorkSpace ws = new WorkSpace("exp2", set("acqupara"),
				set("acquparas", "dimension", 2, "np", 4, "np1", 2, "acqmode1", "states"), set("procpara", proc), set("procparas", proc));
		FidData fid = new FidData("fid", Dimension.DIM_2, List.of(new Trace(new float[4], new float[4]),
				new Trace(new float[4], new float[4])));
		ws.addNmrData(fid);

		// the system folders a parameter change copies its config into go under user.dir
		String userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", dir.toString());
		try {
			// The parameter change inside the transform writes config folders, so user.dir points
			// at the temp directory until the call returns.
			assertFalse(FFTUtils.do2DFTProcess_ForOneTrace("/none.nmr", "", ws, "wft", FTCompositeProcess.WFMP_NAME, 1));
		} finally {
			System.setProperty("user.dir", userDir);
		}
		// After the failure the workspace holds the same FidData object and still reports
		// dimension 2.
		assertEquals(fid, ws.getFidData());
		assertEquals(2, ws.getParameterSet("acquparas").getParameter("dimension").getIntValue());
	}

	@Test
	void traceDialogOfTheSingleTraceTransformTakesAnEmptyIndexAsTheFirstTrace() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		WorkSpace ws = new WorkSpace("exp2", set("acqupara"), set("acquparas", "dimension", 2, "np", 4, "np1", 8),
				set("procpara"), set("procparas"));
		NmrDataID id = new NmrDataID(dir.resolve("trace.nmr").toString(), "");
		NmrDataCenter.getInstance().addNmrDataSet(id, ws);
		NmrDataCenter.getInstance().setActiveNmrDataSet(id);
		Shell shell = new Shell(Display.getDefault());
		// A non-blocking dialog lets the test type into it and press OK on the same thread.
		class Pick extends SelectTraceDialog {
			Pick() {
				super(shell);
				setBlockOnOpen(false);
			}

			int ok(String typed) {
				((Text) ((Composite) ((Composite) getDialogArea()).getChildren()[0]).getChildren()[1]).setText(typed);
				okPressed();
				return getReturnCode();
			}
		}
		try {
			// empty as the dialog opens, a trace in range, one past the last of np1 = 8
			List<Object> got = new ArrayList<>();
			// "" is read as trace 0, 5 stays 5, and 500 is clamped to np1 - 1 = 7.
			for (String typed : List.of("", "5", "500")) {
				Pick pick = new Pick();
				pick.open();
				got.add(assertDoesNotThrow(() -> pick.ok(typed)));
				got.add(pick.getSelectIndex());
			}
			assertEquals(List.of(Window.OK, 0, Window.OK, 5, Window.OK, 7), got);
		} finally {
			shell.dispose();
		}
	}

	@Test
	void twoDimensionalPowerSumsThePowersOfEachPair() {
		SpectrumData spec = new SpectrumData("spec", Dimension.DIM_2,
				List.of(new Trace(new float[] { 2 }, new float[] { 0 }), new Trace(new float[] { 1 }, new float[] { 0 })));
		// In STATES mode traces 0 and 1 form one pair, which the power conversion combines.
		new SpectrumConverter(spec, Dimension.DIM_2, AcquMode.STATES).convertToPower();
		// (2² + 1²) / 2, the largest magnitude
		assertEquals(2.5f, spec.getTrace(0).getRealData()[0], 1e-6f);
	}

	@Test
	void noActiveWorkspace() throws Exception {
		// AfterEach cleared the active set, so nothing is active here.
		assertNull(NmrDataCenter.getInstance().getActiveWorkSpace());
		// injectScript returns null when no workspace is active.
		assertNull(ScriptEngineUtil.injectScript("ft(); wft()"));

		Exception e = assertThrows(Exception.class, () -> ((IFtCommand) services.get(IFtCommand.class.getName())).ft());
		assertEquals("No active workspace.", e.getMessage());
	}

	@Test
	void wrongDimensionIsRefusedBeforeAnyProcessing() throws Exception {
		WorkSpace ws = fid1D();
		activate(ws, "dim");
		// ftf1 and wftf3 refuse 1D data, so no spectrum is created.
		ScriptEngineUtil.injectScript("ftf1(); wftf3()");
		assertNull(ws.getSpectrumData());

		// The Python side is given the same workspace, so the dimension check is tested through
		// the service as well.
		PythonDataCenter.getInstance().setCurrWorkSpace(NmrDataCenter.getInstance().getActiveNmrDataSetID(), ws);
		Exception e = assertThrows(Exception.class, () -> ((IFtCommand) services.get(IFtCommand.class.getName())).ftf1());
		assertEquals("Only 2D/3D data is supported.", e.getMessage());
		assertNull(ws.getSpectrumData());
	}
}
