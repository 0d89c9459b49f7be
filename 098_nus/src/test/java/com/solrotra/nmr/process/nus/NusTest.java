/*
 * Starts the NUS plug-in without an OSGi framework and checks its `nus()` script command, its
 * INusProcess service and the NusUtil schedule helpers. start builds a private extension registry
 * from three plugin.xml files and installs a proxy BundleContext that records every registered
 * service in two static maps. It then starts the script engine's Activator, fires preStartup and
 * only then starts this plug-in's Activator, so tests can fetch INusProcess from those maps. Tests
 * that need an active data set install one through activate, and the active set is cleared after
 * each test. Dialog tests need an X display and drive the blocking dialog from a timer polling the
 * UI thread.
 */
package com.solrotra.nmr.process.nus;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.common.interfaces.INusProcess;
import com.solrotra.nmr.common.interfaces.IUserPermissions;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterDouble;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.core.scriptengine.rhino.MyRhinoScriptEngineNew;
import com.solrotra.nmr.process.nus.language.Messages;
import com.solrotra.nmr.process.nus.util.NusUtil;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.ease.modules.BootStrapper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The part as the program joins it: the registry holds the EASE stand-in's, 036's and this
 * part's plugin.xml; 036's engine starts at preStartup, then the Activator loads '/NUS/NusCommand'
 * and registers INusProcess.
 */
class NusTest {

	/**
	 * Registered services keyed by interface class name. The proxy's registerService fills it;
	 * tests and stop read it back by the same name.
	 */
	private static final Map<String, Object> services = new HashMap<>();
	/**
	 * One empty ServiceReference proxy per registered name. getService finds the service by the
	 * identity of this object, so each name must keep its own reference instance.
	 */
	private static final Map<String, ServiceReference<?>> references = new HashMap<>();

	/**
	 * Shared by every test in the class; activate writes its empty .nmr files here so each
	 * NmrDataID names an existing path.
	 */
	@TempDir
	static Path dir;
	/**
	 * Grows with every activate call across all tests, so file names never repeat: the first call
	 * writes nus1.nmr, the second nus2.nmr.
	 */
	private static int files;

	@BeforeAll
	static void start() throws Exception {
		// The same object is the registry's master token and the key of every addContribution
		// call; the registry compares the two.
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		add(registry, pluginXml(BootStrapper.class), "org.eclipse.ease", token);
		add(registry, pluginXml(com.solrotra.nmr.core.scriptengine.Activator.class),
				com.solrotra.nmr.core.scriptengine.Activator.PLUGIN_ID, token);
		add(registry, NusTest.class.getResource("/plugin.xml"), Activator.PLUGIN_ID, token);
		// From here on RegistryFactory.getRegistry returns this registry, so extension lookups
		// made by the Activators started below see the three contributions.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);

		// Answers getSymbolicName with this plug-in's ID; every other Bundle method returns null.
		Bundle bundle = (Bundle) proxy(Bundle.class, (p, m, a) -> m.getName().equals("getSymbolicName") ? Activator.PLUGIN_ID : null);
		// Dispatches on the method name alone, so each overload of a method is handled alike; any
		// method not listed returns null.
		BundleContext context = (BundleContext) proxy(BundleContext.class, (p, m, a) -> switch (m.getName()) {
		case "registerService" -> {
			// Both registerService overloads land under one key: a Class argument is reduced to
			// its name, a String is taken as given.
			String name = a[0] instanceof Class ? ((Class<?>) a[0]).getName() : (String) a[0];
			services.put(name, a[1]);
			// Every method of this reference returns null; it serves only as a key that getService
			// matches by identity.
			references.put(name, (ServiceReference<?>) proxy(ServiceReference.class, (p2, m2, a2) -> null));
			yield null;
		}
		// Accepts a Class or a name; a service never registered gives null.
		case "getServiceReference" -> references.get(a[0] instanceof Class ? ((Class<?>) a[0]).getName() : a[0]);
		// Only the class name is looked up and the filter argument is ignored; the result holds
		// one reference or is null.
		case "getServiceReferences" -> references.containsKey(a[0]) ? new ServiceReference<?>[] { references.get(a[0]) } : null;
		// Reverse lookup: finds the name whose reference is this very object (==) and returns that
		// service, or null for a foreign reference.
		case "getService" -> references.entrySet().stream().filter(e -> e.getValue() == a[0])
				.map(e -> services.get(e.getKey())).findFirst().orElse(null);
		case "ungetService" -> true;
		case "getBundle" -> bundle;
		default -> null;
		});
		// The common plug-in's static context field is set reflectively, so code that reads it
		// gets this proxy; this must happen before either Activator starts.
		java.lang.reflect.Field common = com.solrotra.nmr.common.Activator.class.getDeclaredField("context");
		common.setAccessible(true);
		common.set(null, context);
		// Every boolean-returning permission check answers true; other methods return null.
		context.registerService(IUserPermissions.class.getName(),
				proxy(IUserPermissions.class, (p, m, a) -> m.getReturnType() == boolean.class ? true : null), null);

		// Display.getDefault creates the display on this thread, making it the UI thread that the
		// dialog tests pump later; headless runs skip it, and those tests are then skipped by
		// their assumptions.
		if (System.getenv("DISPLAY") != null) {
			Display.getDefault();
		}
		new com.solrotra.nmr.core.scriptengine.Activator().start(context);
		NmrListeners.getInstance().firePreStartup();
		// Its registerService calls go through the proxy context, which is how INusProcess ends up
		// in services.
		new Activator().start(context);
	}

