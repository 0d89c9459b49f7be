/*
 * Drives the getprobegui command end to end on a real SWT display. It uses the same hand-built
 * service map, extension registry and activator start order as the core probe test. A display
 * timer polls for the dialog's shell while the script engine runs the command. A callback then
 * edits the dialog's Text fields and presses its buttons. The assertions check what the dialog
 * shows, which edits it refuses or restores, and what reaches the workspace and the probe file
 * after OK or Cancel. One test opens ProbeParamsDialog2 directly on a tree built by hand.
 */
package com.solrotra.nmr.core.probeparams.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterDouble;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.core.probehead.ProbeConstants;
import com.solrotra.nmr.core.probeparams.ui.dialog.ProbeParamsDialog2;
import com.solrotra.nmr.datacenter.othermodel.TreeNode;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.ease.modules.BootStrapper;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * getprobegui as the program runs it, on a fresh user.dir: 026, 027 and 031 (which copies the
 * default probeparam.xml) start, 109 serves the pulse sequence through 110, 036's js engine starts
 * at preStartup, then 033's Activator loads 'JsProbeCommand'. The dialog shows the probe
 * parameters of the workspace's nucleus; OK passes the edited values on to the workspace.
 */
class ProbeParamsDialogTest {

	/** One pulse on f1 whose length and power take the probe's pw90 and plvl90. */
	private static final String SEQUENCE = """
			<?xml version="1.0" encoding="UTF-8"?>
			<Sequence name="s2pul" dimension="1" dimfn="1">
			  <Slices>
			    <Slice><Pulse channel="f1" duration="pw" align="middle" power="plvl1" phase="ph1" offset="fq1"/></Slice>
			    <Slice><Acquire channel="f1" duration="at" align="left" phase="ph1" points="np"/></Slice>
			  </Slices>
			  <PhaseTables><PhaseTable id="ph1" value="[0,90,180,270]"/></PhaseTables>
			  <Params type="en">
			    <Param id="pw" type="real" value="10" unit="u" probeparam="pw90"/>
			    <Param id="plvl1" type="real" value="50" probeparam="plvl90"/>
			  </Params>
			</Sequence>
			""";

	@TempDir
	static Path home;
	private static String savedUserDir;
	private static final Map<String, Object> services = new LinkedHashMap<>();
	private static BundleContext context;
	/**
	 * Created on the test thread, which becomes the SWT UI thread; stop checks it for null to know
	 * whether setup ran.
	 */
	private static Display display;
	private static final com.solrotra.nmr.core.scriptengine.Activator engineBundle = new com.solrotra.nmr.core.scriptengine.Activator();
	private static final Activator activator = new Activator();
	private static int datasets;

	@BeforeAll
	static void start() throws Exception {
		// A failed assumption here skips every test in the class; display then stays null, and
		// stop returns at once.
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		display = Display.getDefault();
		savedUserDir = System.getProperty("user.dir");
		System.setProperty("user.dir", home.toString());
		// A proxy context like the core test's, one service per registered name, with lookups that
		// ignore filters.
		context = (BundleContext) Proxy.newProxyInstance(ProbeParamsDialogTest.class.getClassLoader(),
				new Class<?>[] { BundleContext.class }, (p, m, a) -> switch (m.getName()) {
				case "registerService" -> {
					services.put((String) a[0], a[1]);
					yield null;
				}
				// The returned reference's toString is the service name, and getService uses that
				// string to find the service again.
				case "getServiceReference" -> services.containsKey(a[0]) ? reference((String) a[0]) : null;
				case "getServiceReferences" -> services.containsKey(a[0]) ? new ServiceReference<?>[] { reference((String) a[0]) } : null;
				case "getService" -> services.get(a[0].toString());
				case "ungetService" -> true;
				default -> null;
				});
		Object token = new Object();
		// The token is the master token, and each addContribution must pass the same object.
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		add(registry, BootStrapper.class, "org.eclipse.ease", token);
		add(registry, com.solrotra.nmr.core.scriptengine.Activator.class, com.solrotra.nmr.core.scriptengine.Activator.PLUGIN_ID, token);
		add(registry, Activator.class, Activator.PLUGIN_ID, token);
		// Set before preStartup, when the engine collects the modules the registry declares.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		// The common bundle's static context is set by reflection, so lookups made through it
		// reach the proxy.
		Field common = com.solrotra.nmr.common.Activator.class.getDeclaredField("context");
		common.setAccessible(true);
		common.set(null, context);

		// Started in dependency order; the engine must run and preStartup must fire before this
		// bundle's activator loads its module.
		new com.solrotra.nmr.consolecomm.Activator().start(context);
		new com.solrotra.nmr.consolecfg.Activator().start(null);
		new com.solrotra.nmr.core.probehead.Activator().start(null);
		new com.solrotra.nmr.pulseqxml.Activator().start(context);
		com.solrotra.nmr.pulseseq.Activator.psContext = context;
		engineBundle.start(context);
		NmrListeners.getInstance().firePreStartup();
		activator.start(context);
	}

