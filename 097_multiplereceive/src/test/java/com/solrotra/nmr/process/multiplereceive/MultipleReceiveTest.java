/*
 * Joins the multiple-receive part to a running script engine and checks the receiver-switching
 * dialog it opens. start() builds a registry from three plugin.xml files and wires a proxy bundle
 * context whose registered services live in two static maps. It installs that context as the
 * common Activator's, then starts the script engine, fires preStartup and starts this part's
 * Activator, in that order. dataSet() writes a 1D data set to an HDF5 file in a temporary
 * directory, optionally with receiver routings, and makes it active. openWizard() and the dialog
 * test read the dialog's radio buttons through radios().
 */
package com.solrotra.nmr.process.multiplereceive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.common.interfaces.IScriptEngine;
import com.solrotra.nmr.common.interfaces.IUserPermissions;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.core.scriptengine.rhino.MyRhinoScriptEngineNew;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.multiplereceive.dialog.MultiRecvDialog;
import com.solrotra.nmr.process.multiplereceive.handlers.MultipleReceiveHandler;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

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
 * part's plugin.xml; 036's engine starts at preStartup, then the Activator loads 'Multiple Receive'.
 * Data: a 1D workspace acquired on f1 (nuc H1) and f2 (nuc1 C13), dimFn [12], with routings
 * receiver 1 -> f1, receiver 2 -> f2, current channel 1.
 */
class MultipleReceiveTest {

	/**
	 * Service objects keyed by interface name, filled by registerService on the proxy context.
	 */
	private static final Map<String, Object> services = new HashMap<>();
	/**
	 * One reference per registered name; getService maps a reference back to its service by
	 * identity.
	 */
	private static final Map<String, ServiceReference<?>> references = new HashMap<>();

	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		add(registry, pluginXml(BootStrapper.class), "org.eclipse.ease", token);
		add(registry, pluginXml(com.solrotra.nmr.core.scriptengine.Activator.class),
				com.solrotra.nmr.core.scriptengine.Activator.PLUGIN_ID, token);
		add(registry, MultipleReceiveTest.class.getResource("/plugin.xml"), Activator.PLUGIN_ID, token);
		RegistryFactory.setDefaultRegistryProvider(() -> registry);

		Bundle bundle = (Bundle) proxy(Bundle.class, (p, m, a) -> m.getName().equals("getSymbolicName") ? Activator.PLUGIN_ID : null);
		BundleContext context = (BundleContext) proxy(BundleContext.class, (p, m, a) -> switch (m.getName()) {
		case "registerService" -> {
			// Accepts either a Class or a String name. A second registration under the same name
			// replaces both the service and its reference.
			String name = a[0] instanceof Class ? ((Class<?>) a[0]).getName() : (String) a[0];
			services.put(name, a[1]);
			references.put(name, (ServiceReference<?>) proxy(ServiceReference.class, (p2, m2, a2) -> null));
			yield null;
		}
		case "getServiceReference" -> references.get(a[0] instanceof Class ? ((Class<?>) a[0]).getName() : a[0]);
		// Only String names match here, and a missing name gives null rather than an empty array.
		case "getServiceReferences" -> references.containsKey(a[0]) ? new ServiceReference<?>[] { references.get(a[0]) } : null;
		// Scans the references for the very object passed in and returns that name's service; an
		// unknown reference gives null.
		case "getService" -> references.entrySet().stream().filter(e -> e.getValue() == a[0])
				.map(e -> services.get(e.getKey())).findFirst().orElse(null);
		case "ungetService" -> true;
		case "getBundle" -> bundle;
		default -> null;
		});
		// The common Activator keeps its context in a static field; setting the field hands this
		// proxy context to code that reads services through it.
		java.lang.reflect.Field common = com.solrotra.nmr.common.Activator.class.getDeclaredField("context");
		common.setAccessible(true);
		common.set(null, context);
		// Every boolean permission check answers true, and every other method answers null.
		context.registerService(IUserPermissions.class.getName(),
				proxy(IUserPermissions.class, (p, m, a) -> m.getReturnType() == boolean.class ? true : null), null);

