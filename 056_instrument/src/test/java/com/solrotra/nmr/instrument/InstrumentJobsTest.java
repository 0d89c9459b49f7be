/*
 * Drives ConsoleCommand, Connection, ConnectionThread, the status toolbar item, SysConfigUtil and
 * CalibrationPage against a proxy console handed out by the test's own BundleContext. Each console
 * call is logged in calls as its method name followed by its arguments, and names() reduces that
 * log to the names the tests compare; adding or removing listeners and Object methods are not
 * logged. Listeners added through addHttpDataListener are kept per data type, so a test can push
 * replies to them itself, as the status reply of type 1 does. Before each test user.dir points at
 * a temporary home, the Activator's static context is replaced and the Connection singleton is
 * cleared; afterwards any wait is stopped and user.dir is restored.
 */
package com.solrotra.nmr.instrument;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.status.SysStatus;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.datacenter.othermodel.TreeNode;
import com.solrotra.nmr.instrument.connection.Connection;
import com.solrotra.nmr.instrument.connection.ConnectionThread;
import com.solrotra.nmr.instrument.handler.SysStatusHandler;
import com.solrotra.nmr.instrument.methods.ConsoleCommand;
import com.solrotra.nmr.instrument.status.NMRStatus;
import com.solrotra.nmr.instrument.sysconfig.SysConfigUtil;
import com.solrotra.nmr.instrument.sysconfig.wizard.CalibrationPage;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.commands.IElementUpdater;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.w3c.dom.Document;

/**
 * Console commands, connection watch and status item as the program joins them: the bundle's
 * context hands out a stand-in console (IExpCtrlInterf) that records the calls and keeps the
 * listeners registered per data type.
 */
class InstrumentJobsTest {

	/**
	 * A fresh directory for each test that becomes user.dir, so paths the code resolves against
	 * user.dir land here; the expctrl test puts system/global/expctrl.sh under it.
	 */
	@TempDir
	Path home;
	/**
	 * user.dir from before the test: restore() puts it back, and assertModuleAtActivatorPath reads
	 * the project sources from it while user.dir is the temp home.
	 */
	private String savedUserDir;
	/**
	 * One entry per logged console call, with the method name at index 0 and the arguments after
	 * it; resetrecv(1), for example, is expected as {"resetOneEMC", 5}.
	 */
	private final List<Object[]> calls = new ArrayList<>();
	/**
	 * Data type mapped to the listeners added for it, in the order they were added;
	 * removeHttpDataListener leaves them here, so they stay reachable for the rest of the test.
	 */
	private final Map<Integer, List<IHttpDataListener>> listeners = new HashMap<>();
	/**
	 * When false, getServiceReference gives null for the console, so the code under test finds no
	 * console service.
	 */
	private boolean consoleThere = true;
	/** Console replies sent at once to the type 265 listeners when a config is asked for. */
	private final Map<String, String> configReplies = new HashMap<>();
	private BundleContext context;

	@BeforeEach
	void start() throws Exception {
		savedUserDir = System.getProperty("user.dir");
		System.setProperty("user.dir", home.toString());
		context = context();
		// The default Display is created only when an X display exists, so the tests that need no
		// UI still run without one.
		if (System.getenv("DISPLAY") != null) {
			Display.getDefault(); // the UI thread is the test thread, as in the program
		}
		// The Activator's static osgiContext is set by reflection, so each service lookup the code
		// makes through it reaches this context.
		Field f = Activator.class.getDeclaredField("osgiContext");
		f.setAccessible(true);
		f.set(null, context);
		// The static connection field is set to null before getInstance is called, so the instance
		// configured here does not carry an earlier test's wait state or listeners.
		Field single = Connection.class.getDeclaredField("connection");
		single.setAccessible(true);
		single.set(null, null);
		Connection.getInstance().setContext(context);
		// Tests start on a Quantum-I console; the rxph and calibration tests switch to Quantum-II.
		NMRGlobal.getInstance().setConsoleVersion("Quantum-I");
	}

	@AfterEach
	void restore() {
		// Ends a status wait that a test may have left running, so it does not outlive the test.
		Connection.getInstance().stopWait();
		System.setProperty("user.dir", savedUserDir);
	}

