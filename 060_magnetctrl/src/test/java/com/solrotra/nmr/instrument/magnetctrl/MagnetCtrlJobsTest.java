/*
 * Exercises the magnet control part end to end with a real SWT display, an extension registry
 * built in memory and a BundleContext made of dynamic proxies. start() runs once: it points
 * user.dir at a temporary home, loads three contributions into a fresh registry, starts the
 * Activator with a proxy context whose IExpCtrlInterf logs every call into calls, and registers a
 * lock parameter group. idle() resets system status, shims z1–z3 and the call log before each
 * test, so assertions on calls see only that test's console traffic. The tests drive the view,
 * LoadShimHandler, the preference page, the scripted shimchange command and parameter
 * initialisation, and check results through SysParameters and the recorded calls.
 */
package com.solrotra.nmr.instrument.magnetctrl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.instrument.magnetctrl.extension.SubMagnetCtrlViewHandler;
import com.solrotra.nmr.instrument.magnetctrl.handler.LoadShimHandler;
import com.solrotra.nmr.instrument.magnetctrl.param.MagnetCtrlParamManger;
import com.solrotra.nmr.instrument.magnetctrl.pref.MagnetCtrlPrefConst;
import com.solrotra.nmr.instrument.magnetctrl.pref.MagnetCtrlPrefInitializer;
import com.solrotra.nmr.instrument.magnetctrl.pref.MagnetCtrlPrefPage;
import com.solrotra.nmr.instrument.magnetctrl.pref.MagnetCtrlPrefUtil;
import com.solrotra.nmr.instrument.magnetctrl.view.MagnetCtrlView;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.sysparameter.manage.SysParameters;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.internal.preferences.PreferencesOSGiUtils;
import org.eclipse.core.internal.preferences.PreferencesService;
import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.ease.modules.BootStrapper;
import org.eclipse.ease.modules.ModuleDefinition;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The part as the program joins it on a fresh user.dir: the Activator starts with a bundle context
 * whose IExpCtrlInterf is a stand-in recording each console call. The extension registry holds the
 * EASE stand-in's and this part's plugin.xml plus test-contributions.xml (the four sub-views 062
 * and 063 contribute). A "lock" group stands in for the one 062 adds.
 */
class MagnetCtrlJobsTest {

	/** A sub-view that shows its contribution's Name. */
	public static class Sub extends SubMagnetCtrlViewHandler implements IExecutableExtension {
		/**
		 * Set from the contribution's Name attribute when the registry creates this handler; shown
		 * in the label, which is how the view test tells the tabs apart.
		 */
		private String name;

		@Override
		public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
			name = config.getAttribute("Name");
		}

