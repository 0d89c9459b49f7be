/*
 * Runs the temperature part end to end under JUnit on a real SWT display. start() points user.dir
 * at a temporary home, builds an extension registry from two plugin.xml files and starts the
 * Activator with a BundleContext made of dynamic proxies. Each console call the part makes is
 * recorded as a string in calls, and listeners registered on the console interface are kept per
 * info code so that feed() can deliver replies the way the console would. Tests drive dialogs
 * through onOpen(), which acts on a window once it is visible while the blocking open() pumps
 * events, and wait for asynchronous updates with pumpUntil(). All state is static and shared, so
 * connected() resets it before every test.
 */
package com.solrotra.nmr.instrument.temperature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.common.interfaces.ITemperatureCommand;
import com.solrotra.nmr.common.interfaces.IUserPermissions;
import com.solrotra.nmr.common.interfaces.configssync.IConfigsSync;
import com.solrotra.nmr.common.param.SyncFileInfo;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.params.TempControlExpInfoParam;
import com.solrotra.nmr.instrument.temperature.dialog.InitializationDialog;
import com.solrotra.nmr.instrument.temperature.dialog.PIDSettingDialog;
import com.solrotra.nmr.instrument.temperature.dialog.TargetVTGasDialog;
import com.solrotra.nmr.instrument.temperature.dialog.TempControlDialog;
import com.solrotra.nmr.instrument.temperature.dialog.TempDialog;
import com.solrotra.nmr.instrument.temperature.exp.TempManager;
import com.solrotra.nmr.instrument.temperature.handler.TempHandler;
import com.solrotra.nmr.instrument.temperature.status.TempStatus;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.ease.modules.BootStrapper;
import org.eclipse.ease.modules.ModuleDefinition;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * The part as the program joins it on a fresh user.dir: the Activator starts with a bundle context
 * whose IExpCtrlInterf is a stand-in that records every console call and keeps the data listeners
 * registered on it; replies are fed back through those listeners. The extension registry holds
 * the EASE stand-in's and this part's plugin.xml.
 */
class TemperatureJobsTest {

	/**
	 * Static, so JUnit creates one directory for the whole class and every test sees the files
	 * earlier tests and the Activator wrote there.
	 */
	@TempDir
	static Path home;
	private static String savedUserDir;
	private static Display display;
	/**
	 * Keyed by interface name; holds the two proxies put in start() and every service the
	 * Activator registers, which is how the command and sync tests fetch the part's own services.
	 */
	private static final Map<String, Object> services = new ConcurrentHashMap<>();
	private static final Map<String, Dictionary<?, ?>> properties = new ConcurrentHashMap<>();
	/**
	 * Keyed by info code. CopyOnWriteArrayList lets feed() iterate while a listener removes
	 * itself, for example when a dialog closes in response to a reply.
	 */
	private static final Map<Integer, List<IHttpDataListener>> listeners = new ConcurrentHashMap<>();
	/**
	 * Each entry is the method name followed by its arguments in parentheses, so tests can compare
	 * whole call sequences with List.of.
	 */
	private static final List<String> calls = new CopyOnWriteArrayList<>();
	private static BundleContext context;
	private static final Activator activator = new Activator();
	/**
	 * Errors thrown inside a timer runnable would surface in the event loop instead of the test,
	 * so onOpen stores them here and noFailedStep fails the test afterwards.
	 */
	private static Throwable failure;
	/**
	 * The answer every hasPermissions call gets; volatile so a value a test sets is seen on
	 * whatever thread the permission check runs.
	 */
	private static volatile boolean permitted = true;
	private static final List<String> permissionsAsked = new CopyOnWriteArrayList<>();

