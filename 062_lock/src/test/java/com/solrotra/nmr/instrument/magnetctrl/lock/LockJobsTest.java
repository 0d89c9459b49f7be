/*
 * Starts the magnet-control and lock Activators outside an OSGi runtime and checks what they
 * contribute. start builds a private extension registry from the plugin.xml files and the test
 * contributions and makes it the default. It writes a proxy BundleContext into the common and
 * consolecomm Activators, then starts magnetCtrl before activator, and stop undoes this in reverse
 * order. The tests share static state: calls lists every console method name and registered holds
 * every service the bundles register. The whole class is skipped when no X display is available.
 */
package com.solrotra.nmr.instrument.magnetctrl.lock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.common.interfaces.IAutoLockCommand;
import com.solrotra.nmr.common.interfaces.IUserManageInterf;
import com.solrotra.nmr.common.interfaces.IUserPermissions;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.instrument.magnetctrl.extension.SubMagnetCtrlViewHandler;
import com.solrotra.nmr.instrument.magnetctrl.lock.param.LockCalibrateManger;
import com.solrotra.nmr.instrument.magnetctrl.view.MagnetCtrlView;
import com.solrotra.nmr.sysparameter.manage.SysParameters;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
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
import org.eclipse.ease.modules.ModuleDefinition;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.TabItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * The part as the program joins it on a fresh user.dir: 060's and this part's Activators start with a
 * bundle context whose IExpCtrlInterf is a stand-in console recording each call. The extension
 * registry holds the EASE stand-in's, 060's and this part's plugin.xml.
 */
class LockJobsTest {

	/** Stands in for 063's shim tabs. */
	public static class Shim extends SubMagnetCtrlViewHandler {
		@Override
		public Composite getSubMagnetCtrlView(Composite composite, int style, ScrolledComposite node) {
			// An empty composite is enough for a Shim tab to exist next to the Lock tab.
			return new Composite(composite, style);
		}
	}

	/**
	 * Static, so all tests share one directory; start points user.dir at it.
	 */
	@TempDir
	static Path home;
	/**
	 * Restored in stop so later test classes see the real working directory again.
	 */
	private static String savedUserDir;
	private static Display display;
	/**
	 * Only method names are kept, in call order; autoLockModuleAndServiceComeUpWithTheBundle looks
	 * for controlLock here.
	 */
	private static final List<String> calls = new ArrayList<>();
	/**
	 * Filled by the proxy context's registerService, keyed by the String given as its first
	 * argument.
	 */
	private static final Map<String, Object> registered = new HashMap<>();
	private static final com.solrotra.nmr.instrument.magnetctrl.Activator magnetCtrl = new com.solrotra.nmr.instrument.magnetctrl.Activator();
	private static final Activator activator = new Activator();
	private static BundleContext context;

	@BeforeAll
	static void start() throws Exception {
		// A failed assumption skips every test in the class rather than failing it, because SWT
		// cannot create a Display without X.
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		display = Display.getDefault();
		savedUserDir = System.getProperty("user.dir");
		// Set before any Activator starts, so paths the bundles build from user.dir fall inside
		// home.
		System.setProperty("user.dir", home.toString());

		// The same token goes to createRegistry and to every addContribution; the registry accepts
		// contributions only with its key.
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		add(registry, pluginXml(BootStrapper.class), "org.eclipse.ease", token);
		add(registry, pluginXml(MagnetCtrlView.class), com.solrotra.nmr.instrument.magnetctrl.Activator.PLUGIN_ID, token);
		add(registry, pluginXml(Activator.class), Activator.PLUGIN_ID, token);
		add(registry, LockJobsTest.class.getResource("/test-contributions.xml"), "com.solrotra.nmr.test", token);
		// From here on, code that asks RegistryFactory for the registry gets this one, with all
		// four contributions.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);

		context = context();
		// Neither of these Activators is started here, so their static context fields are written
		// by reflection with the proxy context.
		for (Class<?> owner : new Class<?>[] { com.solrotra.nmr.common.Activator.class, com.solrotra.nmr.consolecomm.Activator.class }) {
			java.lang.reflect.Field field = owner.getDeclaredField("context");
			field.setAccessible(true);
			field.set(null, context);
		}
		// magnetCtrl starts first and setSysStatus(1) is set before activator starts; stop keeps
		// the reverse order.
		magnetCtrl.start(context);
		NmrGlobal.getInstance().setSysStatus(1);
		activator.start(context);
	}

	@AfterAll
	static void stop() throws Exception {
		// display stays null when the assumption skipped start, so nothing was started and nothing
		// is stopped.
		if (display != null) {
			activator.stop(context);
			magnetCtrl.stop(context);
			System.setProperty("user.dir", savedUserDir);
		}
	}

	@Test
	void lockTabComesFirstInTheMagnetCtrlView() {
		Shell shell = new Shell(display);
		MagnetCtrlView view = new MagnetCtrlView();
		view.createPartControl(shell);
		TabItem[] tabs = view.getMagnetCtrlTabFolder().getItems();
		// The Lock tab must come first, followed by Shim.
		assertEquals(List.of("Lock", "Shim"), Arrays.stream(tabs).map(TabItem::getText).toList());
		assertTrue(tabs[0].getControl() != null, "LockView built the tab");
		// left open: disposing the lock tab hides the lock display view through the workbench,
		// which this test does not run
	}