	@Test
	void hiSyncsIpAndStatusReplyEndsTheWait() throws Exception {
		// First checks that plugin.xml and Activator.java agree on the path under which
		// ConsoleCommand is loaded.
		assertModuleAtActivatorPath();
		assertTrue(Connection.getInstance().addHttpListener());
		new ConsoleCommand().hi();
		assertEquals(List.of("syncIpAddr"), names());

		// The pause lets the wait begin; the flag is read by reflection through waiting().
		Thread.sleep(300);
		assertTrue(waiting(), "waits for a status reply");
		new ConsoleCommand().hi();
		assertEquals(1, names().size(), "no second sync while a wait runs");

		// Pushing data type 1 to each registered listener acts as the console's status reply.
		for (IHttpDataListener l : listeners.get(1)) {
			l.handleHttpData(1, 1, null);
		}
		Thread.sleep(300);
		assertFalse(waiting(), "a status reply marks the console connected");
	}

	@Test
	void byeDisconnectsAndEndsWaitWithoutStatusChange() throws Exception {
		// The status set here must still read 1 after bye, which shows that ending the wait did
		// not report a timeout.
		NmrGlobal.getInstance().setSysStatus(1);
		new ConsoleCommand().hi();
		Thread.sleep(200);
		new ConsoleCommand().bye();
		Thread.sleep(300);
		assertEquals(List.of("syncIpAddr", "disconnByHand"), names());
		assertFalse(waiting());
		assertTrue(Connection.getInstance().isDisconnByHand());
		assertEquals(1, NmrGlobal.getInstance().getSysStatus(), "no timeout was reported");
	}

	@Test
	void consoleCommandsReachTheConsole() {
		ConsoleCommand cmd = new ConsoleCommand();
		cmd.restart();
		cmd.shutdown();
		cmd.reset();
		cmd.suspendon();
		cmd.suspendoff();
		cmd.resetrecv(1);
		assertEquals(List.of("restartAllEMC", "shutdownAllEMC", "resetAllEMC", "setMagnetSuspendOnOff",
				"setMagnetSuspendOnOff", "resetOneEMC"), names());
		// Index [1] is the first argument of that call, so suspendon must pass true and suspendoff
		// false.
		assertEquals(true, calls.get(3)[1]);
		assertEquals(false, calls.get(4)[1]);
		assertEquals(5, calls.get(5)[1], "receiver numbers are offset by 4");
	}

	@Test
	void rxphOnlyOnQuantumTwoAndNothingWithoutConsole() {
		ConsoleCommand cmd = new ConsoleCommand();
		// On Quantum-I rxph makes no console call at all.
		cmd.rxph(1, 2.5);
		assertTrue(calls.isEmpty(), "refused on a Quantum-I console");
		NMRGlobal.getInstance().setConsoleVersion("Quantum-II");
		cmd.rxph(1, 2.5);
		assertEquals(List.of("setDrxNcoDeltaPhase"), names());

		calls.clear();
		// With no service reference, neither restart nor hi may log a call.
		consoleThere = false;
		cmd.restart();
		cmd.hi();
		assertTrue(calls.isEmpty());
	}

	@Test
	void watchThreadDoesNotStartExpctrlWhenConsoleAnswers() throws Exception {
		ConnectionThread watch = new ConnectionThread();
		assertTrue(watch.addHttpListener());
		// A second thread sends the type 1 status reply after one second, while
		// startExpCtrlIfNecessaryQ1 waits on the test thread.
		Thread answer = new Thread(() -> {
			try {
				Thread.sleep(1000);
				for (IHttpDataListener l : listeners.get(1)) {
					l.handleHttpData(1, 1, null);
				}
			} catch (InterruptedException e) {
				// test ends
			}
		});
		answer.start();
		assertTrue(watch.startExpCtrlIfNecessaryQ1());
		assertEquals(List.of("askSysStatus"), names(), "answered: no start and no second ask");
	}