	@AfterAll
	static void stop() throws Exception {
		// Nothing was started when the display assumption failed, so there is nothing to stop.
		if (display == null) {
			return;
		}
		activator.stop(context);
		engineBundle.stop(context);
		((org.eclipse.ease.IScriptEngine) services.get(com.solrotra.nmr.common.interfaces.IScriptEngine.class.getName())).terminate();
		System.setProperty("user.dir", savedUserDir);
	}

	private static ServiceReference<?> reference(String name) {
		return (ServiceReference<?>) Proxy.newProxyInstance(ProbeParamsDialogTest.class.getClassLoader(),
				new Class<?>[] { ServiceReference.class }, (r, m, a) -> m.getName().equals("toString") ? name : null);
	}

	/** Adds the plugin.xml at the root of the jar or classes folder that holds type. */
	private static void add(IExtensionRegistry registry, Class<?> type, String contributor, Object token) throws Exception {
		URL root = type.getProtectionDomain().getCodeSource().getLocation();
		URL file = root.getPath().endsWith(".jar") ? new URL("jar:" + root + "!/plugin.xml") : new URL(root, "plugin.xml");
		try (InputStream in = file.openStream()) {
			registry.addContribution(in, ContributorFactorySimple.createContributor(contributor), false, file.toString(),
					null, token);
		}
	}

	/** The active workspace: SEQUENCE on H1 with pw 3 us and plvl1 0 dB. */
	private static WorkSpace activeWorkspace() throws Exception {
		// Each call builds a new workspace under a new data id and makes it active; earlier
		// workspaces stay in the data center but are no longer active.
		ParameterSet acqu = new ParameterSet("acqupara");
		acqu.addParameter(new ParameterString("nuc", "H1", null, null, null));
		acqu.addParameter(new ParameterDouble("pw", 3.0, new LinkedHashMap<>(), null, null));
		acqu.addParameter(new ParameterDouble("plvl1", 0.0, new LinkedHashMap<>(), null, null));
		WorkSpace ws = new WorkSpace("ws", acqu, new ParameterSet("acquparas"), new ParameterSet("procpara"),
				new ParameterSet("procparas"));
		ws.setPulseSequence(ParaStatus.ACTIVE, SEQUENCE);
		NmrDataID id = new NmrDataID("/data/sample" + ++datasets + ".nmr", "/1");
		NmrDataCenter.getInstance().addNmrDataSet(id, ws);
		NmrDataCenter.getInstance().setActiveNmrDataSet(id);
		return ws;
	}

	private static double value(WorkSpace ws, String name) {
		return ((Number) ws.getParameterSet("acqupara").getParameter(name).getValue()).doubleValue();
	}

