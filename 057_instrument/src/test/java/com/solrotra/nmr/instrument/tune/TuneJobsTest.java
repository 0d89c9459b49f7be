/*
 * Runs the part inside one JVM. start() builds an extension registry from plugin.xml files and a
 * proxy BundleContext that serves services by name. It also adds proxy console, permission and
 * script engine services, then starts the Activator. Console calls other than listener
 * registration are appended to calls, while data listeners are kept per info number, and feed
 * replays console replies through them. Before each test calls is cleared and the status set to 1;
 * after it, any failure caught in an onOpen step fails the test. All tests share the static maps,
 * the manager singletons and user.dir, so several restore what they change in finally blocks.
 */
package com.solrotra.nmr.instrument.tune;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.common.exception.jy.ErrorException;
import com.solrotra.nmr.common.interfaces.ISTMCommand;
import com.solrotra.nmr.common.interfaces.IScriptEngine;
import com.solrotra.nmr.common.interfaces.IUserPermissions;
import com.solrotra.nmr.common.interfaces.configssync.IConfigsSync;
import com.solrotra.nmr.common.param.SyncFileInfo;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.util.NMRUtil;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecomm.conf.ConfigFileManager;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.params.STMExpInfoParam;
import com.solrotra.nmr.consolecomm.params.STMInfoParam;
import com.solrotra.nmr.consolecomm.params.TuneParam;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.consolecomm.parameter.ParameterFactory;
import com.solrotra.nmr.instrument.stm.dialog.CalibrateContentsDialog;
import com.solrotra.nmr.instrument.stm.dialog.PLCSwitchParamItem;
import com.solrotra.nmr.instrument.stm.dialog.SelectF19ChannelDialog;
import com.solrotra.nmr.instrument.stm.dialog.VNACalibrateDialog;
import com.solrotra.nmr.instrument.stm.exp.MagicalManager;
import com.solrotra.nmr.instrument.stm.exp.PLCParamManager;
import com.solrotra.nmr.instrument.stm.exp.STMManager;
import com.solrotra.nmr.instrument.stm.exp.STMParamsManager;
import com.solrotra.nmr.instrument.stm.util.SysConfigUtil;
import com.solrotra.nmr.instrument.stm.view.MagicalView;
import com.solrotra.nmr.instrument.stm.view.STMDisplayView;
import com.solrotra.nmr.instrument.stm.view.STMView;
import com.solrotra.nmr.instrument.tune.handler.TuneHandler;
import com.solrotra.nmr.instrument.tune.param.TuneParamManager;
import com.solrotra.nmr.instrument.tune.param.TuneParamUtil;
import com.solrotra.nmr.instrument.tune.pref.dialog.NuclearAddDialog;
import com.solrotra.nmr.instrument.tune.view.TuneDisplayView;
import com.solrotra.nmr.instrument.tune.view.TuneView;
import com.solrotra.nmr.sysparameter.manage.SysParameters;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.ease.modules.BootStrapper;
import org.eclipse.ease.modules.ModuleDefinition;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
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
import org.swtchart.Chart;
import org.swtchart.ISeries;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The part as the program joins it on a fresh user.dir: the Activator starts with a bundle context
 * whose IExpCtrlInterf is a stand-in console recording each call and keeping the data listeners
 * registered on it (replies are fed back through them), whose script engine records the scripts it
 * is given, and whose user may do everything. The extension registry holds the EASE stand-in's
 * and this part's plugin.xml. Views are built into shells, as the workbench would build them.
 */
class TuneJobsTest {

	/**
	 * Three names joined by slashes; the magical test expects the poll to send exactly this and
	 * the view to hold one row per name.
	 */
	private static final String MAGICAL_PARAMS = "tuningPosition/matchingPosition/reflection";

	/**
	 * A static TempDir is made once for the whole class, so files the part writes in one test are
	 * still there in the next.
	 */
	@TempDir
	static Path home;
	private static String savedUserDir;
	private static Display display;
	/**
	 * Keyed by interface name. The Activator's own registerService calls land here too, which is
	 * how the command and settings-sync tests obtain ISTMCommand and IConfigsSync.
	 */
	private static final Map<String, Object> services = new ConcurrentHashMap<>();
	/**
	 * Copy-on-write lists because feed iterates them while listeners may be added, and console
	 * calls also come from the magical polling thread.
	 */
	private static final Map<Integer, List<IHttpDataListener>> listeners = new ConcurrentHashMap<>();
	private static final List<Object[]> calls = new CopyOnWriteArrayList<>();
	private static final List<String> scripts = new CopyOnWriteArrayList<>();
	private static BundleContext context;
	private static final Activator activator = new Activator();
	/**
	 * Set by an onOpen step that threw on the UI thread, where the exception would not reach the
	 * test method. noFailedStep turns it into a failure.
	 */
	private static Throwable failure;

