/*
 * Starts the script engine outside a running OSGi framework and reaches it through
 * ScriptEngineUtil, as other code does. start fills an extension registry from three contributions
 * and builds a BundleContext from a dynamic proxy that records the registered service and hands it
 * back. It then puts that context into the common bundle's Activator, starts the engine bundle's
 * Activator and fires preStartup. Every test shares this single engine and its global scope.
 * Functions loaded in one test therefore remain in the scope until removePluginModules removes
 * them, and each test that needs Calc loads it itself.
 */
package com.solrotra.nmr.core.scriptengine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.scriptengine.internal.javascript.JavaScriptEngine;
import com.solrotra.nmr.core.scriptengine.rhino.MyRhinoScriptEngineNew;
import com.solrotra.nmr.sysparameter.manage.SysParameters;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Dictionary;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.ease.modules.BootStrapper;
import org.eclipse.ease.modules.ScriptParameter;
import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The program's start as 019 does it: the extension registry holds the EASE stand-in's and 036's
 * plugin.xml plus a test module; 036's Activator starts, NmrListeners fires preStartup, and other
 * parts reach the engine through 024's ScriptEngineUtil (its bundle context serves the service
 * that 036 registers).
 */
class ScriptEngineTest {

	/**
	 * Scripts load this as '/Process/Calc' or 'Calc'. Its functions belong to the contributor
	 * com.solrotra.nmr.test.modules, which the removal test names.
	 */
	public static class Calc {
		/**
		 * The alias makes the same method a global under both names, c and calc.
		 */
		@WrapToScript(alias = "c")
		public String calc(int count, String label, @ScriptParameter(defaultValue = ScriptParameter.NULL) Double offset,
				@ScriptParameter(defaultValue = "2.5") double scale) {
			// The result shows how each argument arrived. A missing offset prints "null" and a
			// missing scale prints its default 2.5.
			return count + "|" + label + "|" + offset + "|" + scale;
		}

		@WrapToScript
		public String uiThread() {
			// A one-element array lets the lambda hand the name back.
			String[] name = new String[1];
			// syncExec blocks until the UI thread has run the lambda. It returns only if the UI
			// thread keeps dispatching while it waits for the script.
			Display.getDefault().syncExec(() -> name[0] = Thread.currentThread().getName());
			return name[0];
		}
	}

	/**
	 * The engine the activator registers; the proxy context below stores it.
	 */
	private static Object service;
	private static Dictionary<?, ?> properties;
	private static BundleContext context;
	private static Activator activator = new Activator();

	@BeforeAll
	static void start() throws Exception {
		Object token = new Object();
		// The same token must be passed to every addContribution call on this registry.
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// The plugin.xml is read from inside the jar through a jar: URL, or from beside the
		// classes when that code source is a directory.
		URL standIn = BootStrapper.class.getProtectionDomain().getCodeSource().getLocation();
		add(registry, standIn.getPath().endsWith(".jar") ? new URL("jar:" + standIn + "!/plugin.xml")
				: new URL(standIn, "plugin.xml"), "org.eclipse.ease", token);
		add(registry, ScriptEngineTest.class.getResource("/plugin.xml"), Activator.PLUGIN_ID, token);
		add(registry, ScriptEngineTest.class.getResource("/test-modules.xml"), "com.solrotra.nmr.test.modules", token);
		// Makes RegistryFactory.getRegistry() answer with this registry.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);

		// Every method of the reference returns null; it only has to exist.
		ServiceReference<?> reference = (ServiceReference<?>) proxy(ServiceReference.class, (p, m, a) -> null);
		// registerService(names, service, properties) is recorded from a[1] and a[2].
		// getServiceReferences finds nothing until something is registered. getService always
		// returns the recorded service.
		context = (BundleContext) proxy(BundleContext.class, (p, m, a) -> switch (m.getName()) {
		case "registerService" -> {
			service = a[1];
			properties = (Dictionary<?, ?>) a[2];
			yield null;
		}
		case "getServiceReferences" -> service == null ? null : new ServiceReference<?>[] { reference };
		case "getService" -> service;
		case "ungetService" -> true;
		default -> null;
		});
		// The static context field of the common bundle is what ScriptEngineUtil's lookups go
		// through.
		Field common = com.solrotra.nmr.common.Activator.class.getDeclaredField("context");
		common.setAccessible(true);
		common.set(null, context);

		// The activator starts before preStartup fires, because the engine is registered at
		// preStartup.
		activator.start(context);
		NmrListeners.getInstance().firePreStartup();
	}