	/**
	 * Stops the engine registered under the IScriptEngine name; the cast requires that service to
	 * be a MyRhinoScriptEngineNew.
	 */
	@AfterAll
	static void stop() {
		((MyRhinoScriptEngineNew) services.get(com.solrotra.nmr.common.interfaces.IScriptEngine.class.getName())).terminate();
	}

	/**
	 * Tests that call activate leave their data set active; clearing it means a later test sees no
	 * active set unless it installs one.
	 */
	@AfterEach
	void deactivate() {
		NmrDataCenter.getInstance().setActiveNmrDataSet(null);
	}

	/**
	 * A jar yields a jar: URL to its root plugin.xml; a class folder such as file:/p/classes/
	 * resolves to file:/p/classes/plugin.xml.
	 */
	private static URL pluginXml(Class<?> inBundle) throws Exception {
		URL location = inBundle.getProtectionDomain().getCodeSource().getLocation();
		return location.getPath().endsWith(".jar") ? new URL("jar:" + location + "!/plugin.xml")
				: new URL(location, "plugin.xml");
	}

	/**
	 * The stream is closed after parsing; the contribution is not persisted, is named by its URL
	 * and has no translation bundle.
	 */
	private static void add(IExtensionRegistry registry, URL file, String contributor, Object token) throws Exception {
		try (InputStream in = file.openStream()) {
			registry.addContribution(in, ContributorFactorySimple.createContributor(contributor), false,
					file.toString(), null, token);
		}
	}

