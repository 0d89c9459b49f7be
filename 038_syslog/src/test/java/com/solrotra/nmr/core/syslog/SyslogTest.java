/*
 * Tests for the syslog bundle that run without an OSGi framework or a workbench, using JDK dynamic
 * proxies for BundleContext, ServiceRegistration, ServiceReference and the IExpCtrlInterf service.
 * The proxies record what the Activator registers and calls into the maps and the calls list,
 * which the assertions then read. ConsolePlugin is built by hand and the console document's
 * partitioner is detached once before all tests. Each test points user.dir at a temporary
 * directory so the logs folder lands there, and the static console document is emptied after every
 * test. The assertions check that clearing the console saves its old text to logs/console.txt,
 * that an oversized file is moved to console1.txt first, and that blank text writes no file.
 */
package com.solrotra.nmr.core.syslog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.ILogListener;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.console.ConsolePlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

class SyslogTest {

	/** Calls seen by the fake framework and the fake IExpCtrlInterf service, e.g. "add 15". */
	private final List<String> calls = new ArrayList<>();
	/**
	 * Service class name, taken from the first argument of registerService, mapped to the
	 * registered object. The matching ServiceRegistration proxy's unregister removes that same
	 * name.
	 */
	private final Map<String, Object> registered = new HashMap<>();
	/**
	 * Services that getServiceReference can find, keyed by class name. A name with no entry yields
	 * a null reference, which is the case startWithoutExpCtrlStillRegistersLogService relies on.
	 */
	private final Map<String, Object> services = new HashMap<>();
	/**
	 * Each reference proxy mapped to its service, so getService can return the object behind a
	 * reference that ref created.
	 */
	private final Map<Object, Object> references = new HashMap<>();

	@TempDir
	Path dir;
	/**
	 * user.dir is a JVM-wide property, so its value is saved here and put back after each test.
	 */
	private String userDir;

	@BeforeAll
	static void consoleWithoutWorkbench() {
		// The console plug-in is normally started by OSGi. Without a workbench the console's
		// partitioner cannot run, so it is detached and the document takes text directly.
		new ConsolePlugin();
		IDocument document = ConsoleFactory.getConsole().getDocument();
		document.getDocumentPartitioner().disconnect();
		document.setDocumentPartitioner(null);
	}

	@BeforeEach
	void logsUnderTempDir() {
		userDir = System.getProperty("user.dir");
		// The log files are then expected under dir/logs, as logFile resolves them.
		System.setProperty("user.dir", dir.toString());
	}

	@AfterEach
	void restore() {
		// The console is static and shared by all tests, so its text is cleared to keep one test's
		// output out of the next.
		ConsoleFactory.getConsole().getDocument().set("");
		System.setProperty("user.dir", userDir);
	}

	private BundleContext context() {
		// Any method not handled here returns null. Proxy turns that into a NullPointerException
		// if the method's return type is primitive, so each handled boolean method returns a real
		// value.
		return (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BundleContext.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "registerService":
						registered.put((String) a[0], a[1]);
						// The lambda captures a[0], so unregister removes exactly the name that
						// this call registered.
						return Proxy.newProxyInstance(getClass().getClassLoader(),
								new Class<?>[] { ServiceRegistration.class }, (p2, m2, a2) -> {
									if (m2.getName().equals("unregister")) {
										registered.remove(a[0]);
									}
									return null;
								});
					case "getServiceReference":
						return services.containsKey(a[0]) ? ref(services.get(a[0])) : null;
					case "getService":
						return references.get(a[0]);
					case "ungetService":
						return true;
					default:
						return null;
					}
				});
	}

	private Object ref(Object service) {
		// hashCode and equals are answered by identity so the proxy can act as a HashMap key.
		// Without them the proxy would return null for hashCode, and putting it into references
		// would throw.
		Object ref = Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ServiceReference.class }, (p, m, a) -> m.getName().equals("hashCode")
						? System.identityHashCode(p) : m.getName().equals("equals") ? p == a[0] : null);
		references.put(ref, service);
		return ref;
	}

	private void offerExpCtrl() {
		services.put(IExpCtrlInterf.class.getName(), Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IExpCtrlInterf.class }, (p, m, a) -> {
					if (m.getName().equals("addHttpDataListener")) {
						// Records the listener type and whether the listener is the LogListener
						// singleton. For example, type 15 with that singleton gives "add 15 true".
						calls.add("add " + a[0] + " " + (a[1] == LogListener.getInstance()));
						return true;
					}
					if (m.getName().equals("removeHttpDataListener")) {
						calls.add("remove " + (a[0] == LogListener.getInstance()));
						return true;
					}
					return null;
				}));
	}

	private File logFile(String name) {
		return dir.resolve("logs").resolve(name).toFile();
	}

	@Test
	void startRegistersLogServiceAndSavesClearedConsole() throws Exception {
		offerExpCtrl();
		Activator activator = new Activator();
		activator.start(context());

		// 027's UILogs finds the log listener under the ILogListener name.
		assertTrue(registered.get(ILogListener.class.getName()) instanceof NMRLogUtil);
		// Console log packages (type 15) come to LogListener.
		assertEquals(List.of("add 15 true"), calls);

		// Clearing the console first writes its content to logs/console.txt.
		IDocument document = ConsoleFactory.getConsole().getDocument();
		// Setting the text and then clearing it makes the old content what gets saved.
		document.set("2024-01-01 00:00:00 000 [INFO] shim done\n");
		document.set("");
		assertTrue(Files.readString(logFile("console.txt").toPath())
				.contains("[INFO] shim done\n"));

		activator.stop(context());
		assertEquals(List.of("add 15 true", "remove true"), calls);
		assertFalse(registered.containsKey(ILogListener.class.getName()));
	}

	@Test
	void startWithoutExpCtrlStillRegistersLogService() throws Exception {
		Activator activator = new Activator();
		activator.start(context());

		assertTrue(registered.get(ILogListener.class.getName()) instanceof NMRLogUtil);
		// With no IExpCtrlInterf service offered, the reference is null and addLogListener reports
		// false.
		assertFalse(LogListener.getInstance().addLogListener());
		activator.stop(context());
	}

	@Test
	void fullLogFileMovesToBackupBeforeWriting() throws Exception {
		NMRLog.addDocumentListener(new ConsoleDocumentListener());
		File logs = logFile("console.txt").getParentFile();
		logs.mkdirs();
		// setLength makes a 50,000,001-byte file without writing any content, which is large
		// enough to count as full.
		try (RandomAccessFile big = new RandomAccessFile(logFile("console.txt"), "rw")) {
			big.setLength(50_000_001L);
		}

		IDocument document = ConsoleFactory.getConsole().getDocument();
		document.set("new line\n");
		document.set("");

		// The old file is moved whole, keeping its length, and the new console.txt begins with the
		// fresh text.
		assertEquals(50_000_001L, logFile("console1.txt").length());
		assertTrue(Files.readString(logFile("console.txt").toPath()).startsWith("new line\n"));
	}

	@Test
	void blankConsoleWritesNoFile() {
		NMRLog.addDocumentListener(new ConsoleDocumentListener());
		IDocument document = ConsoleFactory.getConsole().getDocument();
		// Text made only of spaces and a newline counts as blank, so clearing it creates no file.
		document.set("  \n");
		document.set("");

		assertFalse(logFile("console.txt").exists());
	}
}