	@BeforeAll
	static void start() throws Exception {
		// Without an X display the whole class is skipped; stop() then finds display null and
		// returns early.
		assumeTrue(System.getenv("DISPLAY") != null, "needs DISPLAY");
		display = Display.getDefault();
		savedUserDir = System.getProperty("user.dir");
		// Set before the Activator starts so the files the part reads and writes land under home,
		// which stop() and the sync and PID tests check.
		System.setProperty("user.dir", home.toString());

		Object token = new Object();
		// The same token must be passed to each addContribution on this registry, hence it is
		// handed to addPluginXml.
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		addPluginXml(registry, BootStrapper.class, "org.eclipse.ease", token);
		addPluginXml(registry, Activator.class, Activator.PLUGIN_ID, token);
		// Made the default so the EASE lookup in scriptModuleControlsTemperature finds the module
		// declared in this part's plugin.xml.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);

		services.put(IExpCtrlInterf.class.getName(), proxy(IExpCtrlInterf.class, (p, m, a) -> {
			switch (m.getName()) {
			case "addHttpDataListener":
				listeners.computeIfAbsent((Integer) a[0], k -> new CopyOnWriteArrayList<>()).add((IHttpDataListener) a[1]);
				return true;
			case "removeHttpDataListener":
				// The remove call carries only the listener, so it is dropped from the list of
				// every info code.
				listeners.values().forEach(l -> l.remove(a[0]));
				return true;
			case "sendLog":
				return true;
			default:
				// A null argument array (a no-argument method) gives "()", as in
				// "askTempConfigParams()".
				calls.add(m.getName() + Arrays.stream(a == null ? new Object[0] : a)
						.map(o -> o instanceof TempControlExpInfoParam t ? t.getString() : String.valueOf(o))
						.collect(Collectors.joining(",", "(", ")")));
				// Boolean console methods report success so the part carries on as if the console
				// accepted the command.
				return m.getReturnType() == boolean.class ? true : null;
			}
		}));
		services.put(IUserPermissions.class.getName(), proxy(IUserPermissions.class, (p, m, a) -> {
			if ("hasPermissions".equals(m.getName())) {
				permissionsAsked.add((String) a[0]);
				return permitted;
			}
			return m.getReturnType() == boolean.class ? true : null;
		}));
		context = (BundleContext) proxy(BundleContext.class, (p, m, a) -> {
			switch (m.getName()) {
			case "registerService":
				services.put((String) a[0], a[1]);
				// Service properties are kept only when a dictionary is given; the sync test reads
				// its moduleName from here.
				if (a[2] != null) {
					properties.put((String) a[0], (Dictionary<?, ?>) a[2]);
				}
				return proxy(ServiceRegistration.class, (r, rm, ra) -> null);
			case "getServiceReference":
				String name = (String) a[0];
				// The reference's toString returns the service name, which getService below uses
				// as its key; with nothing registered under the name, the lookup yields null.
				return services.containsKey(name) ? proxy(ServiceReference.class, (r, rm, ra) -> "toString".equals(rm.getName()) ? name : null) : null;
			case "getService":
				return services.get(a[0].toString());
			case "ungetService":
				return true;
			default:
				// Any other boolean method of the context answers false.
				return m.getReturnType() == boolean.class ? false : null;
			}
		});
		// The common and consolecomm Activators keep the context in static fields; setting them by
		// reflection routes their service lookups through this same proxy context.
		Field common = com.solrotra.nmr.common.Activator.class.getDeclaredField("context");
		common.setAccessible(true);
		common.set(null, context);
		Field consolecomm = com.solrotra.nmr.consolecomm.Activator.class.getDeclaredField("context");
		consolecomm.setAccessible(true);
		consolecomm.set(null, context);

		activator.start(context);
	}

	@AfterAll
	static void stop() throws Exception {
		if (display == null) {
			return;
		}
		activator.stop(context);
		// The part is expected to write its settings file under home/system/global when stopped.
		assertTrue(Files.exists(home.resolve("system/global/controlTempconfig.ini")), "settings saved on stop");
		System.setProperty("user.dir", savedUserDir);
	}

	@AfterEach
	void noFailedStep() {
		assertNull(failure, "a UI step failed");
	}

	@BeforeEach
	void connected() {
		failure = null;
		permitted = true;
		permissionsAsked.clear();
		// Status 1 counts as connected; startWithoutConnectedConsoleSendsNothing sets 0 and
		// expects no console call.
		NmrGlobal.getInstance().setSysStatus(1);
		// With no cooling accessory, the script test expects a target of 10.0 to be refused.
		TempManager.getInstance().setCoolingConnective(false);
		calls.clear();
	}