	/**
	 * A JDK dynamic proxy that implements just the given interface, loaded by the test's class
	 * loader.
	 */
	private static Object proxy(Class<?> type, InvocationHandler handler) {
		return Proxy.newProxyInstance(NusTest.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	/** An acquisition workspace of the given dimension (2 or 3) with a stored NUS record. */
	private static WorkSpace workspace(int dimension, String mode) throws Exception {
		// The dimension parameter, 2 or 3, is the only entry in acquparas.
		ParameterSet acqus = new ParameterSet("acquparas");
		acqus.addParameter(new ParameterInt("dimension", dimension, null, null, null));
		ParameterSet acqu = new ParameterSet("acqupara");
		// np1 = 16 and np2 = 8 with acqmode1 as given and acqmode2 fixed to tppi; the schedule
		// tests derive their grid sizes from these.
		acqu.addParameter(new ParameterInt("np1", 16, null, null, null));
		acqu.addParameter(new ParameterInt("np2", 8, null, null, null));
		acqu.addParameter(new ParameterString("acqmode1", mode, null, null, null));
		acqu.addParameter(new ParameterString("acqmode2", "tppi", null, null, null));
		// sampling = 1 goes with a stored record: without it loadWorkSpaceNusParams returns null.
		acqu.addParameter(new ParameterInt("sampling", 1, null, null, null));
		// The stored points and rate that the settings dialog is expected to show as "1,2,5,6" and
		// "25".
		acqu.addParameter(new ParameterString("nuspt", "1,2,5,6", null, null, null));
		acqu.addParameter(new ParameterDouble("samplingrate", 25.0, null, null, null));
		return new WorkSpace("exp", acqu, acqus, new ParameterSet("procpara"), new ParameterSet("procparas"));
	}

	private static WorkSpace activate(WorkSpace ws) {
		// The counter is pre-incremented, so the first name is nus1.nmr.
		Path file = dir.resolve("nus" + (++files) + ".nmr");
		try {
			// Creates the data file as an empty file at the path.
			java.nio.file.Files.write(file, new byte[0]);
		} catch (java.io.IOException e) {
			// The IOException is rethrown unchecked, so activate declares no checked exception.
			throw new IllegalStateException(e);
		}
		NmrDataID id = new NmrDataID(file.toString(), "");
		NmrDataCenter.getInstance().addNmrDataSet(id, ws);
		NmrDataCenter.getInstance().setActiveNmrDataSet(id);
		return ws;
	}

	/** Polls on the UI thread (the dialogs block in their own event loop) and acts on the dialog once shown. */
	private static void whenOpen(Display display, String title, java.util.function.Consumer<Shell> action) {
		// Re-arms itself every 20 ms until a match is found; there is no limit, so polling goes on
		// for as long as the display runs events.
		display.timerExec(20, new Runnable() {
			@Override
			public void run() {
				for (Shell s : display.getShells()) {
					// The isVisible test makes the action wait until the dialog is shown, not
					// merely created with its title.
					if (title.equals(s.getText()) && s.isVisible()) {
						action.accept(s);
						// Returning without re-arming the timer runs the action exactly once.
						return;
					}
				}
				display.timerExec(20, this);
			}
		});
	}

	/**
	 * Depth-first search in child order that returns the first match. A non-null text casts the
	 * control to Button, so text must be null unless T is Button.
	 */
	private static <T extends Control> T find(Composite parent, Class<T> type, String text) {
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c) && (text == null || text.equals(((Button) c).getText()))) {
				return type.cast(c);
			}
			if (c instanceof Composite) {
				T found = find((Composite) c, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Indices of a 1D list, which must be 1-based pairs (2i+1, 2i+2) in the paired modes. */
	private static int[] indices(String list) {
		// "1,2,5,6" gives [1, 2, 5, 6]; an empty list throws NumberFormatException, since ""
		// splits to one empty entry.
		return Arrays.stream(list.split(",")).mapToInt(Integer::parseInt).toArray();
	}

	@Test
	void nusScriptCommandOpensTheSettingsDialogWithTheStoredRecord() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		activate(workspace(2, "states"));
		Display display = Display.getDefault();

		// Written by the timer callback and read by the loop below, both on the UI thread; seen[1]
		// stays null until the dialog has been read.
		String[] seen = new String[2];
		whenOpen(display, Messages.NusDialog_Title, shell -> {
			seen[0] = String.valueOf(find(shell, Spinner.class, null).getSelection());
			seen[1] = find(shell, Text.class, null).getText();
			shell.close();
		});

		// The script command opens the dialog; the loop below pumps events so the dialog can
		// appear and the timer can fire.
		ScriptEngineUtil.injectScript("nus()");
		// Waits at most 5000 ms; if the dialog never opens, seen keeps its nulls and the assertion
		// fails.
		long end = System.currentTimeMillis() + 5000;
		while (seen[1] == null && System.currentTimeMillis() < end) {
			// readAndDispatch returns false when the queue is empty; the 10 ms sleep keeps the
			// loop from spinning.
			if (!display.readAndDispatch()) {
				Thread.sleep(10);
			}
		}

		// The spinner shows the stored rate 25.0 as "25", and the text shows the stored points.
		assertArrayEquals(new String[] { "25", "1,2,5,6" }, seen);
	}

	@Test
	void nusServiceDialogAppliesAndStoresTheEditedRecord() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		WorkSpace ws = activate(workspace(2, "states"));
		Display display = Display.getDefault();
		// Registered by the Activator during start.
		INusProcess service = (INusProcess) services.get(INusProcess.class.getName());
		whenOpen(display, Messages.NusDialog_Title, shell -> {
			find(shell, Spinner.class, null).setSelection(50);
			find(shell, Text.class, null).setText("3,4");
			// The Apply button is found by its label. setSelection and setText send no selection
			// event here, so the click is delivered by hand.
			find(shell, Button.class, Messages.NusDialog_Apply).notifyListeners(SWT.Selection, null);
		});

		// Blocks on this UI thread in the dialog's own event loop, which is where the timer
		// callback runs.
		ArrayList<String> result = service.openNusSettingDialog();

		assertEquals(List.of("50", "3,4"), result);
		// Apply also writes the edits back into the active workspace: the points as a string and
		// the rate as the double 50.0.
		assertEquals("3,4", ws.getParameterSet("acqupara").getParameter("nuspt").getValue());
		assertEquals(50.0, ws.getParameterSet("acqupara").getParameter("samplingrate").getValue());
	}

	@Test
	void closedSettingsDialogLeavesNoWindowBehind() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		activate(workspace(2, "states"));
		Display display = Display.getDefault();
		INusProcess service = (INusProcess) services.get(INusProcess.class.getName());
		// Shell count before opening, so any shell left behind shows up as a difference.
		int shells = display.getShells().length;
		whenOpen(display, Messages.NusDialog_Title, Shell::close);

		// Closing the dialog without applying returns null rather than a list.
		assertNull(service.openNusSettingDialog());
		assertEquals(shells, display.getShells().length);
	}

