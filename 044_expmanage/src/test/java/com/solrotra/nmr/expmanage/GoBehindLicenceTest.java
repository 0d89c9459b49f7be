/*
 * Runs the acquisition path with OSGi replaced by a proxy BundleContext that serves and stores
 * services in the services map. The first test starts the activators against that context and runs
 * ConsoleStandIn on a daemon thread, on ports written into http.ini. It creates and opens an
 * experiment from a PROTON jar built from shipped resources, calls go, then pumps the SWT queue
 * until the FID reaches the workspace and later the file. The other two tests compute a sequence
 * time from the shipped files and check gain rounding through NewRxgainHandler. Tests that change
 * user.dir restore it in finally.
 */
package com.solrotra.nmr.expmanage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.common.interfaces.IUserPermissions;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.console.standin.ConsoleStandIn;
import com.solrotra.nmr.consolecomm.conf.GlobalConf;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.INMRHttp;
import com.solrotra.nmr.consolecomm.interfaces.IRegistLicense;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterDouble;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.experiment.newexp.py.PyNewExpCommand;
import com.solrotra.nmr.experiment.template.util.TemplateProvider;
import com.solrotra.nmr.expmanage.handler.NewRxgainHandler;
import com.solrotra.nmr.expmanage.methods.ExpCommand;
import com.solrotra.nmr.http.NMRHttpImp;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * Acquisition behind the licence check: the check's caller gets a registered licence state (as
 * 077's MapperJobsTest does), the console is the stand-in on the ports of the program's http.ini,
 * and `go` runs on an experiment made from the shipped PROTON template.
 */
class GoBehindLicenceTest {

	/**
	 * JUnit gives each test a fresh folder, used as user.dir so the config and data paths resolve
	 * inside it.
	 */
	@TempDir
	Path home;
	/**
	 * Filled by the test and by registerService calls; framework() reads it for every service
	 * lookup.
	 */
	private final Map<String, Object> services = new ConcurrentHashMap<>();