	/**
	 * Runs getprobegui() and, once its dialog is open, action on the dialog's shell (which must
	 * close it); returns when the command's UI part has finished.
	 */
	private static void getprobegui(Consumer<Shell> action) {
		// Single-element arrays, because the anonymous Runnable can only capture effectively final
		// locals yet must report back.
		Throwable[] failure = { null };
		boolean[] done = { false };
		// The poll gives up 20 s from now; with no dialog by then, the assertion below fails and
		// the failure is recorded.
		long deadline = System.currentTimeMillis() + 20000;
		Runnable poll = new Runnable() {
			public void run() {
				Shell dialog = null;
				for (Shell s : display.getShells()) {
					// The last visible shell with this title wins.
					if ("getprobegui".equals(s.getText()) && s.isVisible()) {
						dialog = s;
					}
				}
				// Re-queues itself every 20 ms until the dialog appears or the deadline passes.
				if (dialog == null && System.currentTimeMillis() < deadline) {
					display.timerExec(20, this);
					return;
				}
				try {
					assertTrue(dialog != null, "no getprobegui dialog");
					action.accept(dialog);
				} catch (Throwable t) {
					// Any failure, including one from the callback, is kept and rethrown on the
					// test thread once the event loop has stopped.
					failure[0] = t;
				} finally {
					// Closed here as well, so a callback that fails before pressing a button still
					// ends the command.
					if (dialog != null && !dialog.isDisposed()) {
						dialog.close();
					}
					done[0] = true;
				}
			}
		};
		// The timer is queued before the command starts, so it can fire from the event loop that
		// runs while the dialog is open.
		display.timerExec(20, poll);
		ScriptEngineUtil.executeSync("getprobegui()");
		// Keeps dispatching events until the poll has run, in case executeSync returns first.
		while (!done[0]) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		if (failure[0] != null) {
			throw new AssertionError(failure[0]);
		}
	}

