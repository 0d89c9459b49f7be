/*
 * Starts the magnet-control and manual shim Activators against a proxy BundleContext, then drives
 * the shim tab, the command service, the EASE module, the status item and the calibration
 * settings, checking which console commands each one sends. Before any Activator starts, start
 * rewrites the 23-coil shim file so each coil has a hardchannel, and it adds a lock parameter
 * group before activator starts. The tests share static state: calls records each console command
 * with its arguments, listeners lets tests feed console data to the registered listeners, and
 * permitted answers every permission check. idle resets that state before each test.
 */
package com.solrotra.nmr.instrument.magnetctrl.manualshim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.common.exception.jy.ErrorException;
import com.solrotra.nmr.common.exception.jy.StopException;
import com.solrotra.nmr.common.interfaces.IManualShimCommand;
import com.solrotra.nmr.common.interfaces.IUserManageInterf;
import com.solrotra.nmr.common.interfaces.IUserPermissions;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.components.ShimCoil;
import com.solrotra.nmr.consolecomm.conf.ConfigFileManager;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.consolecomm.parameter.ParameterFactory;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.instrument.magnetctrl.extension.SubMagnetCtrlViewHandler;
import com.solrotra.nmr.instrument.magnetctrl.manualshim.exp.ManualShimManager;
import com.solrotra.nmr.instrument.magnetctrl.manualshim.exp.ShimCalConfig;
import com.solrotra.nmr.instrument.magnetctrl.manualshim.language.Messages;
import com.solrotra.nmr.instrument.magnetctrl.view.MagnetCtrlView;
import com.solrotra.nmr.sysparameter.manage.SysParameters;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.ease.modules.BootStrapper;
import org.eclipse.ease.modules.ModuleDefinition;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.w3c.dom.Document;

/**
 * The part as the program joins it on a fresh user.dir: 060's and this part's Activators start with a
 * bundle context whose IExpCtrlInterf is a stand-in console recording each call and keeping the
 * listeners registered per data type. The extension registry holds the EASE stand-in's, 060's and
 * this part's plugin.xml plus test-contributions.xml (062's lock tabs). The shim coil file of the
 * 23-coil console carries the hardware channel of each coil (z0 on 0, z1 on 1, ...).
 */
class ManualShimJobsTest {

	/** Stands in for 062's lock tabs: shows its contribution's Name. */
	public static class Lock extends SubMagnetCtrlViewHandler implements IExecutableExtension {
		private String name;

		@Override
		public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
			// Called when the registry creates the handler from its contribution, so name is set
			// before getSubMagnetCtrlView builds the tab.
			name = config.getAttribute("Name");
		}

