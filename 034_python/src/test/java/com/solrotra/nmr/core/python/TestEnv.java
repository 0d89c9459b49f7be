/*
 * Sets up, once per JVM, what the python editor code expects to find at run time when it runs
 * without OSGi. start() first points user.dir at a fresh temp folder. It then installs a proxy
 * bundle context on the common Activator that serves a permissions proxy and the Py4jManager from
 * the services map. It swaps a scripted executor into Py4jServer and waits until the manager holds
 * it, then loads the editor preference store from the bundled ini. workbench and noWorkbench
 * install or clear a fake Workbench singleton, and tests steer the fakes through the static fields
 * ran, syntaxError and granted.
 */
package com.solrotra.nmr.core.python;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.solrotra.nmr.common.interfaces.IUserPermissions;
import com.solrotra.nmr.common.interfaces.py.IPy4jManager;
import com.solrotra.nmr.core.python.py4j.communication.Py4jServer;
import com.solrotra.nmr.core.python.py4j.interfaces.IPythonExecutor;
import com.solrotra.nmr.core.python.py4j.manager.Py4jManager;
import com.solrotra.nmr.core.python.py4j.util.PyUtil;
import com.solrotra.nmr.core.python.ui.common.ResourceManager;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.workbench.IPresentationEngine;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.internal.Workbench;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import py4j.Py4JException;

/**
 * What the program gives 034 at run time, outside OSGi: a program folder (user.dir), 024's bundle
 * context serving IUserPermissions and 035's Py4jManager, whose python side is replaced by an
 * executor that answers as py4jServer.py does (as in 035's PythonErrorPathsTest); the workbench
 * window that the editor takes its parent shell from; the editor preference store read from the
 * bundled configure/pyEditor.ini (Platform.getBundle needs OSGi).
 */
final class TestEnv {
	/**
	 * Every script handed to the fake executor, in call order; a copy-on-write list so a test can
	 * read it while another thread appends.
	 */
	static final List<String> ran = new CopyOnWriteArrayList<>();
	/**
	 * Returned as is by the fake checkSyntax, so an empty map by default; volatile so a test's
	 * replacement is seen by the calling thread.
	 */
	static volatile Map<String, Object> syntaxError = new HashMap<>();
	/**
	 * The answer every hasPermissions call on the permissions proxy gets.
	 */
	static volatile boolean granted = true;
	/**
	 * The temp program folder; non-null also marks that start has already run.
	 */
	static File base;
	/**
	 * Keyed by interface class name; the proxy bundle context looks services up here.
	 */
	private static final Map<String, Object> services = new HashMap<>();

	/** What py4j's Java side throws when runCode raised NameError on line 2 of the script. */
	private static final String NAME_ERROR = "An exception was raised by the Python Proxy. Return Message: "
			+ "Traceback (most recent call last):\n"
			+ "  File \"/tmp/py4j/py4jServer.py\", line 57, in runCode\n"
			+ "    exec(python_code,globals_dict)\n"
			+ "  File \"<string>\", line 2, in <module>\n"
			+ "NameError: name 'undefined_name' is not defined\n";

	/**
	 * Stands in for the python process: runCode records each script and fails like py4j does for a
	 * NameError, while checkSyntax answers the settable syntaxError.
	 */
	private static final IPythonExecutor PYTHON = new IPythonExecutor() {
		public void runCode(String pythonCode) {
			ran.add(pythonCode);
			// A plain substring test, so any script naming undefined_name, e.g. "b =
			// undefined_name", throws.
			if (pythonCode.contains("undefined_name")) {
				throw new Py4JException(NAME_ERROR);
			}
		}

		public ArrayList<String> getSysModulesKeys(String module) {
			return null;
		}

		public Map<String, Object> checkSyntax(String pyScript) {
			return syntaxError;
		}

		public void shutdownServer() {
		}
	};

	private TestEnv() {
	}