	@Test
	void nusServiceRegeneratesPairedPointsForStatesMode() {
		INusProcess service = (INusProcess) services.get(INusProcess.class.getName());

		int[] points = indices(service.regenerateSamplingPoints(0.5, 16, "states"));

		// 8 increments at 50% keep 4, each expanded to a 1-based pair.
		assertEquals(8, points.length);
		// Steps through pairs: each first index is odd and its partner is the next index, both
		// within np = 16, as in (1,2) or (5,6).
		for (int i = 0; i < points.length; i += 2) {
			assertEquals(1, points[i] % 2);
			assertEquals(points[i] + 1, points[i + 1]);
			assertTrue(points[i + 1] <= 16);
		}
	}

	@Test
	void twoDimensionalSchedulesExpandOnlyThePairedAxis() throws Exception {
		// acqmode1 states halves np1 (16 -> 8 rows), tppi keeps np2 (8 columns); rows are doubled back.
		String list = NusUtil.generateNusPointsByRate(activate(workspace(3, "states")), 0.25);

		// A set, so a point listed twice counts only once toward the size check.
		java.util.Set<List<Integer>> points = new java.util.HashSet<>();
		for (String entry : list.split(";")) {
			// Each entry looks like "(x,y)"; the substring strips the brackets, so "(3,7)" gives
			// [3, 7].
			String[] xy = entry.substring(1, entry.length() - 1).split(",");
			points.add(List.of(Integer.parseInt(xy[0]), Integer.parseInt(xy[1])));
		}
		// 8 columns × 8 rows = 64 points; at 0.25 that keeps 16, and doubling the rows gives 32.
		assertEquals(32, points.size());
		for (List<Integer> pt : points) {
			int x = pt.get(0), y = pt.get(1);
			assertTrue(x >= 1 && x <= 8 && y >= 1 && y <= 16, pt.toString());
			// Odd rows pair with the next row and even rows with the previous one: (3,5) needs
			// (3,6), and (3,6) needs (3,5).
			assertTrue(points.contains(List.of(x, y % 2 == 1 ? y + 1 : y - 1)), "row partner of " + pt);
		}
	}

	@Test
	void noRecordWithoutSamplingParameterAndPlainModeKeepsSingleIndices() throws Exception {
		WorkSpace ws = workspace(2, "tppi");
		// Without sampling the workspace holds no record.
		ws.getParameterSet("acqupara").removeParameter("sampling");
		assertNull(NusUtil.loadWorkSpaceNusParams(ws));
		// A null workspace also gives no list.
		assertNull(NusUtil.generateNusPointsByRate(null, 0.5));

		// With tppi on acqmode1 np1 is not halved: 16 increments at 0.5 keep 8 single indices, all
		// distinct and within 1..16.
		int[] points = indices(NusUtil.generateNusPointsByRate(ws, 0.5));
		assertEquals(8, points.length);
		assertTrue(Arrays.stream(points).allMatch(p -> p >= 1 && p <= 16));
		assertEquals(8, Arrays.stream(points).distinct().count());
	}
}
