/*
 * Runs the probe parameter bundle inside a plain JUnit run with no OSGi framework. A proxy
 * BundleContext keeps registered services in a map, and an extension registry is built from the
 * plugin.xml files of EASE, the engine and this bundle. The activators are then started by hand,
 * in the order their lookups need. The tests run getprobe through the script engine, or call the
 * registered Python-facing service directly, against workspaces placed in the data centers. They
 * then read back pw, plvl1, the decoupler values or the probe file. Before each test the default
 * probeparam.xml is copied over the probe file and the stop flag is cleared.
 */
package com.solrotra.nmr.core.probeparams;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.common.exception.jy.StopException;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.interfaces.py.IPyGetProbeCmd;
import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.PythonDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterDouble;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.core.probehead.ProbeConstants;
import com.solrotra.nmr.core.probehead.ProbeHeadManager;
import com.solrotra.nmr.core.probeparams.util.ShapePulseUtil;
import com.solrotra.nmr.datacenter.othermodel.TreeNode;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.ease.modules.BootStrapper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The part as the program joins it, on a fresh user.dir: the console config (026) and the probe
 * (031, which copies probeinfo.xml/probeparam.xml) start, 109 serves the pulse sequence through
 * 110, 036's js engine starts at preStartup with the modules of the extension registry, then 032's
 * Activator loads 'GetProbeParams' on it and registers IPyGetProbeCmd.
 */
class ProbeParamsTest {

	/** One pulse on f1 whose length and power take the probe's pw90 and plvl90. */
	private static final String SEQUENCE = """
			<?xml version="1.0" encoding="UTF-8"?>
			<Sequence name="s2pul" dimension="1" dimfn="1">
			  <Slices>
			    <Slice><Delay channel="f1" duration="d1" align="middle"/></Slice>
			    <Slice><Pulse channel="f1" duration="pw" align="middle" power="plvl1" phase="ph1" offset="fq1"/></Slice>
			    <Slice><Acquire channel="f1" duration="at" align="left" phase="ph2" points="np"/></Slice>
			  </Slices>
			  <PhaseTables>
			    <PhaseTable id="ph1" value="[0,90,180,270]"/>
			    <PhaseTable id="ph2" value="[0,90,180,270]"/>
			  </PhaseTables>
			  <Params type="en">
			    <Param id="pw" type="real" value="10" unit="u" probeparam="pw90"/>
			    <Param id="plvl1" type="real" value="50" probeparam="plvl90"/>
			    <Param id="d1" type="real" value="1"/>
			  </Params>
			</Sequence>
			""";

	@TempDir
	static Path home;
	/**
	 * Put back in stop, so later test classes in the same JVM see the real working directory.
	 */
	private static String savedUserDir;
	/**
	 * Backing store of the proxy context, from the name passed to registerService to the service
	 * object; registering the same name again replaces the earlier service.
	 */
	private static final Map<String, Object> services = new LinkedHashMap<>();
	private static BundleContext context;
	/**
	 * Kept in a field so stop shuts down the same engine instance that start began.
	 */
	private static final com.solrotra.nmr.core.scriptengine.Activator engineBundle = new com.solrotra.nmr.core.scriptengine.Activator();
	private static final Activator activator = new Activator();