		@Override
		public Composite getSubMagnetCtrlView(Composite composite, int style, ScrolledComposite node) {
			Composite c = new Composite(composite, style);
			new Label(c, SWT.NONE).setText(name);
			return c;
		}
	}

	@TempDir
	static Path home;
	private static String savedUserDir;
	private static Display display;
	/**
	 * A DOM of this bundle's plugin.xml that xpath queries for command, handler and control class
	 * names.
	 */
	private static Document pluginXml;
	/**
	 * Each entry has the method name at index 0 followed by the call's arguments; sentShimValue
	 * reads controlShim entries by position.
	 */
	private static final List<Object[]> calls = new ArrayList<>();
	/**
	 * Keyed by the data type passed to addHttpDataListener; tests call the listeners for types 294
	 * and 265 directly.
	 */
	private static final Map<Integer, List<IHttpDataListener>> listeners = new HashMap<>();
	private static final Map<String, Object> registered = new HashMap<>();
	/**
	 * Each permission name passed to hasPermissions, in order; idle clears it.
	 */
	private static final List<String> permissionsAsked = new ArrayList<>();
	/**
	 * The answer every hasPermissions call gets; idle sets it back to true.
	 */
	private static boolean permitted = true;
	private static final com.solrotra.nmr.instrument.magnetctrl.Activator magnetCtrl = new com.solrotra.nmr.instrument.magnetctrl.Activator();
	private static final Activator activator = new Activator();
	private static BundleContext context;

	@BeforeAll
	static void start() throws Exception {
		// A failed assumption skips the whole class, because SWT needs an X display.
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		display = Display.getDefault();
		savedUserDir = System.getProperty("user.dir");
		System.setProperty("user.dir", home.toString());

		Object token = new Object();
		// The token must match on every addContribution for the registry to accept it.
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		add(registry, pluginXml(BootStrapper.class), "org.eclipse.ease", token);
		add(registry, pluginXml(MagnetCtrlView.class), com.solrotra.nmr.instrument.magnetctrl.Activator.PLUGIN_ID, token);
		add(registry, pluginXml(Activator.class), Activator.PLUGIN_ID, token);
		add(registry, ManualShimJobsTest.class.getResource("/test-contributions.xml"), "com.solrotra.nmr.test", token);
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		// A second read of the same file, kept as a DOM for xpath queries.
		try (InputStream in = pluginXml(Activator.class).openStream()) {
			pluginXml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}

		context = context();
		// These two Activators are never started here, so the proxy context is written into their
		// static context fields.
		for (Class<?> owner : new Class<?>[] { com.solrotra.nmr.common.Activator.class, com.solrotra.nmr.consolecomm.Activator.class }) {
			java.lang.reflect.Field field = owner.getDeclaredField("context");
			field.setAccessible(true);
			field.set(null, context);
		}
		// Written before either Activator starts.
		shimCoilsOnHardwareChannels();
		magnetCtrl.start(context);
		// ssh later sends lockpower=10,lockon=true from this group: lockon is stored as 1 and sent
		// as true, and lockfrq is not sent.
		ParameterSet lock = new ParameterSet("lock");
		lock.addParameter(new ParameterInt("lockfrq", 100, null, null, null));
		lock.addParameter(new ParameterInt("lockpower", 10, null, null, null));
		lock.addParameter(new ParameterInt("lockon", 1, null, null, null));
		SysParameters.getInstance().addGroup(lock, home.resolve("lock.xml").toString(), false, false, "lock");
		activator.start(context);
	}

	@AfterAll
	static void stop() throws Exception {
		if (display != null) {
			activator.stop(context);
			magnetCtrl.stop(context);
			System.setProperty("user.dir", savedUserDir);
		}
	}

	@BeforeEach
	void idle() {
		permitted = true;
		Py4jUtil.setStop(false);
		NmrGlobal.getInstance().setSysStatus(1);
		for (String coil : new String[] { "z0", "z1", "z2", "z3" }) {
			SysParameters.getInstance().setParameter("shim", coil, 0);
		}
		pump();
		calls.clear();
		permissionsAsked.clear();
	}

	@Test
	void menuEntryGoesOnToTheMagnetCtrlViewOnlyWithManualShimmingPermission() throws Exception {
		// Finds the command placed in the acquisition menu, then the handler class bound to that
		// command, and builds the handler directly.
		String command = xpath("//menuContribution[@locationURI='menu:NMR_MENU_ACQU?after=additions']/command/@commandId");
		AbstractHandler handler = (AbstractHandler) Class.forName(xpath("//handler[@commandId='" + command + "']/@class"))
				.getDeclaredConstructor().newInstance();

		// With permission refused, execute must show the Warning dialog, return null and ask for
		// Manual Shimming exactly once.
		permitted = false;
		// A one-element array, so the lambda can record that the dialog was seen.
		boolean[] warned = new boolean[1];
		whenOpen("Warning", shell -> warned[0] = true);
		assertNull(handler.execute(new ExecutionEvent()));
		assertTrue(warned[0]);
		assertEquals(List.of("Manual Shimming"), permissionsAsked);

		// past the check it shows the view through the workbench, which this test does not run
		permitted = true;
		assertThrows(IllegalStateException.class, () -> handler.execute(new ExecutionEvent()));
	}

	@Test
	void shimTabAndCalibrationMonitorJoinTheMagnetCtrlView() {
		Shell shell = new Shell(display);
		MagnetCtrlView view = new MagnetCtrlView();
		try {
			view.createPartControl(shell);
			TabItem[] tabs = view.getMagnetCtrlTabFolder().getItems();
			assertEquals(List.of("Lock", "Shim"), Arrays.stream(tabs).map(TabItem::getText).toList());
			// The first TabFolder inside the Shim tab holds the coil groups, checked in tab order.
			TabFolder coilGroups = findAll((Composite) tabs[1].getControl(), TabFolder.class).get(0);
			assertEquals(List.of("Axial", "LowOrder", "3Order", "4Order"),
					Arrays.stream(coilGroups.getItems()).map(TabItem::getText).toList());
			assertTrue(findAll(shell, Group.class).stream().anyMatch(g -> Messages.Monitor.equals(g.getText())),
					"shim calibration monitor from Index 3");

			// z0 has no row, so the first "- 4 +" belongs to z1; the right button raises by 4 steps
			Composite axial = (Composite) coilGroups.getItem(0).getControl();
			Button plus4 = findAll(axial, Button.class).stream().filter(b -> b.getText().equals("- 4 +")).findFirst().get();
			Event right = new Event();
			// Button 3 is the right mouse button in SWT.
			right.button = 3;
			plus4.notifyListeners(SWT.MouseDown, right);
			pump();

			// z1 goes from the 0 set by idle to 4, in SysParameters, in the last controlShim (sent
			// without force) and in the z1 Text, which is found by its data.
			assertEquals(4, SysParameters.getInstance().getParameter("shim", "z1").getValue());
			assertEquals(4, sentShimValue("z1", false));
			Text z1 = findAll(axial, Text.class).stream().filter(t -> "z1".equals(t.getData())).findFirst().get();
			assertEquals("4", z1.getText());
		} finally {
			// Disposed in finally so a failed assertion does not leave this view's widgets for
			// later tests.
			view.dispose();
			shell.dispose();
		}
	}

	@Test
	void shimButtonsStepACoilOnlyWithManualShimmingPermission() {
		Shell shell = new Shell(display);
		// The main shell gets a title, so whenOpen("") matches only the untitled warning dialog.
		shell.setText("Shim");
		MagnetCtrlView view = new MagnetCtrlView();
		try {
			view.createPartControl(shell);
			Composite shim = (Composite) view.getMagnetCtrlTabFolder().getItem(1).getControl();
			Composite axial = (Composite) findAll(shim, TabFolder.class).get(0).getItem(0).getControl();
			Button plus4 = findAll(axial, Button.class).stream().filter(b -> b.getText().equals("- 4 +")).findFirst().get();
			Event right = new Event();
			right.button = 3;
			Event wheelUp = new Event();
			// A count of 1 is one wheel notch up.
			wheelUp.count = 1;

			// the warning has no title; the click and the wheel each show it and change nothing
			permitted = false;
			int[] warned = new int[1];
			// One whenOpen for each expected warning, since each queued action closes only one
			// dialog; it is queued before the event so the dialog's own loop can run it.
			whenOpen("", s -> warned[0]++);
			plus4.notifyListeners(SWT.MouseDown, right);
			whenOpen("", s -> warned[0]++);
			plus4.notifyListeners(SWT.MouseVerticalWheel, wheelUp);
			pump();
			// Refused: two warnings, two permission checks, z1 still 0 and no console command.
			assertEquals(2, warned[0]);
			assertEquals(List.of("Manual Shimming", "Manual Shimming"), permissionsAsked);
			assertEquals(0, SysParameters.getInstance().getParameter("shim", "z1").getValue());
			assertEquals(List.of(), calls);

			permitted = true;
			// Granted: one notch up on the same button raises z1 by 4, as the right click does.
			plus4.notifyListeners(SWT.MouseVerticalWheel, wheelUp);
			pump();
			assertEquals(4, SysParameters.getInstance().getParameter("shim", "z1").getValue());
			assertEquals(4, sentShimValue("z1", false));
		} finally {
			view.dispose();
			shell.dispose();
		}
	}

	@Test
	void restartedBundleSendsEachShimChangeOnce() throws Exception {
		// Stops only the manual shim bundle; magnetCtrl keeps running.
		activator.stop(context);
		calls.clear();
		SysParameters.getInstance().setParameter("shim", "z1", 11);
		pump();
		assertEquals(0, calls.stream().filter(c -> c[0].equals("controlShim")).count(), "a stopped bundle sends nothing");
		activator.start(context);
		calls.clear();
		// After the restart, one change must give exactly one controlShim; a listener left over
		// from the first start would make it two.
		SysParameters.getInstance().setParameter("shim", "z1", 7);
		pump();
		assertEquals(1, calls.stream().filter(c -> c[0].equals("controlShim")).count());
	}

	@Test
	void consoleShimValuesAreTakenOverExceptZ0AndOnlyForTheConfiguredCoil() {
		IHttpDataListener manager = ManualShimManager.getInstance();
		// Type 34 lists channels and values joined by '_': here z1 becomes 5 and z2 becomes -6,
		// while z0 keeps the 0 that idle set.
		manager.handleHttpData(34, Map.of("channel", "z0_z1_z2", "value", "9_5_-6", "type", "Normal", "highResolution", "false"), null);
		pump();
		assertEquals(0, SysParameters.getInstance().getParameter("shim", "z0").getValue());
		assertEquals(5, SysParameters.getInstance().getParameter("shim", "z1").getValue());
		assertEquals(-6, SysParameters.getInstance().getParameter("shim", "z2").getValue());

		// None of these three changes z1: a Matrix type, a high-resolution value, and a
		// two-channel list carrying one value.
		manager.handleHttpData(34, Map.of("channel", "z1", "value", "7", "type", "Matrix", "highResolution", "false"), null);
		manager.handleHttpData(34, Map.of("channel", "z1", "value", "7", "type", "Normal", "highResolution", "true"), null);
		manager.handleHttpData(34, Map.of("channel", "z1_z2", "value", "7", "type", "Normal", "highResolution", "false"), null);
		pump();
		assertEquals(5, SysParameters.getInstance().getParameter("shim", "z1").getValue());
		assertEquals(List.of(), calls, "values from the console are not sent back");
	}

	@Test
	void statusItemShowsTheLargestShimDifferenceOfAV2Supply() throws Exception {
		// The status control class comes from the instrument toolbar entry in this bundle's
		// plugin.xml.
		String cls = xpath("//menuContribution[@locationURI='toolbar:org.eclipse.ui.trim.status']"
				+ "/toolbar[starts-with(@id,'toolbar.instrument')]/control/@class");
		ShimCoil coil = CompManager.getInstance().getShimCoil();
		Shell shell = new Shell(display);
		try {
			Composite v1 = new Composite(shell, SWT.NONE);
			((WorkbenchWindowControlContribution) Class.forName(cls).getDeclaredConstructor().newInstance()).fill(v1);
			assertFalse(v1.getVisible(), "a V1 supply reports no differences");

			// Switches the configured coil to a V2 supply; finally sets it back to V1.
			coil.powerType = ShimCoil.POWER_TYPE_V2;
			Composite parent = new Composite(shell, SWT.NONE);
			((WorkbenchWindowControlContribution) Class.forName(cls).getDeclaredConstructor().newInstance()).fill(parent);
			// The second Label under parent holds the difference text, which shows ---- before any
			// data arrives.
			Label text = findAll(parent, Label.class).get(1);
			assertTrue(text.getText().contains("----"), text.getText());

			// Comparison is turned on before the data is fed and turned off in finally.
			NmrGlobal.getInstance().setCompareShimValue(true);
			// Per channel the differences are 2, 7 and 0, so the largest is 7 on channel 2, which
			// is z2 under the hardchannel numbering that start wrote (z0 on 0).
			Map<Integer, Integer> expected = new LinkedHashMap<>(Map.of(1, 100, 2, 50, 3, 10));
			Map<Integer, Integer> measured = new LinkedHashMap<>(Map.of(1, 98, 2, 57, 3, 10));
			for (IHttpDataListener listener : listeners.get(294)) {
				listener.handleHttpData(294, expected, measured);
			}
			pump();
			assertEquals(" \u25b3 z2 : 7", text.getText());
		} finally {
			coil.powerType = ShimCoil.POWER_TYPE_V1;
			NmrGlobal.getInstance().setCompareShimValue(false);
			// Removes the listener that the status item registered under ShimErrorsStatus, so it
			// does not react to data in later tests.
			ShimCalConfig.getInstance().remoceShimCalListener("ShimErrorsStatus");
			shell.dispose();
		}
	}

	@Test
	void sshSavesShimAndLockValuesAndLshLoadsThemBack() throws Exception {
		// The module under /Acqu/LSShimValuesCommand must wrap exactly lsh and ssh.
		Object module = ModuleDefinition.getDefinition("/Acqu/LSShimValuesCommand").createModuleInstance();
		Map<String, Method> wrapped = new HashMap<>();
		for (Method m : ModuleDefinition.getWrappedMethods(module.getClass())) {
			wrapped.put(m.getName(), m);
		}
		assertEquals(List.of("lsh", "ssh"), wrapped.keySet().stream().sorted().toList());

		// z1 is set and pumped before calls is cleared, so only what ssh sends is recorded.
		SysParameters.getInstance().setParameter("shim", "z1", 25);
		pump();
		calls.clear();
		wrapped.get("ssh").invoke(module);
		// Queued after ssh returns; the following pump opens the save dialog, selects the system
		// path and presses OK.
		whenOpen(Messages.Save_Path_Title, shell -> {
			findAll(shell, Button.class).stream().filter(b -> Messages.Save_Path_System.equals(b.getText())).findFirst().get()
					.setSelection(true);
			press(shell, IDialogConstants.OK_LABEL);
		});
		pump();
		// The system path save writes z1=25 into default.ini under the console data path.
		assertTrue(Files.readString(defaultIni()).contains("z1=25"));
		assertEquals(1, calls.size());
		Object[] saved = calls.get(0);
		assertEquals("sendSaveShimValue2ExpCtrl", saved[0]);
		assertEquals(0, saved[1], "system path only");
		// Shim values are sent as name=value pairs in coil order, joined by commas.
		assertTrue(((String) saved[2]).startsWith("z0=0,z1=25,z2=0,"), (String) saved[2]);
		assertEquals("lockpower=10,lockon=true", saved[3]);

		// z1 is zeroed so that the load has to bring 25 back from the saved file.
		SysParameters.getInstance().setParameter("shim", "z1", 0);
		pump();
		calls.clear();
		wrapped.get("lsh").invoke(module);
		// The load dialog is confirmed with OK as it opens.
		whenOpen("Select Load Path", shell -> press(shell, IDialogConstants.OK_LABEL));
		pump();
		assertEquals(25, SysParameters.getInstance().getParameter("shim", "z1").getValue());
		assertEquals(25, sentShimValue("z1", true), "load ends with a forced send");
	}

	@Test
	void commandServiceSetsAndReadsSingleCoils() throws Exception {
		// The IManualShimCommand service, as activator.start registered it through the proxy
		// context.
		IManualShimCommand command = (IManualShimCommand) registered.get(IManualShimCommand.class.getName());
		// Setting z3 stores 12, reads back 12 and sends it without force.
		command.setshimvalue("z3", 12);
		assertEquals(12, command.getshimvalue("z3"));
		assertEquals(12, sentShimValue("z3", false));

		assertThrows(ErrorException.class, () -> command.setshimvalue("nosuch", 1));
		// With the stop flag set, setshimvalue checks the coil name before the stop flag and
		// getshimvalue checks the stop flag first, so nosuch gives ErrorException on set but
		// StopException on get.
		Py4jUtil.setStop(true);
		assertThrows(StopException.class, () -> command.setshimvalue("z3", 5));
		assertThrows(ErrorException.class, () -> command.setshimvalue("nosuch", 5), "a bad name is reported before the stop");
		assertThrows(StopException.class, () -> command.getshimvalue("nosuch"), "reading checks the stop first");
		Py4jUtil.setStop(false);
		// z3 is still 12, because the set made while stopped changed nothing.
		assertEquals(12, command.getshimvalue("z3"));
	}

	@Test
	void pythonLoadNeedsAnIdleSystemAndTheSystemDefaultFile() throws Exception {
		IManualShimCommand command = (IManualShimCommand) registered.get(IManualShimCommand.class.getName());
		// With no default.ini, lsh4PythonCommand sends nothing.
		Files.deleteIfExists(defaultIni());
		command.lsh4PythonCommand();
		pump();
		assertEquals(List.of(), calls);

		Files.createDirectories(defaultIni().getParent());
		// A default file that holds only z2=30 in the low-res section.
		Files.writeString(defaultIni(), "[ShimValue_lowres]\nz2=30\n");
		// With status 2 the load still sends nothing; with status 1, as idle sets, it loads z2=30
		// and ends with a forced controlShim.
		NmrGlobal.getInstance().setSysStatus(2);
		command.lsh4PythonCommand();
		pump();
		assertEquals(List.of(), calls);

		NmrGlobal.getInstance().setSysStatus(1);
		command.lsh4PythonCommand();
		pump();
		assertEquals(30, SysParameters.getInstance().getParameter("shim", "z2").getValue());
		assertEquals(30, sentShimValue("z2", true));
	}

	@Test
	void calibrationSettingsGoBackToTheConsoleWithoutValuesAndCalibrationDefaultsTo60s() {
		// Settings arrive on type 265 as a file name and XML: Timed has a value, Calibrate has an
		// empty timeout, and channel 1 has a diffThr of 5.
		String xml = "<parameters><Monitor><param name=\"Timed\" value=\"3\" type=\"double\" Interval=\"10\"/></Monitor>"
				+ "<Calibrate><param name=\"Calibrate\" timeout=\"\"/></Calibrate>"
				+ "<Channel><param channel=\"1\" diffThr=\"5\" k=\"1.5\" b=\"0\"/></Channel></parameters>";
		for (IHttpDataListener listener : listeners.get(265)) {
			listener.handleHttpData(265, "shimCalibrate.xml", xml);
		}
		ShimCalConfig config = ShimCalConfig.getInstance();
		// Channel params are keyed by "channel" plus their channel attribute, here channel1.
		assertEquals("5", config.getShimCalParamValue("Channel", "channel1", "diffThr"));

		assertTrue(config.saveCalParams());
		assertTrue(config.startCalibration());
		// saveCalParams and startCalibration each send one command, so two in all.
		assertEquals(2, calls.size());
		// The XML sent back drops value and type from Timed but keeps Interval, and it keeps the
		// empty timeout and every Channel attribute.
		assertEquals(List.of("updateCtrlConfig", "shimCalibrate.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<parameters>\n"
				+ "    <Monitor>\n        <param name=\"Timed\" Interval=\"10\" />\n    </Monitor>\n"
				+ "    <Calibrate>\n        <param name=\"Calibrate\" timeout=\"\" />\n    </Calibrate>\n"
				+ "    <Channel>\n        <param  channel=\"1\" diffThr=\"5\" k=\"1.5\" b=\"0\" />\n    </Channel>\n"
				+ "</parameters>"), List.of(calls.get(0)));
		// An empty timeout makes startCalibration send 60.
		assertEquals(List.of("sendShimStaticCurrentStart", "60"), List.of(calls.get(1)));
	}

	@Test
	void calibrationAttributeValuesAreWrittenEscaped() {
		LinkedHashMap<String, String> attrs = new LinkedHashMap<>();
		// An ampersand in an attribute value must be written as &amp;.
		attrs.put("label", "Z1 & Z2");
		LinkedHashMap<String, Parameter> group = new LinkedHashMap<>();
		group.put("Timed", ParameterFactory.creatParameter("integer", "Timed", "0", attrs, null, null));
		LinkedHashMap<String, LinkedHashMap<String, Parameter>> params = new LinkedHashMap<>();
		params.put("Monitor", group);
		assertTrue(ShimCalConfig.getInstance().getXmlDoc(params).contains("<param name=\"Timed\" label=\"Z1 &amp; Z2\" />"));
	}

	// ---- helpers ----

	/** The console's copy of the 23-coil shim file, each coil on the hardware channel of its position. */
	private static void shimCoilsOnHardwareChannels() throws Exception {
		String source;
		// The low-res 23-coil shim file from the magnet-control bundle's resources.
		try (InputStream in = MagnetCtrlView.class.getResourceAsStream("/resources/config/Quantum-I/low_res/ShimNoraml_23.xml")) {
			source = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		AtomicInteger channel = new AtomicInteger();
		// Each "<param " in file order gets the next hardchannel, so the first coil, z0, gets 0
		// and z1 gets 1; an AtomicInteger lets the replacer lambda keep count.
		String withChannels = Pattern.compile("<param ").matcher(source)
				.replaceAll(m -> "<param hardchannel=\"" + channel.getAndIncrement() + "\" ");
		// The target is the path the console ConfigFileManager reports for a Normal 23-coil shim
		// file with the flags given.
		Path file = Path.of(ConfigFileManager.getShimValueFilePath(false, "Normal", 23, false, false, true));
		Files.createDirectories(file.getParent());
		Files.writeString(file, withChannels);
	}

	private static Path defaultIni() {
		// The low-res default.ini under the current console version's data path; the system path
		// save of ssh writes it and lsh4PythonCommand reads it.
		return SystemPathManager.getConsoleDataPath(NMRGlobal.getInstance().getConsoleVersion()).toPath()
				.resolve("shimValue/low_res/default/default.ini");
	}

	/** The value of coil in the last controlShim the console got, which must have the given force flag. */
	private static int sentShimValue(String coil, boolean forced) {
		// Only the last recorded call is checked. last[1] holds the coil names, last[2] the values
		// at the same index and last[6] the force flag; a coil not among the names gives index -1
		// and an ArrayIndexOutOfBoundsException.
		Object[] last = calls.get(calls.size() - 1);
		assertEquals("controlShim", last[0]);
		assertEquals(forced, last[6]);
		int index = Arrays.asList((String[]) last[1]).indexOf(coil);
		return ((Integer[]) last[2])[index];
	}

	private static String xpath(String expression) throws Exception {
		// A query that matches nothing fails at once, with the expression as the message.
		String value = XPathFactory.newInstance().newXPath().evaluate(expression, pluginXml);
		assertFalse(value.isEmpty(), expression);
		return value;
	}

	/** Acts on the dialog titled title once its event loop runs, then makes sure it is gone. */
	private static void whenOpen(String title, Consumer<Shell> action) {
		// Queued with asyncExec, so it runs on the next loop turn, which is the dialog's own loop
		// once the dialog opens. Only the first open shell with exactly this title is handled and
		// then disposed, even if the action throws; when no shell matches, the AssertionError is
		// thrown inside the event loop.
		display.asyncExec(() -> {
			for (Shell shell : display.getShells()) {
				if (!shell.isDisposed() && title.equals(shell.getText())) {
					try {
						action.accept(shell);
					} finally {
						if (!shell.isDisposed()) {
							shell.dispose();
						}
					}
					return;
				}
			}
			throw new AssertionError("no dialog " + title);
		});
	}

	private static void press(Shell shell, String label) {
		// Fires Selection directly on the first button with this label; when no button has it,
		// get() throws NoSuchElementException.
		Button button = findAll(shell, Button.class).stream().filter(b -> label.equals(b.getText())).findFirst().get();
		button.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Depth-first walk below root, each parent before its children, and root itself excluded;
	 * callers that take get(0) or get(1) rely on this order.
	 */
	private static <T extends Control> List<T> findAll(Composite root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : root.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite c) {
				found.addAll(findAll(c, type));
			}
		}
		return found;
	}

	private static void pump() {
		// Dispatches until the queue is empty, running queued asyncExec work; it does not wait for
		// work that other threads post later.
		while (display.readAndDispatch()) {
			// run the pending UI work
		}
	}

	private static BundleContext context() {
		Object console = proxy(IExpCtrlInterf.class, (p, m, a) -> {
			// Listeners are kept by data type and are not recorded as calls.
			if (m.getName().equals("addHttpDataListener")) {
				listeners.computeIfAbsent((Integer) a[0], k -> new ArrayList<>()).add((IHttpDataListener) a[1]);
				return true;
			}
			// UI log lines (sendLog) and the start/stop bookkeeping are not console commands
			if (!List.of("removeHttpDataListener", "sendUIStartSignal", "sendLog").contains(m.getName())) {
				// Java passes null arguments for a method with no parameters, so that case gives a
				// one-element entry holding just the name.
				Object[] call = new Object[a == null ? 1 : a.length + 1];
				call[0] = m.getName();
				if (a != null) {
					System.arraycopy(a, 0, call, 1, a.length);
				}
				calls.add(call);
			}
			return m.getReturnType() == boolean.class ? true : null;
		});
		Object permissions = proxy(IUserPermissions.class, (p, m, a) -> {
			// Each check records the permission name and gets the current value of permitted.
			if (m.getName().equals("hasPermissions")) {
				permissionsAsked.add((String) a[0]);
				return permitted;
			}
			return m.getReturnType() == boolean.class ? true : null;
		});
		Object users = proxy(IUserManageInterf.class, (p, m, a) -> m.getReturnType() == boolean.class ? true : null);
		Map<String, Object> services = Map.of(IExpCtrlInterf.class.getName(), console, IUserPermissions.class.getName(),
				permissions, IUserManageInterf.class.getName(), users);
		return (BundleContext) proxy(BundleContext.class, (p, m, a) -> switch (m.getName()) {
			case "registerService" -> {
				registered.put((String) a[0], a[1]);
				yield proxy(ServiceRegistration.class, (r, rm, ra) -> null);
			}
			// The reference returns a[0] for every method, toString included, so getService gets
			// the class name back from ref.toString().
			case "getServiceReference" -> services.containsKey(a[0]) ? proxy(ServiceReference.class, (r, rm, ra) -> a[0]) : null;
			case "getService" -> services.get(a[0].toString());
			default -> m.getReturnType() == boolean.class ? true : null;
		});
	}

	private static Object proxy(Class<?> type, InvocationHandler handler) {
		return Proxy.newProxyInstance(ManualShimJobsTest.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	private static URL pluginXml(Class<?> type) throws Exception {
		URL root = type.getProtectionDomain().getCodeSource().getLocation();
		// Inside the jar when packaged, otherwise resolved against the classes directory URL.
		return root.getPath().endsWith(".jar") ? new URL("jar:" + root + "!/plugin.xml") : new URL(root, "plugin.xml");
	}

	private static void add(IExtensionRegistry registry, URL file, String contributor, Object token) throws Exception {
		try (InputStream in = file.openStream()) {
			// The contribution is not persisted, is named by its URL and has no translation
			// bundle.
			registry.addContribution(in, ContributorFactorySimple.createContributor(contributor), false, file.toString(), null, token);
		}
	}
}