	@Test
	void temperatureDialogStartsHeatingAndAdvancedOpensControlDialog() throws Exception {
		// Start: the target typed into the dialog goes to the console in tenths of a degree
		onOpen(TempDialog.class, shell -> {
			// The first Text of the dialog is the target field; 40.5 is sent as 405.
			find(shell, Text.class, t -> true).setText("40.5");
			click(find(shell, Button.class, b -> "Start".equals(b.getText())));
		});
		new TempHandler().execute(new ExecutionEvent());
		assertEquals(List.of("controlTemp(true,405)"), calls);
		assertEquals(40.5, TempManager.getInstance().getTargetTemp());
		assertTrue(TempManager.getInstance().isVarTemp());

		// Advanced: parameters are asked, the replies complete the initialization, the control
		// dialog shows the sample temperature the console reports and its switch stops heating
		calls.clear();
		List<String> shown = new ArrayList<>();
		onOpen(TempDialog.class, shell -> click(find(shell, Button.class, b -> "Advanced".equals(b.getText()))));
		// Feeding these replies while the initialization dialog is open lets it complete, after
		// which the control dialog opens.
		onOpen(InitializationDialog.class, shell -> {
			feed(260, 7, 405);
			feed(260, 9, 1);
			feed(260, 23, 0);
			feed(261, 57, 80);
		});
		onOpen(TempControlDialog.class, shell -> {
			// A reading of 412000 on code 35 is expected to appear as " 41.2".
			feed(35, 412000, null);
			// The 300 ms delay gives the dialog time to put the reading on its label before the
			// label is read.
			display.timerExec(300, () -> {
				shown.add(find(shell, Label.class, l -> l.getText().startsWith(" 41.")).getText());
				click(find(shell, Button.class, b -> "OFF".equals(b.getText())));
				((Window) shell.getData()).close();
			});
		});
		new TempHandler().execute(new ExecutionEvent());
		// The three ask calls come from the Advanced path and the last from the OFF switch; order
		// matters because calls is compared as a list.
		assertEquals(List.of("askTempConfigParams()", "askPneumaticConfigParams()", "askTempWarningInformation()",
				"controlTemp(false,25)"), calls);
		assertEquals(List.of(" 41.2"), shown);
		assertEquals(8.0, TempManager.getInstance().getTargetVTGas());
		assertFalse(TempManager.getInstance().isVarTemp());
		// The dialog must unregister from code 35 when closed, or later feeds would still reach
		// it.
		assertFalse(listeners.get(35).stream().anyMatch(TempControlDialog.class::isInstance), "dialog listener removed on close");
	}