	@BeforeAll
	static void start() throws Exception {
		// user.dir is switched before any activator runs; probeFile assumes the program's system
		// folder resolves under it, and so under home.
		savedUserDir = System.getProperty("user.dir");
		System.setProperty("user.dir", home.toString());
		context = registry();
		Object token = new Object();
		// The token given here is the registry's master token; addContribution must be passed the
		// same object or it refuses the contribution.
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// Each plugin.xml is contributed under its plugin id, so the extensions it declares are
		// owned by the right contributor.
		add(registry, BootStrapper.class, "org.eclipse.ease", token);
		add(registry, com.solrotra.nmr.core.scriptengine.Activator.class, com.solrotra.nmr.core.scriptengine.Activator.PLUGIN_ID, token);
		add(registry, Activator.class, Activator.PLUGIN_ID, token);
		// Code that asks RegistryFactory for the default registry now gets this one; it has to be
		// in place before preStartup, when the engine collects its modules.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		// The common bundle's static context is set by reflection, so service lookups made through
		// it reach the proxy instead of finding null.
		Field common = com.solrotra.nmr.common.Activator.class.getDeclaredField("context");
		common.setAccessible(true);
		common.set(null, context);

		// Two of these activators are handed null instead of the context; the order follows the
		// class comment, with the probe head started before anything reads the probe file.
		new com.solrotra.nmr.consolecomm.Activator().start(context);
		new com.solrotra.nmr.consolecfg.Activator().start(null);
		new com.solrotra.nmr.core.probehead.Activator().start(null);
		new com.solrotra.nmr.pulseqxml.Activator().start(context);
		// The pulse sequence bundle is not started; only its static context is set, so its service
		// lookups go through the proxy.
		com.solrotra.nmr.pulseseq.Activator.psContext = context;
		engineBundle.start(context);
		NmrListeners.getInstance().firePreStartup();

		// Started last, once preStartup has run, so the module load it queues finds a running
		// engine.
		activator.start(context);
		// the engine runs queued scripts in order: this returns once loadModule has run
		ScriptEngineUtil.executeSync("0");
	}

	@AfterAll
	static void stop() throws Exception {
		// Stops in reverse order of start, then terminates the engine service, which was
		// registered under the common IScriptEngine name but is an EASE engine.
		activator.stop(context);
		engineBundle.stop(context);
		((org.eclipse.ease.IScriptEngine) services.get(com.solrotra.nmr.common.interfaces.IScriptEngine.class.getName())).terminate();
		System.setProperty("user.dir", savedUserDir);
	}

	/** A service registry of one service per name, with the filterless lookups our code makes. */
	private static BundleContext registry() {
		// Only the service methods the code under test calls are handled; filters are ignored, and
		// each name holds at most one service.
		ClassLoader loader = ProbeParamsTest.class.getClassLoader();
		return (BundleContext) Proxy.newProxyInstance(loader, new Class<?>[] { BundleContext.class }, (p, m, a) -> {
			switch (m.getName()) {
			// The first argument is cast to String, so only the registerService overload that
			// takes one class name works with this proxy.
			case "registerService":
				services.put((String) a[0], a[1]);
				return null;
			case "getServiceReference":
				// The returned reference carries the service name as its toString. For example,
				// registerService("a.B", s) followed by getServiceReference("a.B") gives a
				// reference r, and getService(r) looks up r.toString(), "a.B", to return s.
				return services.containsKey((String) a[0]) ? reference((String) a[0]) : null;
			case "getServiceReferences":
				return services.containsKey((String) a[0]) ? new ServiceReference<?>[] { reference((String) a[0]) } : null;
			case "getService":
				return services.get(a[0].toString());
			case "ungetService":
				return true;
			default:
				return null;
			}
		});
	}

	/**
	 * Answers toString with the name and returns null for every other method.
	 */
	private static ServiceReference<?> reference(String name) {
		return (ServiceReference<?>) Proxy.newProxyInstance(ProbeParamsTest.class.getClassLoader(),
				new Class<?>[] { ServiceReference.class }, (r, m, a) -> m.getName().equals("toString") ? name : null);
	}

	/** Adds the plugin.xml at the root of the jar or classes folder that holds type. */
	private static void add(IExtensionRegistry registry, Class<?> type, String contributor, Object token) throws Exception {
		// getCodeSource().getLocation() is the jar or the classes folder the class was loaded
		// from.
		URL root = type.getProtectionDomain().getCodeSource().getLocation();
		// A jar needs a jar: URL ending in !/plugin.xml; a folder URL is resolved against, so
		// plugin.xml is looked up inside that folder.
		URL file = root.getPath().endsWith(".jar") ? new URL("jar:" + root + "!/plugin.xml") : new URL(root, "plugin.xml");
		// persist is false, so the contribution lives only in this in-memory registry.
		try (InputStream in = file.openStream()) {
			registry.addContribution(in, ContributorFactorySimple.createContributor(contributor), false, file.toString(),
					null, token);
		}
	}