	private static Object proxy(Class<?> type, java.lang.reflect.InvocationHandler handler) {
		return Proxy.newProxyInstance(ScriptEngineTest.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	private static void add(IExtensionRegistry registry, URL file, String contributor, Object token) throws Exception {
		try (InputStream in = file.openStream()) {
			registry.addContribution(in, ContributorFactorySimple.createContributor(contributor), false,
					file.toString(), null, token);
		}
	}

	@AfterAll
	static void stop() throws Exception {
		// terminate ends the engine thread and fails any scripts still queued.
		activator.stop(context);
		((MyRhinoScriptEngineNew) service).terminate();
	}

	@Test
	void engineRegisteredAtPreStartupRunsScripts() {
		assertInstanceOf(MyRhinoScriptEngineNew.class, service);
		assertEquals("js", properties.get("name"));
		// The value is read as a Number, because the engine may give an Integer or a Double.
		assertEquals(42, ((Number) ScriptEngineUtil.executeSync("var a = 6; a * 7")).intValue());
	}

	@Test
	void parameterChangeFunctionsGiveWorkspaceIndex() throws Exception {
		// Adding the workspace and making it active is what makes currwksindex and wks<index> see
		// it.
		WorkSpace ws = new WorkSpace("ws", new ParameterSet("acqupara"), new ParameterSet("acquparas"),
				new ParameterSet("procpara"), new ParameterSet("procparas"));
		NmrDataID id = new NmrDataID("/data/sample.nmr", "/1");
		NmrDataCenter.getInstance().addNmrDataSet(id, ws);
		NmrDataCenter.getInstance().setActiveNmrDataSet(id);
		long index = ws.getWorkSpaceIndex();

		// Both lookups of the active file give its index, the unknown file gives -1, and the
		// global wks<index> is an object.
		assertEquals(index + "," + index + ",-1,object",
				ScriptEngineUtil.executeSync("currwksindex() + ',' + wksindex('/data/sample.nmr', '/1') + ','"
						+ " + wksindex('/data/other.nmr', '/1') + ',' + typeof wks" + index));
	}

	@Test
	void systemParameterWithoutGlobalIsReadFromItsGroup() {
		// Only the group holds testgain (30); no global of that name is defined.
		ParameterSet group = new ParameterSet("testgroup");
		group.addParameter(new ParameterInt("testgain", 30, null, null, null));
		SysParameters.getInstance().addGroup(group, "", false, false, null);

		assertEquals(30, ((Number) ScriptEngineUtil.executeSync("testgain")).intValue());
	}

	@Test
	void getVarGivesBackTheJavaObjectSetVarStored() {
		Object value = new Object();
		((MyRhinoScriptEngineNew) service).setVar("javaValue", value);
		// assertSame checks identity: setVar wraps the object and getVar unwraps it again.
		assertSame(value, ScriptEngineUtil.getVariable("javaValue"));
	}

	@Test
	void moduleFunctionsConvertArgumentsAndTakeDefaults() {
		// '3' becomes int 3, 7 becomes "7", offset takes the NULL default and scale takes 2.5.
		assertEquals("3|7|null|2.5", ScriptEngineUtil.injectScript("loadModule('/Process/Calc'); calc('3', 7)"));
		// The call uses the alias; 1 becomes the Double 1.0.
		assertEquals("4|x|1.0|2.5", ScriptEngineUtil.injectScript("c(4, 'x', 1)"));
		// Compiled script functions, as the console's command list expects.
		assertTrue(ScriptEngineUtil.getRegistedMethods().containsAll(java.util.List.of("calc", "c", "loadModule")));
	}

	@Test
	void unknownModuleMissingArgumentAndScriptErrors() {
		// The exception keeps its type because injectScript rethrows RuntimeExceptions unchanged.
		IllegalArgumentException unknown = assertThrows(IllegalArgumentException.class,
				() -> ScriptEngineUtil.injectScript("loadModule('/Process/NoSuch')"));
		assertEquals("Could not find module \"/Process/NoSuch\"", unknown.getMessage());
		// The message holds more than ModuleFunction's text, so only containment is checked.
		RuntimeException missing = assertThrows(RuntimeException.class,
				() -> ScriptEngineUtil.injectScript("loadModule('Calc'); calc()"));
		assertTrue(missing.getMessage().contains("calc: argument 1 is missing"), missing.getMessage());
		// executeSync gives null on a script error instead of throwing.
		assertNull(ScriptEngineUtil.executeSync("noSuchFunction()"));
	}

	@Test
	void removePluginModulesRemovesOnlyThatPluginsFunctions() {
		// Loads Calc again in case no earlier test did.
		ScriptEngineUtil.injectScript("loadModule('Calc')");
		ScriptEngineUtil.removePluginModules("com.solrotra.nmr.test.modules");

		assertNull(ScriptEngineUtil.getVariable("calc"));
		// The workspace-index functions come from elsewhere and must survive the removal.
		assertNotNull(ScriptEngineUtil.getVariable("currwksindex"));
	}

	@Test
	void globalsWrittenFromTwoThreadsAtOnceKeepTheModuleFunctions() throws Exception {
		// Two threads write 3000 globals each at once into the one scope. The module functions
		// must still be there afterwards, and every value must be readable.
		MyRhinoScriptEngineNew engine = (MyRhinoScriptEngineNew) service;
		Thread[] writers = new Thread[2];
		for (int t = 0; t < writers.length; t++) {
			String prefix = "global" + t + "_";
			writers[t] = new Thread(() -> {
				for (int i = 0; i < 3000; i++)
					engine.setVar(prefix + i, i);
			});
			writers[t].start();
		}
		for (Thread writer : writers)
			writer.join();

		assertEquals("function", ScriptEngineUtil.executeSync("typeof loadModule"));
		for (int t = 0; t < writers.length; t++)
			for (int i = 0; i < 3000; i++)
				assertEquals(i, ((Number) engine.getVar("global" + t + "_" + i)).intValue());
	}

	@Test
	void syncScriptFromUiThreadServesModulesSyncExec() {
		// Skipped when no X display is set.
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		Display display = Display.getDefault();
		Thread ui = Thread.currentThread();
		// After 10 seconds the watchdog interrupts the test thread, so a hang makes the test fail
		// instead of blocking forever.
		Timer watchdog = new Timer(true);
		watchdog.schedule(new TimerTask() {
			public void run() {
				ui.interrupt();
			}
		}, 10000);
		try {
			// From the UI thread the script is queued for the engine thread, while this thread
			// keeps dispatching. uiThread's syncExec therefore runs here and reports this thread's
			// name.
			assertEquals(ui.getName(), ScriptEngineUtil.executeSync("loadModule('Calc'); uiThread()"));
		} finally {
			watchdog.cancel();
			// Clears an interrupt that the watchdog may have set.
			Thread.interrupted();
			// Frees an engine thread left waiting in syncExec.
			while (display.readAndDispatch()) {
			}
		}
	}

	@Test
	void formulaEngineEvaluatesWithItsFunctions() {
		// A formula engine of its own, separate from the registered engine; its functions exist
		// only after registerFunctions.
		JavaScriptEngine engine = new JavaScriptEngine();
		engine.registerFunctions();
		assertEquals(3, ((Number) engine.eval("larger(2, less(5, 3))")).intValue());
	}
}