	/**
	 * synchronized together with the base check makes every call after the first a no-op, even
	 * from several test classes.
	 */
	static synchronized void start() throws Exception {
		if (base != null) {
			return;
		}
		base = Files.createTempDirectory("python034").toFile();
		// Set before any config path is derived from user.dir.
		System.setProperty("user.dir", base.getAbsolutePath());
		// Only hasPermissions gets an answer (the current granted); every other method returns
		// null.
		services.put(IUserPermissions.class.getName(), Proxy.newProxyInstance(TestEnv.class.getClassLoader(),
				new Class<?>[] { IUserPermissions.class }, (p, m, a) -> m.getName().equals("hasPermissions") ? granted : null));
		set(com.solrotra.nmr.common.Activator.class, null, "context", context());

		// A home under base that is never created, so it holds no interpreter.
		PyUtil.savePythonHome(new File(base, "nopython").getAbsolutePath());
		set(Py4jServer.class, Py4jServer.getInstance(), "pythonExecutor", PYTHON);
		Py4jManager manager = Py4jManager.getInstance();
		Field executor = Py4jManager.class.getDeclaredField("pythonExecutor");
		executor.setAccessible(true);
		// The manager copies the executor from the server on its own start thread, so poll every
		// 50 ms for up to 15 seconds until the field is set.
		long end = System.currentTimeMillis() + 15000;
		while (executor.get(manager) == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		// Setup fails here if the manager never picked up the fake or holds another executor.
		assertSame(PYTHON, executor.get(manager));
		// The home check fails for the missing folder, so validity is forced on; otherwise
		// execSync refuses to run.
		PyUtil.setPyHomeValid(true);
		// Published only after the manager holds the fake, so lookups through the context never
		// see a manager without it.
		services.put(IPy4jManager.class.getName(), manager);

		// PreferenceStore loads from a file path, so the bundled resource is first copied into
		// base.
		File ini = new File(base, "pyEditor.ini");
		try (InputStream in = Activator.class.getResourceAsStream("/configure/pyEditor.ini")) {
			Files.copy(in, ini.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		PreferenceStore store = new PreferenceStore(ini.getAbsolutePath());
		store.load();
		set(ResourceManager.class, null, "preference", store);
	}

	/** The running workbench as far as the editor asks: its active window's shell and help system. */
	static void workbench(Shell windowShell) throws Exception {
		// allocateInstance builds a Workbench without running its constructor, leaving only the
		// fields set below populated.
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
		Workbench workbench = (Workbench) unsafe.allocateInstance(Workbench.class);
		// Every call on this presentation engine returns null; the context below hands it out for
		// lookups keyed by IPresentationEngine.class.
		Object engine = proxy(IPresentationEngine.class, (p, m, a) -> null);
		set(Workbench.class, workbench, "e4Context",
				proxy(IEclipseContext.class, (p, m, a) -> a != null && a[0] == IPresentationEngine.class ? engine : null));
		set(Workbench.class, workbench, "windowWhileInit",
				proxy(IWorkbenchWindow.class, (p, m, a) -> m.getName().equals("getShell") ? windowShell : null));
		set(Workbench.class, workbench, "initializationDone", true);
		set(Workbench.class, null, "instance", workbench);
	}

	/**
	 * Lets a test check the editor's behaviour when no workbench instance exists.
	 */
	static void noWorkbench() throws Exception {
		set(Workbench.class, null, "instance", null);
	}

	/**
	 * A service lookup becomes a map lookup: getServiceReference(IUserPermissions.class) yields a
	 * reference whose getProperty returns the class name for any key, and getService reads
	 * services with that name. An unknown name gives a null reference.
	 */
	private static BundleContext context() {
		return (BundleContext) proxy(BundleContext.class, (p, m, a) -> switch (m.getName()) {
		case "getServiceReference" -> {
			String name = a[0] instanceof Class ? ((Class<?>) a[0]).getName() : (String) a[0];
			yield services.containsKey(name)
					? proxy(ServiceReference.class, (p2, m2, a2) -> m2.getName().equals("getProperty") ? name : null)
					: null;
		}
		case "getService" -> services.get((String) ((ServiceReference<?>) a[0]).getProperty("name"));
		case "ungetService" -> true;
		// hashCode and equals are answered so the context can be compared and hashed by proxy
		// identity.
		case "hashCode" -> 1;
		case "equals" -> p == a[0];
		default -> null;
		});
	}

	private static Object proxy(Class<?> type, java.lang.reflect.InvocationHandler handler) {
		return Proxy.newProxyInstance(TestEnv.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	/**
	 * Only fields declared on type itself are found, not inherited ones; target is null for a
	 * static field.
	 */
	static void set(Class<?> type, Object target, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}
}