	/**
	 * The probe parameter file the probe head bundle reads and writes, under the temporary home.
	 */
	private static Path probeFile() {
		return home.resolve("system/instruments/Quantum-I-Plus/probes/probeinfo/" + ProbeConstants.Probe_Param_File);
	}

	@BeforeEach
	void defaultProbeFile() throws Exception {
		// The copy replaces any edits from earlier tests and recreates the file after a test
		// deletes it.
		try (InputStream in = ProbeHeadManager.class.getResourceAsStream("/config/probeparam.xml")) {
			Files.copy(in, probeFile(), StandardCopyOption.REPLACE_EXISTING);
		}
		// Reset because one test sets the stop flag, which would otherwise make later Python calls
		// throw.
		Py4jUtil.setStop(false);
	}

	/** A workspace running SEQUENCE on nucleus nuc, with pw 3 us and plvl1 0 dB. */
	private static WorkSpace workspace(String nuc) throws Exception {
		// pw 3 and plvl1 0 differ from the values the probe file supplies, so an assertion can
		// tell whether getprobe wrote them.
		ParameterSet acqu = new ParameterSet("acqupara");
		acqu.addParameter(new ParameterString("nuc", nuc, null, null, null));
		acqu.addParameter(new ParameterDouble("pw", 3.0, new LinkedHashMap<>(), null, null));
		acqu.addParameter(new ParameterDouble("plvl1", 0.0, new LinkedHashMap<>(), null, null));
		WorkSpace ws = new WorkSpace("ws", acqu, new ParameterSet("acquparas"), new ParameterSet("procpara"),
				new ParameterSet("procparas"));
		ws.setPulseSequence(ParaStatus.ACTIVE, SEQUENCE);
		return ws;
	}

	/**
	 * Counter that gives each workspace its own data id, so a test never reuses an entry an
	 * earlier test added to the data center.
	 */
	private static int datasets;

	private static WorkSpace activeWorkspace(WorkSpace ws) throws Exception {
		// The pre-increment makes the first id /data/sample1.nmr.
		NmrDataID id = new NmrDataID("/data/sample" + ++datasets + ".nmr", "/1");
		NmrDataCenter.getInstance().addNmrDataSet(id, ws);
		NmrDataCenter.getInstance().setActiveNmrDataSet(id);
		return ws;
	}

	private static double value(WorkSpace ws, String name) {
		// Read as a Number, so the helper works whatever numeric type the parameter stores.
		return ((Number) ws.getParameterSet("acqupara").getParameter(name).getValue()).doubleValue();
	}

	@Test
	void getprobeSetsPulseAndDecouplingParametersFromTheProbeFile() throws Exception {
		// The expected numbers are the pulse and decoupler values the default probeparam.xml holds
		// for this setup; they must follow any change to that resource.
		WorkSpace ws = workspace("C13");
		ParameterSet acqu = ws.getParameterSet("acqupara");
		// H1 decoupled on channel 2 in waltz16 mode ('w' in 109's decouple.ini)
		acqu.addParameter(new ParameterString("nuc1", "H1", null, null, null));
		acqu.addParameter(new ParameterString("decon1", "y", null, null, null));
		acqu.addParameter(new ParameterString("dectype1", "w", null, null, null));
		acqu.addParameter(new ParameterDouble("decpw1", 1.0, new LinkedHashMap<>(), null, null));
		acqu.addParameter(new ParameterDouble("decplvl1", 0.0, new LinkedHashMap<>(), null, null));
		// getprobe acts on the active data set, so the workspace is made active before the script
		// runs.
		activeWorkspace(ws);

		// executeSync waits for the script to finish, so the assertions read the updated
		// parameters.
		ScriptEngineUtil.executeSync("getprobe()");

		assertEquals(10.0, value(ws, "pw"));
		assertEquals(55.0, value(ws, "plvl1"));
		assertEquals(90.0, value(ws, "decpw1"));
		assertEquals(40.0, value(ws, "decplvl1"));
	}