	@Test
	void goOnAProtonExperimentBringsTheConsoleFidIntoItsData() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		Display display = Display.getDefault();
		String userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", home.toString());
		GlobalConf.getInstance().setIsUI(true);
		// Two free ports: the UI side's server port and the console's port, written as [server]
		// and [client] in http.ini.
		int uiPort = freePort();
		int consolePort = freePort();
		Path conf = home.resolve("system/instruments/Quantum-I-Plus/config");
		Files.createDirectories(conf);
		Files.writeString(conf.resolve("http.ini"), "[server]\nport=" + uiPort + "\ntimeout=4\n[client]\nip=127.0.0.1\nport="
				+ consolePort + "\ntimeout=4\n");
		services.put(INMRHttp.class.getName(), new NMRHttpImp());
		// The licence proxy answers getModuleState with 6 and getStateInfo with an empty string.
		// The permissions proxy answers true for every boolean method and null for everything
		// else.
		services.put(IRegistLicense.class.getName(), proxy(IRegistLicense.class,
				(p, m, a) -> m.getName().equals("getModuleState") ? 6 : m.getName().equals("getStateInfo") ? "" : null));
		services.put(IUserPermissions.class.getName(),
				proxy(IUserPermissions.class, (p, m, a) -> m.getReturnType() == boolean.class ? true : null));
		BundleContext context = (BundleContext) proxy(BundleContext.class, this::framework);
		// No framework starts these activators, so their static context fields are set by
		// reflection.
		setContext(com.solrotra.nmr.common.Activator.class, "context", context);
		setContext(com.solrotra.nmr.consolecomm.Activator.class, "context", context);
		com.solrotra.nmr.pulseseq.Activator.psContext = context;
		// The services the test later reads, such as IExpCtrlInterf, come from registerService
		// calls made while these activators start.
		new com.solrotra.nmr.ui_expctrl.Activator().start(context);
		new com.solrotra.nmr.pulseqxml.Activator().start(context);
		Activator activator = new Activator();
		activator.start(context);
		ConsoleStandIn console = new ConsoleStandIn(uiPort, 4);
		assertTrue(console.start(consolePort));
		// console.run blocks. It runs on a daemon thread so it cannot keep the JVM alive, and an
		// interrupt ends it quietly.
		Thread t = new Thread(() -> {
			try {
				console.run();
			} catch (InterruptedException e) {
				// test over
			}
		});
		t.setDaemon(true);
		t.start();
		try {
			// hi: the console answers Idle, which the status item shows
			IExpCtrlInterf ui = (IExpCtrlInterf) services.get(IExpCtrlInterf.class.getName());
			ui.addHttpDataListener(1, (info, data, minor) -> NmrGlobal.getInstance().setSysStatus((Integer) data));
			// the parse thread calls its listeners in turn: this one once the end-of-experiment handler has returned
			AtomicBoolean ended = new AtomicBoolean();
			ui.addHttpDataListener(21, (info, data, minor) -> ended.set(true));
			assertTrue(ui.askSysStatus());
			// The status listener stores the console's answer; the wait ends once getSysStatus
			// returns 1.
			waitFor(display, () -> NmrGlobal.getInstance().getSysStatus() == 1);

			// File > New Experiment from the system template PROTON, opened as the active workspace
			NmrUser.username = "tester";
			File dir = TemplateProvider.getInstance().getTemplateDirectory(true);
			dir.mkdirs();
			// Unlike the editor test's jar, these entries sit at the jar root with no folder
			// prefix.
			try (JarOutputStream jos = new JarOutputStream(new FileOutputStream(new File(dir, "PROTON.jar")))) {
				for (String name : new String[] { "comment.xml", "acqupara.xml", "procpara.xml", "s2pul.ps" }) {
					jos.putNextEntry(new JarEntry(name));
					jos.write(template(name).getBytes(StandardCharsets.UTF_8));
				}
			}
			TemplateProvider.getInstance().loadTemplates();
			File nmr = home.resolve("data/tester/proton.nmr").toFile();
			nmr.getParentFile().mkdirs();
			// newExpT returns the created experiment's path. Its workspace is read with WnmrIn and
			// made active, so go acts on it.
			String path = new PyNewExpCommand().newExpT(nmr.getAbsolutePath(), true, "PROTON", 0, false);
			NmrDataID id = new NmrDataID(path, "/");
			NmrDataCenter.getInstance().addNmrDataSet(id,
					new WnmrIn().readWorkSpaceInNmrFile(new File(path), "/", NmrUser.nmrfilePasswd, false, false));
			NmrDataCenter.getInstance().setActiveNmrDataSet(id);

			new ExpCommand().go();

			FidData[] fid = new FidData[1];
			// The wait ends once the FID has traces and a positive maximum real value. A FID of
			// all zeros or with no traces keeps waiting.
			waitFor(display, () -> {
				WorkSpace ws = (WorkSpace) NmrDataCenter.getInstance().getNmrDataSet(id);
				fid[0] = ws == null ? null : ws.getFidData();
				return fid[0] != null && fid[0].getTraceNum() > 0 && fid[0].getMaxReal() > 0;
			});
			assertEquals(16384, fid[0].getPointNum());
			// and in the experiment's file once the end of the experiment is handled
			waitFor(display, ended::get);
			// Reading /fid only after listener 21 fires means the end-of-experiment handling has
			// written the file.
			assertEquals(16384, new WnmrIn().readFidInNmrFile(new File(path), "/fid", "", false).getPointNum());
		} finally {
			// The console, activator and user.dir are cleaned up even when an assertion fails.
			console.close();
			activator.stop(context);
			System.setProperty("user.dir", userDir);
		}
	}

	@Test
	void timeOfAProtonExperimentIsItsSequenceLength() throws Exception {
		String userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", home.toString());
		BundleContext context = (BundleContext) proxy(BundleContext.class, this::framework);
		com.solrotra.nmr.pulseseq.Activator.psContext = context;
		new com.solrotra.nmr.pulseqxml.Activator().start(context);
		try {
			// With (?s), dot also matches line breaks. The pattern deletes everything up to the
			// last <group ...> opening tag and everything from the following </group>, leaving one
			// group's inner text. For example, <a><group x>P</group></a> becomes P.
			String acqu = template("acqupara.xml").replaceAll("(?s).*<group[^>]*>|</group>.*", "");
			// d1 1 s, pw 10 us, at 2.048 s, one scan: `time` prints 00:00:03
			assertEquals(3050, new ExpCommand().getPulseqTime(acqu, template("s2pul.ps")));
		} finally {
			System.setProperty("user.dir", userDir);
		}
	}

	@Test
	void autoGainResultIsRoundedHalfUpToTheGainDigits() throws Exception {
		// The workspace holds only a gain of 30.0. handleHttpData addresses it as "filePath|/|0".
		ParameterSet acqu = new ParameterSet("acqupara");
		acqu.addParameter(new ParameterDouble("gain", 30.0, null, null, null));
		NmrDataID id = new NmrDataID(home.resolve("gain.nmr").toString(), "/");
		NmrDataCenter.getInstance().addNmrDataSet(id,
				new WorkSpace("gain", acqu, new ParameterSet("acquparas"), new ParameterSet("procpara"), new ParameterSet("procparas")));
		try {
			new NewRxgainHandler().handleHttpData(0, id.filePath + "|/|0", 2.675);
			// The double nearest 2.675 lies just below it, so a plain binary round to two digits
			// would give 2.67. The expected 2.68 shows the handler rounds half up on the decimal
			// value.
			assertEquals(2.68, ((Number) acqu.getParameter("gain").getValue()).doubleValue());
		} finally {
			// The data set is removed so later tests do not find it in the shared NmrDataCenter.
			NmrDataCenter.getInstance().removeNmrDataSet(id);
		}
	}

	/**
	 * Reads a shipped PROTON template file from the classpath as UTF-8 text.
	 */
	private static String template(String name) throws Exception {
		try (InputStream in = TemplateProvider.class.getResourceAsStream("/resource/template/Quntum-I/PROTON/" + name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Polls for up to 30000 ms, draining the whole display queue each round and sleeping 50 ms
	 * between rounds. The final assert fails with "timed out" if the condition never held.
	 */
	private static void waitFor(Display display, java.util.function.BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			try {
				while (display.readAndDispatch()) {
					// UI runnables of the acquisition
				}
			} catch (org.eclipse.swt.SWTException e) {
				// runnables that refresh the workbench's editor tabs: there is no workbench here
			}
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean(), "timed out");
	}

	/**
	 * Sets a static field by reflection, so the first argument to f.set is null.
	 */
	private static void setContext(Class<?> activator, String field, BundleContext context) throws Exception {
		Field f = activator.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, context);
	}

	/**
	 * Binding port 0 lets the OS choose a free port; it is read and the socket closed.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private static Object proxy(Class<?> type, InvocationHandler handler) {
		return Proxy.newProxyInstance(GoBehindLicenceTest.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	/** Stand-in for the framework: a service table keyed by class name. */
	private Object framework(Object p, java.lang.reflect.Method m, Object[] a) {
		// getServiceReference gives a reference proxy only for names present in services. That
		// proxy returns the name from every method except hashCode and equals, so
		// getProperty("objectClass") yields the key that getService looks up. registerService
		// stores the object under its class name. Any other call answers false when it returns
		// boolean and null otherwise.
		switch (m.getName()) {
		case "getServiceReference":
			// Callers may pass either the Class or its name as a string; both end up as the same
			// key.
			String name = a[0] instanceof Class ? ((Class<?>) a[0]).getName() : (String) a[0];
			return services.containsKey(name) ? proxy(ServiceReference.class,
					(r, rm, ra) -> rm.getName().equals("hashCode") ? name.hashCode() : rm.getName().equals("equals") ? r == ra[0] : name)
					: null;
		case "getService":
			return services.get(((ServiceReference<?>) a[0]).getProperty("objectClass"));
		case "registerService":
			String key = a[0] instanceof Class ? ((Class<?>) a[0]).getName() : (String) a[0];
			services.put(key, a[1]);
			return proxy(ServiceRegistration.class, (r, rm, ra) -> null);
		case "ungetService":
			return true;
		default:
			return m.getReturnType() == boolean.class ? false : null;
		}
	}
}