	@Test
	void autoLockModuleAndServiceComeUpWithTheBundle() throws Exception {
		// Looks the module up by its EASE path; the wrapped names are sorted so declaration order
		// does not matter.
		Object module = ModuleDefinition.getDefinition("/AutoLock/AutoLockCommand").createModuleInstance();
		List<String> names = new ArrayList<>();
		for (Method m : ModuleDefinition.getWrappedMethods(module.getClass())) {
			names.add(m.getName());
		}
		assertEquals(List.of("alock", "disposelockstatus", "stopalock"), names.stream().sorted().toList());
		assertTrue(registered.get(IAutoLockCommand.class.getName()) instanceof IAutoLockCommand);
		assertTrue(calls.contains("controlLock"), calls.toString());
	}

	@Test
	void z0SliderNudgedInPlaceKeepsTheStoredZ0() {
		// Stores 5 first, so the check shows that a selection event without movement leaves z0 as
		// stored.
		SysParameters.getInstance().setParameter("shim", "z0", 5);
		Shell shell = new Shell(display);
		MagnetCtrlView view = new MagnetCtrlView();
		view.createPartControl(shell);
		// The first Slider found depth-first in the Lock tab is taken as the z0 slider.
		Slider z0 = findAll((Composite) view.getMagnetCtrlTabFolder().getItem(0).getControl(), Slider.class).get(0);
		z0.notifyListeners(SWT.Selection, new Event());
		assertEquals(5, SysParameters.getInstance().getParameter("shim", "z0").getValue());
		// left open, as in lockTabComesFirstInTheMagnetCtrlView
	}

	@Test
	void switchingSolventKeepsOnlyTheNewSolventsParameters() {
		// The manager is a singleton shared with the other tests, so finally calls clearParams
		// even when an assertion fails.
		LockCalibrateManger manager = LockCalibrateManger.getInstance();
		try {
			// CDCl3 has P and LockPhase, D2O has only P; after the switch to D2O, LockPhase must
			// be gone.
			assertTrue(manager.initDigitalLockParam("<digitalLockParam><solvents>"
					+ "<solvent name=\"CDCl3\"><param name=\"P\" type=\"integer\" value=\"5\" max=\"10\" min=\"0\"/>"
					+ "<param name=\"LockPhase\" type=\"integer\" value=\"90\" max=\"359\" min=\"0\"/></solvent>"
					+ "<solvent name=\"D2O\"><param name=\"P\" type=\"integer\" value=\"3\" max=\"10\" min=\"0\"/></solvent>"
					+ "</solvents></digitalLockParam>"));
			manager.setCurrentSolvent("CDCl3");
			manager.setCurrentSolvent("D2O");
			assertEquals(List.of("P"), new ArrayList<>(manager.getCurrentSolventParam().keySet()));
		} finally {
			manager.clearParams();
		}
	}

	/**
	 * Depth-first walk below root, each parent before its children; root itself is not tested.
	 * Callers that take get(0) rely on this order.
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

	/**
	 * Builds a BundleContext from dynamic proxies: three services are served by class name, and
	 * any other boolean method answers true and the rest null.
	 */
	private static BundleContext context() {
		Object console = proxy(IExpCtrlInterf.class, (p, m, a) -> {
			calls.add(m.getName());
			// Every boolean console command reports success; void and object methods get null.
			return m.getReturnType() == boolean.class ? true : null;
		});
		// Every permission check passes in this class.
		Object permissions = proxy(IUserPermissions.class, (p, m, a) -> m.getReturnType() == boolean.class ? true : null);
		Object users = proxy(IUserManageInterf.class, (p, m, a) -> m.getReturnType() == boolean.class ? true : null);
		Map<String, Object> services = Map.of(IExpCtrlInterf.class.getName(), console, IUserPermissions.class.getName(),
				permissions, IUserManageInterf.class.getName(), users);
		return (BundleContext) proxy(BundleContext.class, (p, m, a) -> switch (m.getName()) {
			case "registerService" -> {
				registered.put((String) a[0], a[1]);
				// A registration whose methods all return null, so unregistering in stop does
				// nothing.
				yield proxy(ServiceRegistration.class, (r, rm, ra) -> null);
			}
			// The reference's handler returns a[0] for every method, toString included, so
			// getService below gets the class name back from ref.toString(). Names not in services
			// give a null reference.
			case "getServiceReference" -> services.containsKey(a[0]) ? proxy(ServiceReference.class, (r, rm, ra) -> a[0]) : null;
			case "getService" -> services.get(a[0].toString());
			default -> m.getReturnType() == boolean.class ? true : null;
		});
	}

	private static Object proxy(Class<?> type, InvocationHandler handler) {
		// A single-interface proxy defined in the test's class loader.
		return Proxy.newProxyInstance(LockJobsTest.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	/**
	 * plugin.xml sits beside the class's code source: inside the jar through a jar: URL when
	 * packaged, otherwise resolved against the classes directory, whose URL must end in a slash
	 * for the name to resolve inside it.
	 */
	private static URL pluginXml(Class<?> type) throws Exception {
		URL root = type.getProtectionDomain().getCodeSource().getLocation();
		return root.getPath().endsWith(".jar") ? new URL("jar:" + root + "!/plugin.xml") : new URL(root, "plugin.xml");
	}

	/**
	 * The stream is closed after the registry reads it; the contribution is not persisted, is
	 * named by its URL and has no translation bundle.
	 */
	private static void add(IExtensionRegistry registry, URL file, String contributor, Object token) throws Exception {
		try (InputStream in = file.openStream()) {
			registry.addContribution(in, ContributorFactorySimple.createContributor(contributor), false, file.toString(), null, token);
		}
	}
}