	@Test
	void watchThreadStartsExpctrlScriptWhenConsoleIsSilent() throws Exception {
		// Only on Linux, where the shell script can be run.
		assumeTrue(System.getProperty("os.name").startsWith("Linux"));
		Path global = Files.createDirectories(home.resolve("system/global"));
		// The script creates a file named started next to itself, which is how the test sees that
		// it ran.
		Files.writeString(global.resolve("expctrl.sh"), "touch \"$(dirname \"$0\")/started\"\n");
		ConnectionThread watch = new ConnectionThread();
		watch.addHttpListener();
		assertTrue(watch.startExpCtrlIfNecessaryQ1());
		assertTrue(Files.exists(global.resolve("started")), "system/global/expctrl.sh was run");
		// No reply is pushed, so the console stays silent; the status is asked once before the
		// start and once after it.
		assertEquals(List.of("askSysStatus", "askSysStatus"), names(), "asks again after the start");
	}

	@Test
	void statusItemShowsConnectionState() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		Document plugin;
		// plugin.xml is read from the classpath to check that the status trim toolbar holds
		// NMRStatus as its first control and that its command's handler is SysStatusHandler, which
		// must be an IElementUpdater.
		try (InputStream in = getClass().getResourceAsStream("/plugin.xml")) {
			plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		var xp = XPathFactory.newInstance().newXPath();
		assertTrue(xp.evaluate("//menuContribution[@locationURI='toolbar:org.eclipse.ui.trim.status']/toolbar/@id", plugin)
				.startsWith("toolbar.instrument"));
		assertEquals(NMRStatus.class.getName(), xp.evaluate("//toolbar/control[1]/@class", plugin));
		String command = xp.evaluate("//toolbar/command/@commandId", plugin);
		String handler = xp.evaluate("//handler[@commandId='" + command + "']/@class", plugin);
		assertTrue(IElementUpdater.class.isAssignableFrom(Class.forName(handler)));
		assertEquals(SysStatusHandler.class.getName(), handler);

		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			NmrGlobal.getInstance().setSysStatus(0);
			Composite bar = new Composite(shell, SWT.NONE);
			// createControl is reached by reflection on the NMRStatus singleton to build the item
			// into a plain composite inside the shell.
			Method create = NMRStatus.class.getDeclaredMethod("createControl", Composite.class);
			create.setAccessible(true);
			create.invoke(NMRStatus.getInstance(), bar);
			// The second child is the label with the status name; statuses 0 and 1 must show
			// SysStatus's names for 0 and 1, and those names must differ.
			Label text = (Label) bar.getChildren()[1];
			String unconnected = text.getText().trim();
			assertEquals(SysStatus.getInstance().getStatusNameByNo(0), unconnected);

			NmrGlobal.getInstance().setSysStatus(1);
			NMRStatus.getInstance().updateStatus();
			assertEquals(SysStatus.getInstance().getStatusNameByNo(1), text.getText().trim());
			assertNotEquals(unconnected, text.getText().trim());
		} finally {
			shell.dispose();
		}
	}

	@Test
	void ungroupedParamsAreReadUnderOthers() throws Exception {
		Path file = home.resolve("params.xml");
		// Param b sits outside any group; getSystemParam must put it in a group named others that
		// follows the file's groups, in that order.
		Files.writeString(file, "<parameters><group><param name=\"a\" value=\"1\" type=\"integer\" /></group>"
				+ "<param name=\"b\" value=\"2\" type=\"integer\" /></parameters>");
		LinkedHashMap<String, LinkedHashMap<String, Parameter>> params = SysConfigUtil.getSystemParam(file.toString());
		assertEquals(List.of("group", "others"), new ArrayList<>(params.keySet()));
		assertEquals("2", params.get("others").get("b").getStringValue());
	}

	@Test
	void failedProbeFileWriteIsReported() {
		// Every write to /dev/full fails, so saveTreeNodeToXML must return false.
		assumeTrue(Files.exists(Path.of("/dev/full")), "needs a full device");
		assertFalse(SysConfigUtil.saveTreeNodeToXML(new TreeNode("parameters"), "/dev/full", new Object()));
	}

	@Test
	void calibrationPageTakesAQuickGradientReply() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		NMRGlobal.getInstance().setConsoleVersion("Quantum-II");
		// The proxy answers askCtrlConfig for this file name while the call is still running, so
		// the reply reaches the type 265 listeners before the request returns.
		configReplies.put("gradCalibrate.xml", "<parameters><RealTime><param name=\"RealTime\" Calibrate=\"true\" "
				+ "Threshold=\"50\" /></RealTime></parameters>");
		// The constructor is reached by reflection; the assertion expects that building the page
		// alone requests and keeps the gradient calibration config.
		var create = CalibrationPage.class.getDeclaredConstructor(String.class);
		create.setAccessible(true);
		CalibrationPage page = create.newInstance("calibration");
		Field grad = CalibrationPage.class.getDeclaredField("gradCalParamsMap");
		grad.setAccessible(true);
		assertTrue(grad.get(page) != null, "the reply to the page's own request is kept");
	}

	/**
	 * Joins "/", the category name and the module name from plugin.xml's entry for ConsoleCommand
	 * (category A with module B gives "/A/B") and requires Activator.java to call loadModule with
	 * that path.
	 */
	private void assertModuleAtActivatorPath() throws Exception {
		Document plugin;
		try (InputStream in = getClass().getResourceAsStream("/plugin.xml")) {
			plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		var xp = XPathFactory.newInstance().newXPath();
		String cat = xp.evaluate("//module[@class='" + ConsoleCommand.class.getName() + "']/@category", plugin);
		String path = "/" + xp.evaluate("//category[@id='" + cat + "']/@name", plugin) + "/"
				+ xp.evaluate("//module[@class='" + ConsoleCommand.class.getName() + "']/@name", plugin);
		String activator = Files.readString(Path.of(savedUserDir, "src/main/java/com/solrotra/nmr/instrument/Activator.java"));
		assertTrue(activator.contains("loadModule('" + path + "')"), path);
	}

	private boolean waiting() throws Exception {
		// Reads the private isWaitingAck flag of the current Connection singleton.
		Field f = Connection.class.getDeclaredField("isWaitingAck");
		f.setAccessible(true);
		return f.getBoolean(Connection.getInstance());
	}

	private List<Object> names() {
		List<Object> n = new ArrayList<>();
		for (Object[] c : calls) {
			n.add(c[0]);
		}
		return n;
	}

	private BundleContext context() {
		IExpCtrlInterf console = (IExpCtrlInterf) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {IExpCtrlInterf.class}, (p, m, a) -> {
					// Listeners are filed under the data type in the first argument, and adding
					// one reports success.
					if (m.getName().equals("addHttpDataListener")) {
						listeners.computeIfAbsent((Integer) a[0], k -> new ArrayList<>()).add((IHttpDataListener) a[1]);
						return true;
					}
					if (m.getName().equals("removeHttpDataListener")) {
						return true;
					}
					// Object methods get identity equals, a fixed hash and the text console, so
					// they are answered without being logged as console calls.
					if (m.getDeclaringClass() == Object.class) {
						return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? 1 : "console";
					}
					// A method with no arguments passes a null array, which gives a one-element
					// entry holding only the name.
					Object[] call = new Object[(a == null ? 0 : a.length) + 1];
					call[0] = m.getName();
					if (a != null) {
						System.arraycopy(a, 0, call, 1, a.length);
					}
					calls.add(call);
					// When the first argument names a file in configReplies, each type 265
					// listener gets the reply text, with the file name as the second argument.
					if (m.getName().equals("askCtrlConfig") && configReplies.containsKey(a[0])) {
						for (IHttpDataListener l : listeners.getOrDefault(265, List.of())) {
							l.handleHttpData(265, a[0], configReplies.get(a[0]));
						}
					}
					// Boolean console methods always report success; all others give null.
					return m.getReturnType() == boolean.class ? true : null;
				});
		return (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {BundleContext.class},
				(p, m, a) -> switch (m.getName()) {
				// A reference is given only while consoleThere is set and only for the
				// IExpCtrlInterf name; getService then returns the console for any reference.
				case "getServiceReference" -> consoleThere && IExpCtrlInterf.class.getName().equals(a[0]) ? reference() : null;
				case "getService" -> console;
				case "ungetService" -> true;
				default -> m.getReturnType() == boolean.class ? false : null;
				});
	}

	/**
	 * A ServiceReference that answers only toString; every other method gives null.
	 */
	private ServiceReference<?> reference() {
		return (ServiceReference<?>) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {ServiceReference.class}, (r, m, a) -> m.getName().equals("toString") ? "console" : null);
	}
}