	@BeforeAll
	static void start() throws Exception {
		// Without an X display the whole class is skipped, and stop sees a null display and
		// returns at once.
		assumeTrue(System.getenv("DISPLAY") != null, "needs DISPLAY");
		display = Display.getDefault();
		savedUserDir = System.getProperty("user.dir");
		// Set before the Activator starts, so anything the part resolves against user.dir lands in
		// the temp folder.
		System.setProperty("user.dir", home.toString());

		Object token = new Object();
		// The token passed here must match the one given to addContribution. Making the registry
		// the default lets code that asks for the default registry see both contributions.
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// EASE's plugin.xml supplies its extension points, and the part's supplies the views,
		// handlers and script module the tests look up.
		addPluginXml(registry, BootStrapper.class, "org.eclipse.ease", token);
		addPluginXml(registry, Activator.class, Activator.PLUGIN_ID, token);
		RegistryFactory.setDefaultRegistryProvider(() -> registry);

		// Listener add and remove are kept rather than recorded. Every other call is recorded as
		// its name and arguments, and answers true for boolean methods and null otherwise.
		services.put(IExpCtrlInterf.class.getName(), proxy(IExpCtrlInterf.class, (p, m, a) -> {
			switch (m.getName()) {
			case "addHttpDataListener":
				listeners.computeIfAbsent((Integer) a[0], k -> new CopyOnWriteArrayList<>()).add((IHttpDataListener) a[1]);
				return true;
			case "removeHttpDataListener":
				// Removal takes the listener out of every info number's list, so stop's check sees
				// empty lists for 65 and 151.
				listeners.values().forEach(l -> l.remove(a[0]));
				return true;
			default:
				calls.add(new Object[] { m.getName(), a });
				return m.getReturnType() == boolean.class ? true : null;
			}
		}));
		// Every boolean permission check answers true, so no test runs into a permission denial.
		services.put(IUserPermissions.class.getName(), proxy(IUserPermissions.class,
				(p, m, a) -> m.getReturnType() == boolean.class ? true : null));
		// Only executeAsync scripts are recorded; that is how the script test sees the module load
		// issued at start.
		services.put(IScriptEngine.class.getName(), proxy(IScriptEngine.class, (p, m, a) -> {
			if ("executeAsync".equals(m.getName())) {
				scripts.add((String) a[0]);
			}
			return m.getReturnType() == boolean.class ? true : null;
		}));
		// registerService stores the object under its name, so the part can look its own services
		// up again. References are proxies whose toString is that name, and getService maps back
		// through it. Every other context method answers false or null.
		context = (BundleContext) proxy(BundleContext.class, (p, m, a) -> {
			switch (m.getName()) {
			case "registerService":
				services.put((String) a[0], a[1]);
				return proxy(ServiceRegistration.class, (r, rm, ra) -> null);
			case "getServiceReference":
				// No reference for an unknown name, as an OSGi context answers for a missing
				// service.
				return services.containsKey(a[0]) ? reference((String) a[0]) : null;
			case "getServiceReferences":
				return services.containsKey(a[0]) ? new ServiceReference[] { reference((String) a[0]) } : null;
			case "getService":
				return services.get(a[0].toString());
			case "ungetService":
				return true;
			default:
				return m.getReturnType() == boolean.class ? false : null;
			}
		});
		// Both bundles read their context from a static field, and neither is started here, so it
		// is written reflectively before the Activator needs it.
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
		// Needs both info numbers to have been registered at start; a key never registered gives
		// null and fails with an exception instead of the message.
		assertTrue(listeners.get(65).isEmpty() && listeners.get(151).isEmpty(), "console listeners removed on stop");
		System.setProperty("user.dir", savedUserDir);
	}

	@BeforeEach
	void idle() {
		failure = null;
		// Status 1 is the status magical accepts; this undoes the script test's switch to 4.
		NmrGlobal.getInstance().setSysStatus(1);
		calls.clear();
	}

	@AfterEach
	void noFailedStep() {
		assertNull(failure, "a UI step failed");
	}