	@Test
	void calibrationFilesNeedCurveCalibrationPermission() {
		String fileName = TempManager.getInstance().getCalibraterFileName();
		TempControlDialog dialog = new TempControlDialog(null);
		// Non-blocking open keeps the test thread in control so it can click the dialog's buttons
		// directly.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			permitted = false;
			calls.clear();
			List<String> shown = new ArrayList<>();
			for (String label : new String[] { "Load", "Save As" }) {
				// Registered before the click because the click opens a blocking MessageDialog;
				// the timer fires inside that dialog's event loop and closes it.
				onOpen(MessageDialog.class, shell -> {
					shown.add(shell.getText());
					shell.close();
				});
				click(find(dialog.getShell(), Button.class, b -> label.equals(b.getText())));
			}
			assertEquals(List.of("Warning", "Warning"), shown);
			assertEquals(List.of("Temperature Curve Calibration", "Temperature Curve Calibration"), permissionsAsked);
			// Refused permission must leave the calibration file name unchanged and send nothing
			// to the console.
			assertEquals(fileName, TempManager.getInstance().getCalibraterFileName());
			assertTrue(calls.isEmpty(), calls.toString());
		} finally {
			dialog.close();
		}
	}

	@Test
	void startWithoutConnectedConsoleSendsNothing() throws Exception {
		NmrGlobal.getInstance().setSysStatus(0);
		double before = TempManager.getInstance().getTargetTemp();
		onOpen(TempDialog.class, shell -> {
			find(shell, Text.class, t -> true).setText("60");
			click(find(shell, Button.class, b -> "Start".equals(b.getText())));
		});
		new TempHandler().execute(new ExecutionEvent());
		assertTrue(calls.isEmpty());
		assertEquals(before, TempManager.getInstance().getTargetTemp());
	}

	@Test
	void statusItemShowsReportedTemperatureAndWarnings() {
		Shell shell = new Shell(display);
		try {
			// a reading before the status bar exists, then the same steady reading
			feed(35, 253456, null);
			// Draining events lets the part handle the first reading before the status bar exists,
			// so the second feed tests the steady-value path.
			while (display.readAndDispatch()) {
			}
			new TempStatus().fill(new Composite(shell, SWT.NONE));
			feed(35, 253456, null);
			Label text = find(shell, Label.class, l -> l.getText().contains("[℃]"));
			Label icon = find(shell, Label.class, l -> l != text);
			pumpUntil(() -> text.getText().startsWith(" 25.3 [℃]"));
			// The status text is checked against a fixed width of 12 characters.
			assertEquals(12, text.getText().length());

			// Code 104 with (1, true) is expected to set the tooltip to "Over heat\n", and (0,
			// false) to clear it.
			feed(104, 1, true);
			pumpUntil(() -> icon.getToolTipText() != null);
			assertEquals("Over heat\n", icon.getToolTipText());
			feed(104, 0, false);
			pumpUntil(() -> icon.getToolTipText() == null);
		} finally {
			shell.dispose();
		}
	}

	@Test
	void statusItemFollowsSlowDrift() {
		Shell shell = new Shell(display);
		try {
			new TempStatus().fill(new Composite(shell, SWT.NONE));
			Label text = find(shell, Label.class, l -> l.getText().contains("[℃]"));
			// each reading within 0.01 of the one before, 0.012 in all
			for (double reading : new double[] { 31.0, 31.004, 31.008, 31.012 }) {
				TempStatus.getInstance().updateStatus(reading);
			}
			// Steps of 0.004 must still move the shown value, so a small change is not ignored
			// once it adds up to 0.012.
			assertTrue(text.getText().startsWith(" 31.012 [℃]"), text.getText());
		} finally {
			shell.dispose();
		}
	}

	@Test
	void commandServiceStartsExperimentAndWaitsForStableTemperature() throws Exception {
		ITemperatureCommand command = (ITemperatureCommand) services.get(ITemperatureCommand.class.getName());
		// 45 is accepted and 151 refused, and the refused call must send nothing, so exactly one
		// call is recorded.
		assertTrue(command.startTempExp(true, 45, 300, 30));
		assertFalse(command.startTempExp(true, 151, 300, 30), "above the unit's maximum");
		assertEquals(List.of("sendTempCtrlExp(1*14*true*45.0*300*0.3*30)"), calls);

		// vartemp from Python: returns once every reading of the window is within the error
		calls.clear();
		boolean[] stable = new boolean[1];
		// controlTemp4Python blocks until the temperature is stable, so it runs on its own thread
		// while this thread feeds readings and pumps the display.
		Thread python = new Thread(() -> {
			try {
				stable[0] = command.controlTemp4Python(37, 10);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		python.start();
		pumpUntil(() -> {
			// One reading per polling round, spread over 370000 to 371999; the loop ends when the
			// blocking call returns.
			feed(35, 370000 + (int) (Math.random() * 2000), null);
			return !python.isAlive();
		});
		assertTrue(stable[0]);
		// A target of 37 is sent as 370, once.
		assertEquals(List.of("controlTemp(true,370)"), calls);
	}

	@Test
	void scriptModuleControlsTemperature() throws Exception {
		ModuleDefinition module = ModuleDefinition.getDefinition("/Acqu/JyCtrlTempCommand");
		assertNotNull(module);
		Object instance = module.createModuleInstance();
		// The first wrapped method of the module is taken as its controltemp entry point.
		Method controltemp = ModuleDefinition.getWrappedMethods(instance.getClass()).get(0);

		// 38.5 is accepted and sent as 385; the two refused targets must add no call.
		assertEquals(true, controltemp.invoke(instance, 38.5, false));
		assertEquals(false, controltemp.invoke(instance, -120.0, false), "below the unit's minimum");
		assertEquals(false, controltemp.invoke(instance, 10.0, false), "cooling needs the accessory");
		assertEquals(List.of("controlTemp(true,385)"), calls);
	}

	@Test
	void syncServiceCopiesSettingsOfOldProject() throws Exception {
		IConfigsSync sync = (IConfigsSync) services.get(IConfigsSync.class.getName());
		assertEquals("Temp.", properties.get(IConfigsSync.class.getName()).get("moduleName"));
		Path old = home.resolve("old/ui");
		Files.createDirectories(old.resolve("system/config"));
		// An older project layout with its config under system/config and a target of 55.0.
		Files.writeString(old.resolve("system/config/controlTempconfig.ini"), "[main]\nTargetTemp=55.0\n");

		List<SyncFileInfo> files = sync.getSyncFileList();
		assertEquals(List.of("controlTempconfig.ini", "temperature"), files.stream().map(SyncFileInfo::getName).toList());
		StringBuilder errors = new StringBuilder();
		sync.executeSync(old.toString(), "1.0", files, errors);

		assertTrue(Files.exists(home.resolve("system/global/controlTempconfig.ini")));
		// The copied file must be reloaded, since TempManager now reports the old project's
		// target.
		assertEquals(55.0, TempManager.getInstance().getTargetTemp());
		// The old project has no temperature folder, so both of its copies fail and each failure
		// adds one line to errors.
		assertEquals("Failed to copy UI file: temperature\nFailed to copy exp ctrl file: temperature\n", errors.toString());
	}

	@Test
	void pidSettingsComeFromShippedFileAndAreSentPerGroup() {
		PIDSettingDialog dialog = new PIDSettingDialog(null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			Shell shell = dialog.getShell();
			// The PID file exists under home once the dialog has opened.
			assertTrue(Files.exists(home.resolve("system/instruments/Quantum-I-Plus/probes/probeinfo/3508pid.xml")));
			// Either label form is accepted for the group above 60 °C.
			assertNotNull(find(shell, Label.class, l -> l.getText().equals("60.0°C~150.0°C") || l.getText().equals(">60.0°C")));
			// The first Text is taken as P of group 1; 12.5 is sent as 1250 in
			// set3508PID(1,1250,100,0).
			Text p = find(shell, Text.class, t -> true);
			p.setText("12.5");
			click(find(shell, Button.class, b -> "Set".equals(b.getText())));
			assertEquals(List.of("set3508PID(1,1250,100,0)"), calls);
		} finally {
			dialog.close();
		}
	}

	@Test
	void vtGasDialogReturnsEnteredFlow() {
		TargetVTGasDialog dialog = new TargetVTGasDialog(null);
		onOpen(TargetVTGasDialog.class, shell -> {
			// A spinner selection of 85 is read back as a flow of 8.5.
			find(shell, Spinner.class, s -> true).setSelection(85);
			click(find(shell, Button.class, b -> "OK".equals(b.getText())));
		});
		assertEquals(Window.OK, dialog.open());
		assertEquals(8.5, dialog.getTargetVTGas());
	}

	// ---------------------------------------------------------------------------------------

	private static void feed(int info, Object data, Object minor) {
		// Codes with no registered listener are ignored rather than failing.
		for (IHttpDataListener listener : listeners.getOrDefault(info, List.of())) {
			listener.handleHttpData(info, data, minor);
		}
	}

	/** Runs step on the shell of the first open window of type, once it is there. */
	private static void onOpen(Class<? extends Window> type, Consumer<Shell> step) {
		// Polls every 50 ms until a visible window of the type exists, since the window opens only
		// after the caller blocks in open().
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					if (type.isInstance(shell.getData()) && shell.isVisible()) {
						try {
							step.accept(shell);
						} catch (RuntimeException | AssertionError e) {
							// a failed step closes every window, so the open() under test returns
							failure = e;
							for (Shell open : display.getShells()) {
								open.dispose();
							}
						}
						// Returning here without rescheduling runs the step once only.
						return;
					}
				}
				display.timerExec(50, this);
			}
		});
	}

	private static void pumpUntil(BooleanSupplier done) {
		// Fails the test if the condition is not met within 10 seconds.
		long end = System.currentTimeMillis() + 10_000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			while (display.readAndDispatch()) {
				// drain
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Depth-first search in child order; the first match wins and null is returned when none is
	 * found.
	 */
	private static <T extends Control> T find(Composite parent, Class<T> type, java.util.function.Predicate<T> match) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && match.test(type.cast(child))) {
				return type.cast(child);
			}
			if (child instanceof Composite composite) {
				T found = find(composite, type, match);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void click(Button button) {
		// Listeners run synchronously in the caller, so a click that opens a blocking dialog
		// returns only once that dialog closes.
		button.notifyListeners(SWT.Selection, new Event());
	}

	private static Object proxy(Class<?> type, java.lang.reflect.InvocationHandler handler) {
		return Proxy.newProxyInstance(TemperatureJobsTest.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	private static void addPluginXml(IExtensionRegistry registry, Class<?> type, String contributor, Object token) throws Exception {
		// Resolves plugin.xml next to the class, inside its jar when the code source is a jar and
		// in its class folder otherwise.
		URL root = type.getProtectionDomain().getCodeSource().getLocation();
		URL file = root.getPath().endsWith(".jar") ? new URL("jar:" + root + "!/plugin.xml") : new URL(root, "plugin.xml");
		try (InputStream in = file.openStream()) {
			// Added with persistence off, so the contribution lasts only for this registry's
			// lifetime.
			registry.addContribution(in, ContributorFactorySimple.createContributor(contributor), false, file.toString(), null, token);
		}
	}
}