		if (System.getenv("DISPLAY") != null) {
			// Creates the display on this thread before the engine starts, which makes it the SWT
			// UI thread for the dialog tests; this is skipped when no X display exists.
			Display.getDefault();
		}
		// The engine's Activator registers the engine service that stop() later terminates.
		// preStartup must fire before this part's Activator starts.
		new com.solrotra.nmr.core.scriptengine.Activator().start(context);
		NmrListeners.getInstance().firePreStartup();
		new Activator().start(context);
	}

	/**
	 * Casts the service registered under IScriptEngine to the Rhino engine class and terminates it
	 * after all tests.
	 */
	@AfterAll
	static void stop() {
		((MyRhinoScriptEngineNew) services.get(IScriptEngine.class.getName())).terminate();
	}

	@AfterEach
	void deactivate() {
		// Clears the active data set so each test starts with none.
		NmrDataCenter.getInstance().setActiveNmrDataSet(null);
	}

	private static URL pluginXml(Class<?> inBundle) throws Exception {
		URL location = inBundle.getProtectionDomain().getCodeSource().getLocation();
		return location.getPath().endsWith(".jar") ? new URL("jar:" + location + "!/plugin.xml")
				: new URL(location, "plugin.xml");
	}

	private static void add(IExtensionRegistry registry, URL file, String contributor, Object token) throws Exception {
		try (InputStream in = file.openStream()) {
			registry.addContribution(in, ContributorFactorySimple.createContributor(contributor), false,
					file.toString(), null, token);
		}
	}

	private static Object proxy(Class<?> type, InvocationHandler handler) {
		return Proxy.newProxyInstance(MultipleReceiveTest.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	/** The data set on disk and in the data center, active; routings written when asked. */
	private static NmrDataID dataSet(String name, boolean routings) throws Exception {
		ParameterSet acqus = new ParameterSet("acquparas");
		acqus.addParameter(new ParameterInt("dimension", 1, null, null, null));
		acqus.addParameter(new ParameterString("nuc", "H1", null, null, null));
		acqus.addParameter(new ParameterString("nuc1", "C13", null, null, null));
		ParameterSet procs = new ParameterSet("procparas");
		procs.addParameter(new ParameterInt("procdim", 1, null, null, null));
		ParameterSet acqu = new ParameterSet("acqupara");
		acqu.addParameter(new ParameterString("pulseseq", "s2pul", null, null, null));
		WorkSpace ws = new WorkSpace("exp", acqu, acqus, new ParameterSet("procpara"), procs);
		List<Trace> traces = new ArrayList<>();
		traces.add(new Trace(new float[8], new float[8]));
		ws.addNmrData(new SpectrumData("spec", Dimension.DIM_1, traces));
		// The dimFn value 12 is stored as a status parameter for the single dimension.
		ws.setDimFns(new Vector<>(List.of(12)), com.solrotra.nmr.common.struct.CommonStruct.ParaStatus.STATUS);

		File file = dir.resolve(name + ".nmr").toFile();
		// Writes the workspace to an HDF5 .nmr file; routings, when requested, are added to that
		// same file.
		assertTrue(new WnmrOut().createHDF5File(file, ws, "tester", null, false));
		if (routings) {
			// LinkedHashMap keeps receiver 1 before receiver 2 in the written routings.
			Map<Integer, Integer> recvFn = new LinkedHashMap<>();
			recvFn.put(1, 1);
			recvFn.put(2, 2);
			assertTrue(new WnmrOut().writeRoutings(file, "/routings", 1, recvFn));
		}
		NmrDataID id = new NmrDataID(file.getPath(), "");
		// The file path becomes the data set's ID, which is registered and made active so the
		// handler sees it as the current data.
		NmrDataCenter.getInstance().addNmrDataSet(id, ws);
		NmrDataCenter.getInstance().setActiveNmrDataSet(id);
		return id;
	}

	/**
	 * Walks the widget tree depth-first, collecting radio buttons in child order; other buttons
	 * are skipped and composites are searched.
	 */
	private static List<Button> radios(Composite parent, List<Button> into) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Button && (c.getStyle() & SWT.RADIO) != 0) {
				into.add((Button) c);
			} else if (c instanceof Composite) {
				radios((Composite) c, into);
			}
		}
		return into;
	}

	/**
	 * Runs the handler's dialog step (what obschannel() queues once a workbench window is up) and
	 * reads the shell it opens before closing it. (With routings present this step fails today in
	 * 069's WnmrIn.getCurrChannelInNmrFile, which asks HDF5 whether "" exists.)
	 */
	private static List<String> openWizard() throws Exception {
		List<String> seen = new ArrayList<>();
		Display display = Display.getDefault();
		Runnable look = () -> {
			// The last shell in the display's list is taken as the one the handler just opened.
			// Its title and each radio label, marked " *" when selected, are recorded before the
			// shell is closed.
			Shell shell = display.getShells()[display.getShells().length - 1];
			seen.add(shell.getText());
			for (Button b : radios(shell, new ArrayList<>())) {
				seen.add(b.getText() + (b.getSelection() ? " *" : ""));
			}
			shell.close();
		};
		// Scheduled before the call because the dialog opens modally, and the call returns only
		// after look closes the shell.
		display.timerExec(500, look);
		// The step is private, so it is called through reflection.
		Method open = MultipleReceiveHandler.class.getDeclaredMethod("openMultipleRecvWizard");
		open.setAccessible(true);
		open.invoke(new MultipleReceiveHandler());
		// A negative delay cancels the timer if the handler returned without opening a shell, so
		// look cannot fire during a later test.
		display.timerExec(-1, look);
		return seen;
	}

	@Test
	void obschannelIsLoadedByBareModuleNameAndNeedsAWorkbenchWindow() throws Exception {
		// Checked before any display is needed: the module's obschannel function exists in the
		// engine as soon as start() has finished.
		assertEquals("function", String.valueOf(ScriptEngineUtil.executeSync("typeof obschannel")));
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		dataSet("js", true);
		Display display = Display.getDefault();
		int shells = display.getShells().length;

		ScriptEngineUtil.executeSync("obschannel()");
		// Dispatches events for 500 ms so that whatever obschannel() queued has run before the
		// shells are counted.
		long end = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				Thread.sleep(10);
			}
		}
		// Without a running workbench the queued step logs and opens nothing.
		assertEquals(shells, display.getShells().length);
	}

	@Test
	void fileWithoutRoutingsOnlyWarnsOfASingleReceiver() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		dataSet("single", false);
		// Without routings, only a "Warning" shell opens, and it has no radio buttons.
		assertEquals(List.of("Warning"), openWizard());
	}

	@Test
	void dialogShowsEachReceiversNucleusAndRecordsOnlyAClickOnAnother() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		NmrDataID id = dataSet("click", true);
		Map<String, String> recvFn = new LinkedHashMap<>();
		recvFn.put("1", "1");
		recvFn.put("2", "2");
		// Built directly, with receiver "1" current and routings 1 -> 1 and 2 -> 2 given as
		// strings.
		MultiRecvDialog dialog = new MultiRecvDialog((Shell) null, id, "1", recvFn);
		// Non-blocking, so open() returns and the test can inspect and click the shell.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			List<Button> buttons = radios(dialog.getShell(), new ArrayList<>());
			assertEquals("Switching Channel", dialog.getShell().getText());
			// Each label has a leading space and shows a receiver's channel with the nucleus from
			// acquparas: nuc for f1, nuc1 for f2.
			assertEquals(List.of(" f1 (H1)", " f2 (C13)"), buttons.stream().map(Button::getText).toList());
			assertTrue(buttons.get(0).getSelection());
			assertEquals("1", dialog.getOldRecv());
			// No new receiver is recorded until the selection changes.
			assertNull(dialog.getNewRecv());

			// Reproduces a click on the second radio button: the selection is flipped by hand,
			// then Selection is sent first to the button losing it and then to the one gaining it.
			buttons.get(0).setSelection(false);
			buttons.get(1).setSelection(true);
			buttons.get(0).notifyListeners(SWT.Selection, null);
			buttons.get(1).notifyListeners(SWT.Selection, null);

			// Only the event on the newly selected button records a change, giving receiver 2 and,
			// through routing 2 -> 2, new current channel 2.
			assertEquals("2", dialog.getNewRecv());
			assertEquals("2", dialog.getNewCurrChannel());
		} finally {
			dialog.close();
		}
	}
}