	@Test
	void acquMenuRunsTuneHandlerAndViewsAreRegisteredUnderTheIdsTheCodeShows() throws Exception {
		// The views map must equal exactly the five IDs, so a view added to or renamed in
		// plugin.xml fails this test as well.
		Document xml;
		try (InputStream in = Activator.class.getResourceAsStream("/plugin.xml")) {
			xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		Map<String, String> views = new HashMap<>();
		Map<String, String> handlers = new HashMap<>();
		String menuCommand = null;
		NodeList elements = xml.getElementsByTagName("*");
		for (int i = 0; i < elements.getLength(); i++) {
			Element e = (Element) elements.item(i);
			if ("view".equals(e.getTagName())) {
				views.put(e.getAttribute("id"), e.getAttribute("class"));
			} else if ("handler".equals(e.getTagName())) {
				handlers.put(e.getAttribute("commandId"), e.getAttribute("class"));
			} else if ("command".equals(e.getTagName()) && "menuContribution".equals(((Element) e.getParentNode()).getTagName())
					&& "menu:NMR_MENU_ACQU?after=additions".equals(((Element) e.getParentNode()).getAttribute("locationURI"))) {
				menuCommand = e.getAttribute("commandId");
			}
		}
		assertEquals(TuneHandler.class.getName(), handlers.get(menuCommand));
		assertEquals(Map.of(TuneView.ID, TuneView.class.getName(), TuneDisplayView.ID, TuneDisplayView.class.getName(),
				STMView.ID, STMView.class.getName(), STMDisplayView.ID, STMDisplayView.class.getName(),
				MagicalView.ID, MagicalView.class.getName()), views);
	}

	@Test
	void tuneViewStartsTuningAndCurveShowsConsoleData() throws Exception {
		Shell shell = shell();
		try {
			// Built straight into composites. The display view must exist so it receives curve
			// data.
			new TuneView().createPartControl(new Composite(shell, SWT.NONE));
			new TuneDisplayView().createPartControl(new Composite(shell, SWT.NONE));

			click(find(shell, Button.class, b -> "Start".equals(b.getText())));
			// only fails unless exactly one controlTune call was recorded. Argument 1 is the
			// TuneParam, argument 0 the start flag.
			TuneParam sent = (TuneParam) only("controlTune")[1];
			assertEquals(true, only("controlTune")[0]);
			// the view's nucleus (H1) sets the frequency; the rest is TuneParam.xml as shipped, power
			// and gain in tenths of a dB
			double h1 = TuneParamUtil.getNuclearFrq("H1");
			assertEquals(h1, sent.baseFreq);
			assertEquals(10.0, sent.sweepWidth);
			assertEquals(800, sent.power);
			assertEquals(900, sent.gain);
			assertEquals(100, sent.points);

			// a sweep of 100 points: the curve spans base +- sw/2 and the tune value is the middle one
			short[] sweep = new short[100];
			for (int i = 0; i < sweep.length; i++) {
				// A V shape: i=0 gives 1000, i=49 gives 510, i=50 gives 500, i=99 gives 990. The
				// middle point, index 50, is therefore 500, the value the text field must show.
				sweep[i] = (short) (i < 50 ? 1000 - 10 * i : 10 * i);
			}
			feed(4, sweep, null);
			ISeries curve = find(shell, Chart.class, c -> true).getSeriesSet().getSeries()[0];
			// The view may apply the data through the event queue, so events are pumped until all
			// 100 points are there.
			pumpUntil(() -> curve.getYSeries().length == 100);
			assertEquals(1000.0, curve.getYSeries()[0]);
			// The first x is base - sw/2 = h1 - 10/2.
			assertEquals(h1 - 5, curve.getXSeries()[0], 1e-9);
			assertEquals("500.0", find(shell, Text.class, t -> true).getText());

			// the console's sweep width reaches the tune parameters and the view
			TuneParam reply = new TuneParam();
			reply.sweepWidth = 20;
			reply.power = 600;
			// Info 5 carries the console's parameters; power 600 is expected back as 60 in the
			// tune parameters.
			feed(5, reply, null);
			pumpUntil(() -> find(shell, Text.class, t -> "20.0".equals(t.getText())) != null);
			assertEquals(20.0, SysParameters.getInstance().getParameter("tune", "tunesw").getDoubleValue());
			// power comes back in tenths of a dB, as it was sent
			assertEquals(60, SysParameters.getInstance().getParameter("tune", "tunepower").getIntValue());

			// Cleared so only the call made by Stop is counted.
			calls.clear();
			click(find(shell, Button.class, b -> "Stop".equals(b.getText())));
			assertEquals(false, only("controlTune")[0]);
		} finally {
			shell.dispose();
		}
	}

	@Test
	void leavingTheFrequencyFieldKeepsTheFocusWhereTheUserPutIt() throws Exception {
		// fresh parameters: views of other cases were closed without their part's dispose, so
		// their listeners are still on the old ones
		SysParameters.getInstance().removeGroup("tune");
		// Reloads the tune group from TuneParam.xml, giving a clean set for this view's listeners.
		TuneParamManager.getInstance().initParams();
		Shell shell = shell();
		try {
			new TuneView().createPartControl(new Composite(shell, SWT.NONE));
			// Real focus changes need an open, active shell, unlike the other view tests, which
			// send events by hand.
			shell.open();
			shell.forceActive();
			// The first editable text is the frequency and the next distinct one the gain, in
			// widget order.
			Text frq = find(shell, Text.class, t -> (t.getStyle() & SWT.READ_ONLY) == 0);
			Text gain = find(shell, Text.class, t -> (t.getStyle() & SWT.READ_ONLY) == 0 && t != frq);
			frq.setFocus();
			pumpUntil(() -> display.getFocusControl() == frq);

			frq.setText("300");
			gain.setFocus();
			// Moving focus commits "300", which is reformatted as "300.0". The test then checks
			// focus stays on gain instead of being pulled back.
			pumpUntil(() -> "300.0".equals(frq.getText()));
			assertEquals(300.0, SysParameters.getInstance().getParameter("tune", "tunefrq").getDoubleValue());
			assertEquals(gain, display.getFocusControl());
		} finally {
			shell.dispose();
		}
	}

	@Test
	void stmViewStartsAutoTuneAndCurveFollowsMeasuredData() {
		Shell shell = shell();
		// This local display shadows the static Display field inside the method; pumpUntil still
		// uses the static one.
		STMDisplayView display = new STMDisplayView();
		try {
			new STMView().createPartControl(new Composite(shell, SWT.NONE));
			display.createPartControl(new Composite(shell, SWT.NONE));
			click(find(shell, Button.class, b -> "Start".equals(b.getText())));
			Object[] args = only("controlAutoTune");
			STMExpInfoParam exp = (STMExpInfoParam) args[0];
			STMInfoParam stm = exp.getSTMParam(0);
			double h1 = TuneParamUtil.getNuclearFrq("H1");
			assertEquals(6, exp.expType, "auto tune");
			assertEquals("H1", stm.nucleus);
			// The sweep width in stm.xml is 2, so the window is h1 - 1 to h1 + 1.
			assertEquals(h1 - 1, stm.startFreq, 1e-9, "sweep width of stm.xml");
			assertEquals(h1 + 1, stm.endFreq, 1e-9);
			assertEquals(200, stm.tunePoints);
			assertEquals(1, stm.tuneMode);
			assertTrue(exp.nmrFilePath.endsWith("/data/auto/stm.nmr") && Files.exists(Path.of(exp.nmrFilePath)));

			// measured reflection: ABS shows the magnitude over the sweep
			feed(65, List.of(3f, 0f, -6f), List.of(4f, 1f, 8f));
			Chart chart = find(shell, Chart.class, c -> true);
			ISeries curve = chart.getSeriesSet().getSeries()[0];
			pumpUntil(() -> curve.getYSeries().length == 3);
			assertArrayEquals(new double[] { 5, 1, 10 }, curve.getYSeries());
			assertArrayEquals(new double[] { h1 - 1, h1, h1 + 1 }, curve.getXSeries(), 1e-9);

			// Complex from the chart's menu: imaginary against real
			MenuItem complex = Arrays.stream(chart.getPlotArea().getMenu().getItems())
					.filter(i -> "Complex".equals(i.getText())).findFirst().orElseThrow();
			// The assertions follow with no pumping, so switching the show type redraws at once.
			complex.notifyListeners(SWT.Selection, new Event());
			assertArrayEquals(new double[] { 3, 0, -6 }, curve.getXSeries());
			assertArrayEquals(new double[] { 4, 1, 8 }, curve.getYSeries());

			// the console reports the run's nucleus and window: the view follows it
			STMInfoParam running = new STMInfoParam();
			running.nucleus = "C13";
			running.tuneMode = 1;
			running.startFreq = 98;
			running.endFreq = 102;
			// A window of 98 to 102 gives the sweep width of 4 checked below, and the nucleus
			// combo follows to C13.
			feed(66, running, 0);
			pumpUntil(() -> "C13".equals(find(shell, Combo.class, c -> true).getText()));
			assertEquals(4.0, STMParamsManager.getInstance().getTunesw());

			Button show = find(shell, Button.class, b -> "Show STM curve".equals(b.getText()));
			show.setSelection(true);
			// Runs the view's dispose, which clears the listener and refreshes the Show button in
			// the STM view.
			display.dispose();
			assertFalse(show.getSelection(), "closing the curve unchecks Show in the STM view");
			assertNull(STMManager.getInstance().geTuneDisplayViewListener());
		} finally {
			// Shared manager state, back to show type 0 and nucleus H1, so later tests start as
			// this one did.
			STMParamsManager.getInstance().setShowType(0);
			STMParamsManager.getInstance().setNucleus("H1");
			shell.dispose();
		}
	}

	@Test
	void scriptModuleLoadedAtStartRunsMagical() throws Exception {
		// The only script so far is the module load the Activator issued at start.
		assertEquals(List.of("loadModule('/Tune/STMCommand');"), scripts);
		ModuleDefinition module = ModuleDefinition.getDefinition("/Tune/STMCommand");
		assertNotNull(module);
		Object instance = module.createModuleInstance();
		// The module method is reached through EASE's wrapped methods, as a script would call it.
		Method magical = ModuleDefinition.getWrappedMethods(instance.getClass()).stream()
				.filter(m -> "magical".equals(m.getName())).findFirst().orElseThrow();

		magical.invoke(instance);
		Object[] args = only("controlMagical");
		STMExpInfoParam exp = (STMExpInfoParam) args[0];
		STMInfoParam h1 = exp.getSTMParam(0);
		assertEquals(25, exp.expType);
		assertEquals(0, args[1]);
		assertEquals("H1", h1.nucleus);
		// Magical sweeps a window 8 wide.
		assertEquals(8.0, h1.endFreq - h1.startFreq, 1e-9);
		assertEquals(NMRUtil.getNuclearFrq("H1", NmrGlobal.getInstance().getLockFreq()), h1.tuneFreq);

		// only in idle status
		calls.clear();
		NmrGlobal.getInstance().setSysStatus(4);
		magical.invoke(instance);
		// With status 4 magical sends nothing to the console.
		assertTrue(calls.isEmpty());
	}

	@Test
	void commandServiceTunesNucleusAndWaitsForTheConsole() throws Exception {
		ISTMCommand command = (ISTMCommand) services.get(ISTMCommand.class.getName());
		boolean[] finished = new boolean[1];
		// stm blocks until the console reports, so it runs on its own thread while this one pumps
		// the display.
		Thread python = new Thread(() -> {
			try {
				// The array lets the lambda hand back its result. It is read only after isAlive
				// turns false, which makes the write visible.
				finished[0] = command.stm("C13", 5);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		python.start();
		pumpUntil(() -> !calls.isEmpty());
		STMInfoParam c13 = ((STMExpInfoParam) only("controlAutoTune")[0]).getSTMParam(0);
		assertEquals("C13", c13.nucleus);
		assertEquals(TuneParamUtil.getNuclearFrq("C13"), c13.tuneFreq);
		// The fifth element "true" ends the wait with success; below, "false" ends it with an
		// ErrorException.
		feed(21, new String[] { "", "", "6", "", "true" }, null);
		pumpUntil(() -> !python.isAlive());
		assertTrue(finished[0]);

		// a run the console reports as failed ends in an error
		calls.clear();
		// Here the test thread itself blocks in stm, so the reply comes from another thread. That
		// thread waits for the call by sleeping, not by pumping the display.
		Thread failed = new Thread(() -> {
			pumpUntilCalled();
			feed(21, new String[] { "", "", "6", "", "false" }, null);
		});
		failed.start();
		assertThrows(ErrorException.class, () -> command.stm("H1", 5));
	}

	@Test
	void dialogsWithoutCallerShowAndReturnTheirChoice() {
		// Each onOpen step is scheduled before open, because open blocks until the dialog closes.
		NuclearAddDialog add = new NuclearAddDialog(null);
		onOpen(NuclearAddDialog.class, shell -> {
			Table all = find(shell, Table.class, t -> true);
			all.setSelection(0);
			click(find(shell, Button.class, b -> b.getText().contains(">>>")));
			click(find(shell, Button.class, b -> "OK".equals(b.getText())));
		});
		assertEquals(Window.OK, add.open());
		// The added row must be the first four entries of the first nucleus row.
		assertArrayEquals(Arrays.copyOf(NMRUtil.NUCLEUS[0], 4), add.getAddedNuclear()[0]);

		CalibrateContentsDialog contents = new CalibrateContentsDialog(null);
		contents.setMapList(new String[] { "H1_open", "H1_short" });
		String[][] shown = new String[1][];
		onOpen(CalibrateContentsDialog.class, shell -> {
			shown[0] = find(shell, org.eclipse.swt.widgets.List.class, l -> true).getItems();
			// Closing inside the step is what lets the blocking open return.
			contents.close();
		});
		contents.open();
		assertArrayEquals(new String[] { "H1_open", "H1_short" }, shown[0]);

		SelectF19ChannelDialog f19 = new SelectF19ChannelDialog(null);
		onOpen(SelectF19ChannelDialog.class, shell -> {
			assertNotNull(find(shell, Label.class, l -> "Yes for H1, No for X.".equals(l.getText())));
			click(find(shell, Button.class, b -> "No".equals(b.getText())));
		});
		assertEquals(IDialogConstants.NO_ID, f19.open());
		assertFalse(f19.isCancel());
		// The same dialog opens a second time; Cancel must give CANCEL and set isCancel.
		onOpen(SelectF19ChannelDialog.class, shell -> click(find(shell, Button.class, b -> "Cancel".equals(b.getText()))));
		assertEquals(Window.CANCEL, f19.open());
		assertTrue(f19.isCancel());
	}

	@Test
	void plcSwitchFieldStoresTheValueInTheParametersType() {
		Shell shell = shell();
		try {
			Group group = new Group(shell, SWT.NONE);
			group.setLayout(new org.eclipse.swt.layout.GridLayout(2, false));
			for (String[] sw : new String[][] { { "Switch1", "real", "1.5" }, { "Switch2", "integer", "2" } }) {
				LinkedHashMap<String, String> range = new LinkedHashMap<>();
				range.put("min", "0");
				range.put("max", "10");
				// One real and one integer parameter, both ranged 0 to 10, so each type's parsing
				// is exercised.
				com.solrotra.nmr.consolecomm.parameter.Parameter param = ParameterFactory.creatParameter(sw[1], sw[0], sw[2], range, null, null);
				PLCParamManager.getInstance().plcSwitchParamMap.put(sw[0], param);
				PLCSwitchParamItem item = new PLCSwitchParamItem();
				item.creatSwitchParamItem(group, param);
				Control[] made = group.getChildren();
				Text field = (Text) made[made.length - 1]; // the item adds its button, then its field
				// The shell is never opened, so focus events are sent by hand to trigger the
				// field's commit.
				field.notifyListeners(SWT.FocusIn, new Event());
				field.setText(sw[1].equals("real") ? "2.5" : "7");
				field.notifyListeners(SWT.FocusOut, new Event());
			}
			assertEquals(2.5, PLCParamManager.getInstance().plcSwitchParamMap.get("Switch1").getValue(), "a decimal for a real switch is stored");
			assertEquals(7, PLCParamManager.getInstance().plcSwitchParamMap.get("Switch2").getValue());
		} finally {
			PLCParamManager.getInstance().plcSwitchParamMap.clear();
			shell.dispose();
		}
	}

	@Test
	void calibrateDialogWarnsOfAFrequencyTooLongForANumberAndStaysOpen() {
		VNACalibrateDialog calibrate = new VNACalibrateDialog(null);
		boolean[] closed = new boolean[2];
		onOpen(VNACalibrateDialog.class, shell -> {
			Text startFreq = find(shell, Text.class, t -> (t.getStyle() & SWT.READ_ONLY) == 0);
			// Eleven digits, too long for the number the dialog parses.
			startFreq.setText("99999999999");
			// Scheduled before close, because close shows a warning that blocks until OK is
			// pressed. That close returns false, and the dialog stays open.
			onOpen(MessageDialog.class, warning -> click(find(warning, Button.class, b -> "OK".equals(b.getText()))));
			closed[0] = calibrate.close();
			startFreq.setText("10");
			closed[1] = calibrate.close();
		});
		calibrate.open();
		assertFalse(closed[0]);
		assertTrue(closed[1]);
	}

	@Test
	void magicalValuesArePolledOnlyWhileRunningAndShownInTheView() throws Exception {
		Shell shell = shell();
		try {
			// Built directly on the shell, so the view's table is the shell's only table.
			new MagicalView().createPartControl(shell);
			MagicalManager.getInstance().setRunning(true);
			// The poll runs off the UI thread about once a second, so the wait allows for at least
			// one interval.
			pumpUntil(() -> calls.stream().anyMatch(c -> "getMagicalParamValue".equals(c[0])));
			// Assumes the first recorded call is the poll, since the view itself sends nothing to
			// the console.
			assertEquals(MAGICAL_PARAMS, ((Object[]) calls.get(0)[1])[0]);

			feed(151, MAGICAL_PARAMS, "12/34/-20.5");
			Table table = find(shell, Table.class, t -> true);
			pumpUntil(() -> "-20.5".equals(table.getItem(2).getText(1)));
			assertEquals("12", table.getItem(0).getText(1));
			assertEquals("34", MagicalManager.getInstance().getMagicalParams().getParameter("matchingPosition").getStringValue());

			// names and values that do not pair up are dropped
			feed(151, MAGICAL_PARAMS, "1/2");
			feed(151, "tuningPosition", "99");
			pumpUntil(() -> "99".equals(table.getItem(0).getText(1)));
			assertEquals("34", table.getItem(1).getText(1));

			MagicalManager.getInstance().setRunning(false);
			// The first sleep lets a poll already under way finish before calls is cleared. The
			// second spans a full interval in which no new poll may come.
			Thread.sleep(1100);
			calls.clear();
			Thread.sleep(1100);
			assertTrue(calls.isEmpty(), "no polling once magical ends");
		} finally {
			MagicalManager.getInstance().setRunning(false);
			// Removed so later tests do not write into this disposed table.
			MagicalManager.getInstance().removeMagicalViewListener();
			shell.dispose();
		}
	}

	@Test
	void stmCommandSendsNothingForUnpairedListsOrFrequencyOutsideTheProbe() {
		STMManager stm = STMManager.getInstance();
		// Two nuclei with one frequency do not pair up; 5000 is outside the probe's range. Neither
		// may reach the console.
		assertFalse(stm.startSTMForCommand(List.of("H1", "C13"), List.of(400.0), 2, true, false, false));
		assertFalse(stm.startSTMForCommand(List.of("H1"), List.of(5000.0), 2, true, false, false));
		assertTrue(calls.isEmpty());
	}

	@Test
	void unreadableTuneParametersAreReplacedByTheShippedFile() throws Exception {
		Path file;
		// The part copied TuneParam.xml somewhere under home at start; the first match is
		// corrupted.
		try (var files = Files.walk(home)) {
			file = files.filter(f -> f.getFileName().toString().equals("TuneParam.xml")).findFirst().orElseThrow();
		}
		// Truncated XML that cannot be parsed.
		Files.writeString(file, "<parameters><param");
		SysParameters.getInstance().removeGroup("tune");

		// The reload must fall back to the shipped file and write it back, shown by the
		// isabsolutemode entry found in the file.
		TuneParamManager.getInstance().initParams();

		assertEquals(500.1234567, SysParameters.getInstance().getParameter("tune", "tunefrq").getDoubleValue());
		assertEquals(1, SysParameters.getInstance().getParameter("tune", "isabsolutemode").getIntValue());
		assertTrue(Files.readString(file).contains("isabsolutemode"));
	}

	@Test
	void stmXmlCopiedIntoTheProbeFolderHoldsTheTuningGroupAndThresholds() {
		// Copies stm.xml into the probe folder for this console version and probe model.
		STMParamsManager.getInstance().readSTMConfig();
		File stm = ConfigFileManager.getSystemProbeFilePath(NMRGlobal.getInstance().getConsoleVersion(),
				CompManager.getInstance().getHardwareModel("probe"), "stm.xml");
		Map<String, LinkedHashMap<String, Parameter>> groups = SysConfigUtil.getSystemParam(stm.getAbsolutePath());

		// the grouped reader of the settings sync (the syscf wizard's Tuning tab reads it the same way)
		assertEquals(List.of("others", "thresholds"), List.copyOf(groups.keySet()));
		assertEquals("V1(Tuning by console with PLC)", groups.get("others").get("Version").getStringValue());
		assertEquals("Single point", groups.get("others").get("Method").getStringValue());
		assertEquals(List.of("exact", "coarse", "complete", "maxtimes", "curveFound"),
				List.copyOf(groups.get("thresholds").get("Default").getAttributes().keySet()));
		// the STM view's own reader keeps its flat parameters
		assertEquals(200, STMParamsManager.getInstance().getTunepoint());
	}

	@Test
	void settingsSyncFromAnOldVersionKeepsItsParametersAndAddsTheThresholds() throws Exception {
		// An older installation's layout holding only two flat parameters.
		Path old = home.resolve("old");
		Files.createDirectories(old.resolve("system/config"));
		Files.writeString(old.resolve("system/config/stm.xml"), "<parameters>\n"
				+ "  <param name=\"Tuning point\" value=\"400\" type=\"integer\" items=\"200,400,800\" />\n"
				+ "  <param name=\"Version\" value=\"V3(Tuning by console)\" type=\"string\" />\n"
				+ "</parameters>\n");
		// The current file is reset to the shipped one so the result does not depend on earlier
		// tests.
		File current = new File(SystemPathManager.getGlobalConfigPath(), "stm.xml");
		try (InputStream in = Activator.class.getResourceAsStream("/resources/params/stm.xml")) {
			Files.copy(in, current.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}

		IConfigsSync sync = (IConfigsSync) services.get(IConfigsSync.class.getName());
		StringBuilder errors = new StringBuilder();
		// A single file is synced from the old folder; errors collects one line per failed write.
		sync.executeSync(old.toString(), "2.7.0", List.of(new SyncFileInfo("stm.xml")), errors);

		Map<String, LinkedHashMap<String, Parameter>> groups = SysConfigUtil.getSystemParam(current.getAbsolutePath());
		assertEquals(List.of("others", "thresholds"), List.copyOf(groups.keySet()));
		assertEquals(List.of("Tuning point", "Version"), List.copyOf(groups.get("others").keySet()));
		assertEquals("V3(Tuning by console)", groups.get("others").get("Version").getStringValue());
		assertEquals("0.05", groups.get("thresholds").get("Default").getAttribute("exact"));
		// this run has no experiment controller next to it
		assertEquals("Failed to write exp ctrl file: stm.xml\n", errors.toString());
	}

	// ---------------------------------------------------------------------------------------

	/** The only recorded console call of that name, as its arguments. */
	private static Object[] only(String name) {
		// Fails with the list of recorded call names unless exactly one call had this name.
		List<Object[]> named = calls.stream().filter(c -> name.equals(c[0])).toList();
		assertEquals(1, named.size(), name + " in " + calls.stream().map(c -> (String) c[0]).toList());
		return (Object[]) named.get(0)[1];
	}

	/**
	 * Only sleeps and never dispatches, so it is safe off the UI thread. After ten seconds it
	 * returns without failing.
	 */
	private static void pumpUntilCalled() {
		long end = System.currentTimeMillis() + 10_000;
		while (calls.isEmpty() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * Calls every listener of that info number synchronously on the caller's thread; an info
	 * number with no listeners does nothing.
	 */
	private static void feed(int info, Object data, Object minor) {
		for (IHttpDataListener listener : listeners.getOrDefault(info, List.of())) {
			listener.handleHttpData(info, data, minor);
		}
	}

	private static Shell shell() {
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setSize(1000, 800);
		return shell;
	}

	/** Runs step on the shell of the first open window of type, once it is there. */
	private static void onOpen(Class<? extends Window> type, Consumer<Shell> step) {
		// The timer runs on the UI thread every 50 ms until a visible shell whose data is a window
		// of that type turns up. It runs the step once and stops rescheduling. If the step throws,
		// every shell is disposed so a blocking open returns and the failure can be reported.
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					if (type.isInstance(shell.getData()) && shell.isVisible()) {
						try {
							step.accept(shell);
						} catch (RuntimeException | AssertionError e) {
							failure = e;
							for (Shell open : display.getShells()) {
								open.dispose();
							}
						}
						return;
					}
				}
				display.timerExec(50, this);
			}
		});
	}

	/**
	 * Each round drains all pending events, then sleeps 10 ms. An interrupt is re-flagged and the
	 * wait goes on.
	 */
	private static void pumpUntil(BooleanSupplier done) {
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
	 * Depth-first in child order, returning the first match or null when none matches.
	 */
	private static <T extends Control> T find(Composite parent, Class<T> type, Predicate<T> match) {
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
		// A Selection event sent directly; a check button's selection state does not change.
		button.notifyListeners(SWT.Selection, new Event());
	}

	private static ServiceReference<?> reference(String name) {
		// The service name is carried only by toString, which getService maps back through.
		return (ServiceReference<?>) proxy(ServiceReference.class, (r, rm, ra) -> "toString".equals(rm.getName()) ? name : null);
	}

	private static Object proxy(Class<?> type, java.lang.reflect.InvocationHandler handler) {
		return Proxy.newProxyInstance(TuneJobsTest.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	private static void addPluginXml(IExtensionRegistry registry, Class<?> type, String contributor, Object token) throws Exception {
		URL root = type.getProtectionDomain().getCodeSource().getLocation();
		// The plugin.xml sits inside the jar when the class comes from one, otherwise in its
		// classes folder.
		URL file = root.getPath().endsWith(".jar") ? new URL("jar:" + root + "!/plugin.xml") : new URL(root, "plugin.xml");
		try (InputStream in = file.openStream()) {
			registry.addContribution(in, ContributorFactorySimple.createContributor(contributor), false, file.toString(), null, token);
		}
	}
}
