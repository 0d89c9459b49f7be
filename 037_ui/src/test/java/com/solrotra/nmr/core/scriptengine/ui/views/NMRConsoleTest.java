/*
 * Types commands into NMRConsole's command line against the engine that the program starts, then
 * reads what appears in the NMR console's document. start repeats the engine start-up of the
 * engine tests. It then builds just enough workbench for output to reach the display: a Workbench
 * made without its constructor, with display and runEventLoop set, installed as the instance, plus
 * a ConsolePlugin whose console listeners are cleared. All tests share the console, its text field
 * and the engine. They need an X display; without one, start is skipped and stop returns early.
 */
package com.solrotra.nmr.core.scriptengine.ui.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.core.scriptengine.Activator;
import com.solrotra.nmr.core.scriptengine.rhino.MyRhinoScriptEngineNew;
import com.solrotra.nmr.core.syslog.ConsoleFactory;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.ease.modules.BootStrapper;
import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.console.ConsoleManager;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The script console's command line on the engine the program starts: 036 registers its Rhino
 * engine when NmrListeners fires preStartup (registry and bundle context as in 036's tests), and
 * the console prints what a typed command gives into the NMR console (038).
 */
class NMRConsoleTest {

	/**
	 * Loaded as '/Process/Demo'. The result shows the double, the array's length and the string as
	 * they arrive.
	 */
	public static class Demo {
		@WrapToScript
		public String describe(double value, double[] values, String label) {
			return value + "|" + values.length + "|" + label;
		}
	}

	private static Object service;
	private static BundleContext context;
	private static Activator engineBundle = new Activator();
	private static Shell shell;
	private static Text text;
	private static NMRConsole console;

	@BeforeAll
	static void start() throws Exception {
		// Skips every test in the class when no X display is set; console then stays null.
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// Four contributions: EASE, the engine bundle, the console plug-in and the test modules.
		add(registry, pluginXml(BootStrapper.class), "org.eclipse.ease", token);
		add(registry, pluginXml(Activator.class), Activator.PLUGIN_ID, token);
		add(registry, pluginXml(ConsolePlugin.class), "org.eclipse.ui.console", token);
		add(registry, NMRConsoleTest.class.getResource("/test-modules.xml"), "com.solrotra.nmr.test.modules", token);
		RegistryFactory.setDefaultRegistryProvider(() -> registry);

		ServiceReference<?> reference = (ServiceReference<?>) proxy(ServiceReference.class, (p, m, a) -> null);
		// Only the service is recorded; its properties are not needed here.
		context = (BundleContext) proxy(BundleContext.class, (p, m, a) -> switch (m.getName()) {
		case "registerService" -> {
			service = a[1];
			yield null;
		}
		case "getServiceReferences" -> service == null ? null : new ServiceReference<?>[] { reference };
		case "getService" -> service;
		case "ungetService" -> true;
		default -> null;
		});
		set(com.solrotra.nmr.common.Activator.class, null, "context", context);
		engineBundle.start(context);
		// preStartup has to fire after the engine bundle has started, because that is when the
		// engine is registered.
		NmrListeners.getInstance().firePreStartup();

		// Stand-in for the running workbench: NMRLog prints and the console's jobs reach the
		// display only while one runs.
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
		// allocateInstance skips every constructor, so only the fields set below have values.
		Workbench workbench = (Workbench) unsafe.allocateInstance(Workbench.class);
		set(Workbench.class, workbench, "display", Display.getDefault());
		set(Workbench.class, workbench, "runEventLoop", true);
		set(Workbench.class, null, "instance", workbench);
		// ConsolePlugin.getDefault() below relies on this instance.
		new ConsolePlugin();
		// The console's lifecycle reads preferences, which need OSGi: its listener is dropped.
		ConsoleFactory.getConsole();
		Field listeners = ConsoleManager.class.getDeclaredField("fListeners");
		listeners.setAccessible(true);
		((ListenerList<?>) listeners.get(ConsolePlugin.getDefault().getConsoleManager())).clear();

		// The console is never opened as a view. Its text field is set by reflection to a Text in
		// a plain shell.
		console = new NMRConsole();
		shell = new Shell(Display.getDefault());
		text = new Text(shell, SWT.BORDER);
		set(NMRConsole.class, console, "text", text);
	}

	@AfterAll
	static void stop() throws Exception {
		// Nothing was set up when start was skipped.
		if (console == null)
			return;
		shell.dispose();
		set(Workbench.class, null, "instance", null);
		engineBundle.stop(context);
		((MyRhinoScriptEngineNew) service).terminate();
	}

	/**
	 * Reads plugin.xml from the jar, or from the directory that holds the bundle class.
	 */
	private static URL pluginXml(Class<?> bundleClass) throws Exception {
		URL location = bundleClass.getProtectionDomain().getCodeSource().getLocation();
		return location.getPath().endsWith(".jar") ? new URL("jar:" + location + "!/plugin.xml")
				: new URL(location, "plugin.xml");
	}

	private static void add(IExtensionRegistry registry, URL file, String contributor, Object token) throws Exception {
		try (InputStream in = file.openStream()) {
			registry.addContribution(in, ContributorFactorySimple.createContributor(contributor), false,
					file.toString(), null, token);
		}
	}

	private static Object proxy(Class<?> type, java.lang.reflect.InvocationHandler handler) {
		return Proxy.newProxyInstance(NMRConsoleTest.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	/** Types the command and presses Enter; returns the console text once it shows the line. */
	private static String enter(String command, String line) throws Exception {
		text.setText(command);
		Method enter = NMRConsole.class.getDeclaredMethod("handleEnterPressed_1", String.class);
		enter.setAccessible(true);
		enter.invoke(console, text.getText().trim());
		Display display = Display.getDefault();
		long end = System.currentTimeMillis() + 5000;
		String shown = ConsoleFactory.getConsole().getDocument().get();
		// Output reaches the document only while events are dispatched. The loop ends once the
		// line shows or 5000 ms have passed, and sleeps 10 ms only when no event is pending. After
		// a timeout the whole document is returned, so the assertion shows it.
		while (!shown.contains(line) && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch())
				Thread.sleep(10);
			shown = ConsoleFactory.getConsole().getDocument().get();
		}
		return shown;
	}

	@Test
	void typedScriptRunsOnTheEngineAndItsResultIsShown() throws Exception {
		// Both the echo of the command and its result must appear, and the field must be empty
		// afterwards.
		String shown = enter("6 * 7", "[INFO] 42\n");
		assertTrue(shown.contains("[INFO] >> 6 * 7\n"), shown);
		assertTrue(shown.contains("[INFO] 42\n"), shown);
		assertEquals("", text.getText());
	}

	@Test
	void loadedModuleFunctionTakesSpaceSeparatedArguments() throws Exception {
		// Waits only for the echo of the command.
		enter("loadModule('/Process/Demo')", "[INFO] >> loadModule('/Process/Demo')\n");
		// Rewritten to describe(1.5,[1,  3],"a,b"): the array and the quoted comma stay whole.
		String shown = enter("describe 1.5 [1,  3] \"a,b\"", "[INFO] 1.5|2|a,b\n");
		assertTrue(shown.contains("[INFO] 1.5|2|a,b\n"), shown);
	}

	@Test
	void wholeNumberBeyondTheIntRangeIsShownUnclamped() throws Exception {
		// 3e9 lies beyond the int range, so it must be shown as a double and not as a clamped int.
		String shown = enter("3 * 1e9", "[INFO] 3.0E9\n");
		assertTrue(shown.contains("[INFO] 3.0E9\n"), shown);
	}

	@Test
	void arrayOfWholeNumberAndFractionIsShownAsDoubles() throws Exception {
		// a string's length comes from the engine as an Integer
		String shown = enter("['ab'.length, 2.5]", "[INFO] [2.0, 2.5]\n");
		// Both elements are shown as doubles, although the first arrives as an Integer.
		assertTrue(shown.contains("[INFO] [2.0, 2.5]\n"), shown);
	}

	@Test
	void wrongModuleNameShowsTheEnginesError() throws Exception {
		// The engine's message appears under [ERROR].
		String error = "[ERROR] Could not find module \"/Process/NoSuch\"\n";
		assertTrue(enter("loadModule('/Process/NoSuch')", error).contains(error));
	}

	/** Sends a key as SWT does: Return comes as a traversal first, then as a key press. */
	private static void key(Text field, char character) {
		// Only Return sends the TRAVERSE_RETURN traversal first.
		if (character == SWT.CR) {
			Event traverse = new Event();
			traverse.character = character;
			traverse.keyCode = SWT.CR;
			traverse.detail = SWT.TRAVERSE_RETURN;
			field.notifyListeners(SWT.Traverse, traverse);
		}
		Event press = new Event();
		press.character = character;
		// For plain characters the key code equals the character.
		press.keyCode = character;
		field.notifyListeners(SWT.KeyDown, press);
	}

	@Test
	void returnRunsATypedCommandNotTheFirstEntryOfAStaleProposalPopup() throws Exception {
		// Two globals that both start with "h", so that the proposal popup offers both.
		ScriptEngineUtil.executeSync("halt = function() { return 'halted' }; hi = function() { return 'hello' }");
		// init wires its listeners onto this new field; the finally block restores the shared
		// field.
		Text field = new Text(shell, SWT.BORDER);
		set(NMRConsole.class, console, "text", field);
		try {
			Method init = NMRConsole.class.getDeclaredMethod("init");
			init.setAccessible(true);
			try {
				init.invoke(console);
			} catch (InvocationTargetException e) {
				// The field is wired first; the toolbar and fonts after it need the workbench.
			}
			Display display = Display.getDefault();
			// "h" opens the popup on halt, hi; Return comes before it has been narrowed to "hi".
			key(field, 'h');
			// notifyListeners does not change the text, so it is set by hand after each key.
			field.setText("h");
			while (display.readAndDispatch()) {
			}
			// The popup is the one child shell of shell.
			assertEquals(1, shell.getShells().length, "proposal popup");
			key(field, 'i');
			field.setText("hi");
			// Return is pressed while the popup may still list halt first. The typed "hi" must
			// run, giving hello and not halted.
			key(field, SWT.CR);
			long end = System.currentTimeMillis() + 5000;
			String shown = ConsoleFactory.getConsole().getDocument().get();
			// Waiting for either result ends the loop as soon as a wrong one appears.
			while (!shown.contains("[INFO] hello\n") && !shown.contains("[INFO] halted\n")
					&& System.currentTimeMillis() < end) {
				if (!display.readAndDispatch())
					Thread.sleep(10);
				shown = ConsoleFactory.getConsole().getDocument().get();
			}
			assertTrue(shown.contains("[INFO] >> hi\n") && shown.contains("[INFO] hello\n"), shown);
		} finally {
			set(NMRConsole.class, console, "text", text);
			// Disposes the extra field, so only the shared one remains in the shell.
			field.dispose();
		}
	}
}