	/**
	 * Depth-first, each control before its children, in getChildren order; this is the order the
	 * tests index into.
	 */
	private static List<Control> all(Composite parent, Class<? extends Control> type, List<Control> found) {
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c)) {
				found.add(c);
			}
			if (c instanceof Composite) {
				all((Composite) c, type, found);
			}
		}
		return found;
	}

	/** The editable fields, in dialog order: for SEQUENCE on H1, pw90 then plvl90. */
	private static List<Control> texts(Shell dialog) {
		return all(dialog, Text.class, new ArrayList<>());
	}

	/** Types value into field and leaves it, as the user does. */
	private static void type(Control field, String value) {
		((Text) field).setText(value);
		// The focus does not really move, so the FocusOut the dialog reacts to when committing a
		// field is sent by hand.
		field.notifyListeners(SWT.FocusOut, new Event());
	}

	private static void press(Shell dialog, String label) {
		// Presses the first button with exactly this label by sending Selection, without a real
		// click.
		for (Control b : all(dialog, Button.class, new ArrayList<>())) {
			if (label.equals(((Button) b).getText())) {
				b.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	@Test
	void dialogShowsTheProbeParametersAndOkPassesTheEditsToTheWorkspace() throws Exception {
		WorkSpace ws = activeWorkspace();
		getprobegui(dialog -> {
			List<Control> groups = all(dialog, Group.class, new ArrayList<>());
			// The dialog groups fields by nucleus and shows the values with two decimals, as in
			// "10.00".
			assertEquals("H1", ((Group) groups.get(0)).getText());
			List<Control> texts = texts(dialog);
			assertEquals("10.00", ((Text) texts.get(0)).getText());
			assertEquals("50.00", ((Text) texts.get(1)).getText());
			type(texts.get(0), "12.5");
			type(texts.get(1), "48.5");
			press(dialog, IDialogConstants.OK_LABEL);
		});
		assertEquals(12.5, value(ws, "pw"));
		assertEquals(48.5, value(ws, "plvl1"));
	}

	@Test
	void negativeAndOutOfRangeValuesAreRefused() throws Exception {
		WorkSpace ws = activeWorkspace();
		getprobegui(dialog -> {
			List<Control> texts = texts(dialog);
			((Text) texts.get(0)).setText("-5");
			assertEquals("10.00", ((Text) texts.get(0)).getText());
			// the probe file allows 0..1000 us and 0..63 dB
			type(texts.get(0), "2000");
			assertEquals("10.00", ((Text) texts.get(0)).getText());
			// 63 sits on the upper bound and is accepted.
			type(texts.get(1), "63");
			press(dialog, IDialogConstants.OK_LABEL);
		});
		assertEquals(10.0, value(ws, "pw"));
		assertEquals(63.0, value(ws, "plvl1"));
	}

	@Test
	void clearedFieldIsRestored() throws Exception {
		WorkSpace ws = activeWorkspace();
		getprobegui(dialog -> {
			// An empty field reverts to its last value instead of being committed.
			type(texts(dialog).get(0), "");
			assertEquals("10.00", ((Text) texts(dialog).get(0)).getText());
			press(dialog, IDialogConstants.OK_LABEL);
		});
		assertEquals(10.0, value(ws, "pw"));
	}

	@Test
	void calculateByEnterKeepsTheValueOfTheFocusedField() throws Exception {
		WorkSpace ws = activeWorkspace();
		getprobegui(dialog -> {
			Text pw = (Text) texts(dialog).get(0);
			// A real focus is needed here, and the loop dispatches events for up to 5 s until pw
			// holds it.
			dialog.forceActive();
			pw.forceFocus();
			for (long end = System.currentTimeMillis() + 5000; display.getFocusControl() != pw && System.currentTimeMillis() < end;) {
				display.readAndDispatch();
			}
			assertEquals(pw, display.getFocusControl());
			// No FocusOut is sent. Calculate has to take the uncommitted text of the focused field
			// rather than revert it.
			pw.setText("12.5");
			press(dialog, "Calculate");
			assertEquals("12.5", pw.getText());
			press(dialog, IDialogConstants.OK_LABEL);
		});
		assertEquals(12.5, value(ws, "pw"));
	}

	@Test
	void otherEntryIsShownWithItsFields() {
		TreeNode probehead = new TreeNode("probehead");
		// Inner constructors run first: nucleus is added under probehead, then H1, other and
		// mlev17, each as the last child of the node before.
		TreeNode shape = new TreeNode("mlev17", new TreeNode("other", new TreeNode("H1", new TreeNode("nucleus", probehead))));
		for (String[] p : new String[][] { { "pw", "80" }, { "plvl", "33" }, { "excitwidth", "1000" } }) {
			TreeNode param = new TreeNode("param", shape);
			param.setAttribute("name", p[0]);
			param.setAttribute("value", p[1]);
			param.setAttribute("min", "-63");
			param.setAttribute("max", "2500000");
		}
		ProbeParamsDialog2 dialog = new ProbeParamsDialog2(null, probehead);
		// With blocking off, open returns at once, so the test can read the shell and must close
		// it itself.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			List<Control> texts = texts(dialog.getShell());
			assertEquals(3, texts.size());
			// The values appear as stored, "80" rather than "80.00", and the three fields keep the
			// order of the params.
			assertEquals("80", ((Text) texts.get(0)).getText());
			assertEquals("1000", ((Text) texts.get(2)).getText());
		} finally {
			dialog.close();
		}
	}

	@Test
	void cancelLeavesWorkspaceAndProbeFileUnchanged() throws Exception {
		WorkSpace ws = activeWorkspace();
		Path probeFile = home.resolve("system/instruments/Quantum-I-Plus/probes/probeinfo/" + ProbeConstants.Probe_Param_File);
		// The whole file text is kept, so any rewrite of the file on Cancel, even with the same
		// values, would fail the comparison.
		String before = Files.readString(probeFile);
		getprobegui(dialog -> {
			// The field is edited and committed, so Cancel has a change to throw away.
			type(texts(dialog).get(0), "12.5");
			press(dialog, IDialogConstants.CANCEL_LABEL);
		});
		assertEquals(3.0, value(ws, "pw"));
		assertEquals(0.0, value(ws, "plvl1"));
		assertEquals(before, Files.readString(probeFile));
	}
}