		@Override
		public Composite getSubMagnetCtrlView(Composite composite, int style, ScrolledComposite node) {
			// Each call builds a new composite holding exactly one label, which labelIn reads as
			// the first child.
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
	 * Maps a service class name to its implementation and is read by the proxy context's
	 * getServiceReference and getService; only IExpCtrlInterf is put in.
	 */
	private static final Map<String, Object> services = new HashMap<>();
	/**
	 * Console calls as method name plus deep-printed arguments, e.g. "sendUIStartSignal[]" for a
	 * call without arguments; cleared before each test.
	 */
	private static final List<String> calls = new ArrayList<>();
	private static final Activator activator = new Activator();
	private static BundleContext context;

	@BeforeAll
	static void start() throws Exception {
		// Without DISPLAY the whole class is skipped; display then stays null, which stop() checks
		// so nothing is torn down that was never set up.
		assumeTrue(System.getenv("DISPLAY") != null, "needs DISPLAY");
		display = Display.getDefault();
		savedUserDir = System.getProperty("user.dir");
		// Changed before the registry and Activator start, so paths built from user.dir resolve
		// inside the temporary home.
		System.setProperty("user.dir", home.toString());

		Object token = new Object();
		// The token is the registry's master token; add() passes it back so addContribution
		// accepts each contribution.
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		add(registry, pluginXml(BootStrapper.class), "org.eclipse.ease", token);
		add(registry, pluginXml(Activator.class), Activator.PLUGIN_ID, token);
		add(registry, MagnetCtrlJobsTest.class.getResource("/test-contributions.xml"), "com.solrotra.nmr.test", token);
		// From here RegistryFactory.getRegistry() returns this registry to the code under test.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);

		services.put(IExpCtrlInterf.class.getName(), proxy(IExpCtrlInterf.class, (p, m, a) -> {
			calls.add(m.getName() + Arrays.deepToString(a == null ? new Object[0] : a));
			// Every boolean console method reports success and every other one returns null, so
			// the code under test proceeds as if the console accepted.
			return m.getReturnType() == boolean.class ? true : null;
		}));
		// The bundle answers only getSymbolicName, with the plugin ID; all other methods return
		// null.
		Bundle bundle = (Bundle) proxy(Bundle.class, (p, m, a) -> "getSymbolicName".equals(m.getName()) ? Activator.PLUGIN_ID : null);
		context = (BundleContext) proxy(BundleContext.class, (p, m, a) -> switch (m.getName()) {
			case "getBundle" -> bundle;
			// The returned reference answers every method, toString included, with the requested
			// class name, so getService below turns it back into the key of services through
			// a[0].toString().
			case "getServiceReference" -> services.containsKey(a[0]) ? proxy(ServiceReference.class, (r, rm, ra) -> a[0]) : null;
			case "getService" -> services.get(a[0].toString());
			// Any other boolean method answers false and the rest return null.
			default -> m.getReturnType() == boolean.class ? false : null;
		});
		// The common part's Activator keeps its own static context; setting it by reflection lets
		// code that reads that field reach the same proxy context and services.
		Field common = com.solrotra.nmr.common.Activator.class.getDeclaredField("context");
		common.setAccessible(true);
		common.set(null, context);

		activator.start(context);
		assertEquals(List.of("sendUIStartSignal[]"), calls, "start tells the console the UI is up");

		// lockfrq 100 and lockpower 10, saved to lock.xml in the temp home, so the load-shim test
		// can tell which lock values a file overwrites.
		ParameterSet lock = new ParameterSet("lock");
		lock.addParameter(new ParameterInt("lockfrq", 100, null, null, null));
		lock.addParameter(new ParameterInt("lockpower", 10, null, null, null));
		SysParameters.getInstance().addGroup(lock, home.resolve("lock.xml").toString(), false, false, "lock");
	}

	@AfterAll
	static void stop() throws Exception {
		// Guards the skipped case where start() stopped at the assumption.
		if (display != null) {
			activator.stop(context);
			System.setProperty("user.dir", savedUserDir);
		}
	}

	@BeforeEach
	void idle() {
		// Status 1 lets LoadShimHandler send; the refusal test sets 0 when it wants the load
		// turned down.
		NmrGlobal.getInstance().setSysStatus(1);
		for (String coil : new String[] { "z1", "z2", "z3" }) {
			// z1–z3 back to 0 so the shimchange and load tests start from known values whatever
			// order they run in.
			SysParameters.getInstance().setParameter("shim", coil, 0);
		}
		calls.clear();
	}

	@Test
	void viewBuildsTabsFromContributionsInIndexOrder() {
		Shell shell = new Shell(display);
		MagnetCtrlView view = new MagnetCtrlView();
		try {
			view.createPartControl(shell);
			TabItem[] tabs = view.getMagnetCtrlTabFolder().getItems();
			// The tab order is expected to follow the contributions' Index values; each tab's
			// control is a Sub composite whose only label carries its Name.
			assertEquals(List.of("Lock", "Shim"), Arrays.stream(tabs).map(TabItem::getText).toList());
			assertEquals("Lock", labelIn((Composite) tabs[0].getControl()));
			assertEquals("Shim", labelIn((Composite) tabs[1].getControl()));
			// find searches the whole shell recursively, so the ShimCal label may sit at any
			// depth.
			assertNotNull(find(shell, "ShimCal"), "shim calibration area from Index 3");
		} finally {
			// Both are disposed even when an assertion fails, so later tests get a clean display.
			view.dispose();
			shell.dispose();
		}
	}

	@Test
	void loadShimCopiesFileValuesAndSendsThemToConsole() throws Exception {
		File nmr = nmrFile("exp1.nmr", "false");

		new LoadShimHandler().execute(selecting(nmr));

		// Worked result: a 23-entry array, all zero except z1 = 120 at index 1 and z2 = -35 at
		// index 2; zz9 from the file has no slot, and z3 stays 0 from idle().
		Integer[] expected = new Integer[23];
		Arrays.fill(expected, 0);
		expected[1] = 120; // z1
		expected[2] = -35; // z2
		assertEquals(1, calls.size());
		assertTrue(calls.get(0).startsWith("controlShim[[z0, z1, z2, z3, z4"), calls.get(0));
		// Only the start and end of the controlShim call are checked: the coil name list first,
		// then the value array and the trailing arguments.
		assertTrue(calls.get(0).endsWith("], " + Arrays.toString(expected) + ", Normal, false, false, true]"), calls.get(0));
		// lockpower 20 comes from the file's lock set and replaces the 10 registered in start().
		assertEquals(20, SysParameters.getInstance().getParameter("lock", "lockpower").getValue());
		assertEquals(100, SysParameters.getInstance().getParameter("lock", "lockfrq").getValue(), "lockfrq is never loaded");
	}

	@Test
	void loadShimSendsNothingWhenNotIdleMissingFileOrHighResolutionValues() throws Exception {
		File nmr = nmrFile("exp2.nmr", "false");
		// Three refusals are checked together: status 0, a file that does not exist, and a file
		// whose /shim has ishighresolution "true".
		NmrGlobal.getInstance().setSysStatus(0);
		new LoadShimHandler().execute(selecting(nmr));

		NmrGlobal.getInstance().setSysStatus(1);
		new LoadShimHandler().execute(selecting(new File(home.toFile(), "none.nmr")));
		new LoadShimHandler().execute(selecting(nmrFile("exp3.nmr", "true")));

		assertEquals(List.of(), calls);
		// z1 still at 0 shows that none of the three loads touched SysParameters either.
		assertEquals(0, SysParameters.getInstance().getParameter("shim", "z1").getValue());
	}

	@Test
	void preferencePageWorksOnThePluginStore() throws Exception {
		// Runs before the initializer and the page, which reach the preference service and
		// locations through the trackers set here.
		preferencesOutsideOsgi();
		new MagnetCtrlPrefInitializer().initializeDefaultPreferences();
		assertEquals(28, MagnetCtrlPrefUtil.getShimCoilsNum());

		Shell shell = new Shell(display);
		try {
			MagnetCtrlPrefPage page = new MagnetCtrlPrefPage();
			page.init(null);
			page.createControl(shell);
			assertEquals("Magnet control settings", page.getDescription());
			// The page works on the Activator's store, so a value set there and committed with
			// performOk is what MagnetCtrlPrefUtil reads next: 33 here.
			assertSame(Activator.getDefault().getPreferenceStore(), page.getPreferenceStore());
			page.getPreferenceStore().setValue(MagnetCtrlPrefConst.INSTRUMENT_SHIM_PARAM_SHIMCOILSNUM, 33);
			assertTrue(page.performOk());
			assertEquals(33, MagnetCtrlPrefUtil.getShimCoilsNum());
		} finally {
			shell.dispose();
		}
	}

	@Test
	void shimchangeSubtractsOffsetsOfShimChangeIni() throws Exception {
		SysParameters.getInstance().setParameter("shim", "z1", 100);
		// Worked case: z1 100 - 20 = 80 and z3 0 - (-5) = 5; spaces around '=' are accepted, and
		// the unknown key nosuch does not stop the change.
		shimChangeIni("[ShimChange]\nz1 = 20\nz3=-5\nnosuch=7\n");

		shimchange();

		assertEquals(80, SysParameters.getInstance().getParameter("shim", "z1").getValue());
		assertEquals(5, SysParameters.getInstance().getParameter("shim", "z3").getValue());
	}

	@Test
	void shimchangeChangesNothingWhenAChannelLeavesRange() throws Exception {
		// No section header here; z2 would become 0 - 40000, which leaves the range, so even z1
		// keeps 0 because the change is all or nothing.
		shimChangeIni("z1=10\nz2=40000\n");
		shimchange();
		assertEquals(0, SysParameters.getInstance().getParameter("shim", "z1").getValue());
	}

	@Test
	void shimchangeChangesNothingWhenAnOffsetIsNoNumber() throws Exception {
		// The non-numeric z2 cancels the whole change in the same way, leaving z1 at 0 rather than
		// -10.
		shimChangeIni("z1=10\nz2=ten\n");
		shimchange();
		assertEquals(0, SysParameters.getInstance().getParameter("shim", "z1").getValue());
	}

	@Test
	void missingShimValueFileIsCopiedAgainFromBundle() throws Exception {
		Path file = home.resolve("system/instruments/Quantum-I-Plus/data/shimValue/low_res/shimparams/ShimNoraml_23.xml");
		// Files.delete throws if the file is absent, so this also checks that it was already in
		// place under the temp home.
		Files.delete(file);

		assertTrue(MagnetCtrlParamManger.getInstance().initParams());
		assertTrue(Files.exists(file));
		// The restored file yields 23 shim parameters, matching the 23-entry array in the
		// load-shim test.
		assertEquals(23, SysParameters.getInstance().getGroup("shim").size());
	}

	// ---------------------------------------------------------------------------------------

	/**
	 * The services the platform's preferences look up in OSGi: the preference service itself and
	 * read-only (in-memory) configuration and instance areas.
	 */
	private static void preferencesOutsideOsgi() throws Exception {
		// Boolean methods answer true only for isReadOnly and all other methods return null, so
		// both areas act as read-only.
		Location readOnly = (Location) proxy(Location.class,
				(p, m, a) -> m.getReturnType() == boolean.class ? "isReadOnly".equals(m.getName()) : null);
		track(PreferencesOSGiUtils.getDefault(), "configurationLocationTracker", readOnly);
		track(PreferencesOSGiUtils.getDefault(), "instanceLocationTracker", readOnly);
		track(InternalPlatform.getDefault(), "preferencesTracker", PreferencesService.getDefault());
	}

	/**
	 * Replaces a private ServiceTracker field of owner with one whose getService returns service
	 * directly; the tracker is never opened, and the field name also serves as its class name
	 * argument.
	 */
	private static void track(Object owner, String tracker, Object service) throws Exception {
		Field f = owner.getClass().getDeclaredField(tracker);
		f.setAccessible(true);
		f.set(owner, new ServiceTracker<Object, Object>(context, tracker, null) {
			@Override
			public Object getService() {
				return service;
			}
		});
	}

	/** loadModule('/Acqu/MagnetCtrlCommand'); shimchange(); then the UI runnable it posts. */
	private static void shimchange() throws Exception {
		ModuleDefinition module = ModuleDefinition.getDefinition("/Acqu/MagnetCtrlCommand");
		Object instance = module.createModuleInstance();
		// The first wrapped method is asserted to be shimchange, so the module has to keep it
		// first.
		Method shimchange = ModuleDefinition.getWrappedMethods(instance.getClass()).get(0);
		assertEquals("shimchange", shimchange.getName());
		shimchange.invoke(instance);
		// shimchange posts its change to the UI thread; draining the queue until readAndDispatch
		// returns false runs it before the assertions.
		while (display.readAndDispatch()) {
			// run the posted change
		}
	}

	private static void shimChangeIni(String text) throws Exception {
		// Written into the global config folder and overwriting whatever the previous test left
		// there.
		Files.writeString(SystemPathManager.getGlobalConfigPath().toPath().resolve("ShimChange.ini"), text);
	}

	/** An .nmr file with shim and lock sets as the experiment saves them. */
	private static File nmrFile(String name, String highResolution) throws Exception {
		// Worked content: shim z1 120, z2 -35, zz9 7; lock lockfrq 999, lockpower 20;
		// highResolution goes into the ishighresolution attribute of /shim.
		File file = new File(home.toFile(), name);
		ParameterSet shim = new ParameterSet("shim");
		shim.addParameter(new ParameterInt("z1", 120, null, null, null));
		shim.addParameter(new ParameterInt("z2", -35, null, null, null));
		shim.addParameter(new ParameterInt("zz9", 7, null, null, null));
		ParameterSet lock = new ParameterSet("lock");
		lock.addParameter(new ParameterInt("lockfrq", 999, null, null, null));
		lock.addParameter(new ParameterInt("lockpower", 20, null, null, null));
		WnmrOut out = new WnmrOut();
		assertTrue(out.createHDF5File(file, "tester"));
		out.writeParameterSetInNmrFile(file, "/shim", shim, false);
		out.writeParameterSetInNmrFile(file, "/lock", lock, false);
		out.writeAttr(file, "/shim", "ishighresolution", highResolution);
		return file;
	}

	/** The event of a command run with file selected in the navigator. */
	private static ExecutionEvent selecting(File file) {
		// getLocation is the only method that returns a value, the file's absolute path.
		IResource resource = (IResource) proxy(IResource.class,
				(p, m, a) -> "getLocation".equals(m.getName()) ? org.eclipse.core.runtime.Path.fromOSString(file.getAbsolutePath()) : null);
		EvaluationContext evaluation = new EvaluationContext(null, new Object());
		// Stored under the name "selection", the variable that the workbench's current-selection
		// lookup reads.
		evaluation.addVariable("selection", new StructuredSelection(resource));
		return new ExecutionEvent(null, new HashMap<>(), null, evaluation);
	}

	private static String labelIn(Composite composite) {
		// Assumes the first child is the Label that Sub creates.
		return ((Label) composite.getChildren()[0]).getText();
	}

	/**
	 * Depth-first over nested composites; returns the first label whose text matches, or null.
	 */
	private static Label find(Composite parent, String text) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Label label && text.equals(label.getText())) {
				return label;
			}
			if (child instanceof Composite composite) {
				Label found = find(composite, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static Object proxy(Class<?> type, InvocationHandler handler) {
		// The test class loader defines the proxy class, so it must be able to see the requested
		// interface.
		return Proxy.newProxyInstance(MagnetCtrlJobsTest.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	private static URL pluginXml(Class<?> type) throws Exception {
		URL root = type.getProtectionDomain().getCodeSource().getLocation();
		// A jar code source needs the jar: URL form, while a directory resolves plugin.xml
		// relative to itself.
		return root.getPath().endsWith(".jar") ? new URL("jar:" + root + "!/plugin.xml") : new URL(root, "plugin.xml");
	}

	private static void add(IExtensionRegistry registry, URL file, String contributor, Object token) throws Exception {
		try (InputStream in = file.openStream()) {
			// Not persisted, named by its URL, with no translation bundle, and accepted because of
			// the registry's master token.
			registry.addContribution(in, ContributorFactorySimple.createContributor(contributor), false, file.toString(), null, token);
		}
	}
}