	@Test
	void pythonServiceReadsThePythonWorkspaceAndWritesTheProbeFile() throws Exception {
		// Registered under its interface name when the activator started.
		IPyGetProbeCmd service = (IPyGetProbeCmd) services.get(IPyGetProbeCmd.class.getName());
		WorkSpace ws = workspace("H1");
		// The Python commands use PythonDataCenter's current workspace, not NmrDataCenter's active
		// one, so this workspace is never made active.
		PythonDataCenter.getInstance().setCurrWorkSpace(new NmrDataID("/data/py.nmr", "/1"), ws);

		// Writes 48.5 and 12.25 for H1 into the probe file, and pyGetProbe then reads them back
		// into the workspace; the round trip is checked both in the parameters and in the file
		// text.
		service.pyWritePlvlAndPwToProbeFile(48.5, 12.25, "H1", false);
		service.pyGetProbe();
		assertEquals(12.25, value(ws, "pw"));
		assertEquals(48.5, value(ws, "plvl1"));
		assertTrue(Files.readString(probeFile()).contains("name=\"pw90\" value=\"12.25\""));

		// With the stop flag set, pyGetProbe throws StopException instead of running.
		Py4jUtil.setStop(true);
		assertThrows(StopException.class, service::pyGetProbe);
	}

	@Test
	void unknownNucleusLeavesTheParameters() throws Exception {
		// N15 has no entry in the default probe file, so pw and plvl1 keep the workspace's own
		// values.
		WorkSpace ws = activeWorkspace(workspace("N15"));
		ScriptEngineUtil.executeSync("getprobe()");
		assertEquals(3.0, value(ws, "pw"));
		assertEquals(0.0, value(ws, "plvl1"));
	}

	@Test
	void shapedPulseAfterOneWithoutFileIsStillCompared() throws Exception {
		// an adiabatic shape without rB1maxhz is always flagged
		Files.writeString(SystemPathManager.getShapelibPath().toPath().resolve("adia.rf"),
				"<shape><parameters name=\"adia\"><param name=\"excitation_mode\" value=\"Adiabatic\"/></parameters></shape>");
		// Two shape entries with three param children each. "nofile" has no .rf file in the shape
		// library, while "adia" has the file written above.
		TreeNode shaped = new TreeNode("shaped");
		for (String name : new String[] { "nofile", "adia" }) {
			TreeNode shape = new TreeNode(name, shaped);
			for (int i = 0; i < 3; i++) {
				new TreeNode("param", shape);
			}
		}

		// The highlight on adia shows that the comparison goes on to the next shape after one
		// whose file is missing.
		ShapePulseUtil.compareShapedPulse(10, 50, shaped);

		assertTrue(shaped.getChildren("adia").getChildren().get(1).isHighLight());
	}

	@Test
	void missingProbeFileIsCopiedBackAndUnreadableOneChangesNothing() throws Exception {
		WorkSpace ws = activeWorkspace(workspace("H1"));
		// A truncated XML document that cannot be parsed; getprobe must then leave pw at its
		// workspace value.
		Files.writeString(probeFile(), "<probehead><nucleus>");
		ScriptEngineUtil.executeSync("getprobe()");
		assertEquals(3.0, value(ws, "pw"));

		// Once the file is deleted, getprobe restores the default file and applies it, so plvl1
		// takes the H1 value, 50.
		Files.delete(probeFile());
		ScriptEngineUtil.executeSync("getprobe()");
		assertTrue(Files.isRegularFile(probeFile()));
		assertEquals(50.0, value(ws, "plvl1"));
	}
}
