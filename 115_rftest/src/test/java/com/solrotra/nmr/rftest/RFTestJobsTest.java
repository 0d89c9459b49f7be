/*
 * Drives the RF test bundle without a running workbench. A Workbench object is built once by
 * reflection, and its active page is a proxy that records every call in pageCalls and serves views
 * from openViews. Before each test, the console, probe-head and RF test manager singletons are
 * reset, user.dir points at a new temporary folder, and the Activator starts with a context whose
 * console records calls and keeps HTTP data listeners by id. Widgets are found in the test shell
 * by label or by tree position. Warning dialogs are answered from queued UI tasks, and pump runs
 * pending UI work before a check.
 */
package com.solrotra.nmr.rftest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.params.RFTestExpParam;
import com.solrotra.nmr.consolecomm.params.RFTestParam;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.probehead.ProbeHeadManager;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;
import com.solrotra.nmr.rftest.language.Messages;
import com.solrotra.nmr.rftest.manager.RFTestManager;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.workbench.IPresentationEngine;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.part.ViewPart;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

/**
 * The RF test bundle as the program joins it: the Activator starts with a context whose
 * IExpCtrlInterf is a stand-in console recording the calls and keeping the listeners; the menu
 * entry of plugin.xml runs its handler on a workbench page stand-in that records what is shown;
 * the view is built in a shell from the class plugin.xml registers under the id shown.
 */
class RFTestJobsTest {

	/**
	 * This is an instance field, so each test gets its own empty data folder.
	 */
	@TempDir
	Path home;
	private static Display display;
	private static Document pluginXml;
	/**
	 * These are static because the page proxy built once in workbench() writes to them; start()
	 * clears them before each test.
	 */
	private static final List<Object[]> pageCalls = new ArrayList<>();
	private static final Map<String, Object> openViews = new HashMap<>();
	/**
	 * JUnit makes a new instance per test, so these start empty every time.
	 */
	private final List<Object[]> calls = new ArrayList<>();
	/**
	 * Listeners are keyed by the id passed to addHttpDataListener.
	 */
	private final Map<Integer, IHttpDataListener> listeners = new HashMap<>();
	private final List<String> dialogs = new ArrayList<>();
	private final Activator activator = new Activator();
	private Shell shell;

	@BeforeAll
	static void workbench() throws Exception {
		// In @BeforeAll, a failed assumption skips the whole class.
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		display = Display.getDefault();
		try (InputStream in = RFTestJobsTest.class.getResourceAsStream("/plugin.xml")) {
			pluginXml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		// The running workbench as far as the part asks: the active window's page.
		IWorkbenchPage page = (IWorkbenchPage) proxy(IWorkbenchPage.class, (p, m, a) -> {
			// Each entry holds the method name, the first argument and the second argument, with
			// null for any that are missing. For showView the first is the view id; for openEditor
			// they are the input and the editor id.
			pageCalls.add(new Object[] { m.getName(), a == null ? null : a[0], a == null || a.length < 2 ? null : a[1] });
			return switch (m.getName()) {
			case "findView" -> openViews.get(a[0]);
			// values().remove drops the mapping of the hidden view, so a closed view disappears
			// from openViews.
			case "hideView" -> openViews.values().remove(a[0]);
			default -> null;
			};
		});
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		// allocateInstance creates the Workbench without running any constructor. Only the fields
		// set below are filled, enough for the part to reach its active page.
		Workbench workbench = (Workbench) ((sun.misc.Unsafe) unsafeField.get(null)).allocateInstance(Workbench.class);
		// The context returns this engine only when its first argument is
		// IPresentationEngine.class, and null for everything else.
		Object engine = proxy(IPresentationEngine.class, (p, m, a) -> null);
		set(Workbench.class, workbench, "e4Context",
				proxy(IEclipseContext.class, (p, m, a) -> a != null && a[0] == IPresentationEngine.class ? engine : null));
		set(Workbench.class, workbench, "windowWhileInit",
				proxy(IWorkbenchWindow.class, (p, m, a) -> m.getName().equals("getActivePage") ? page : null));
		set(Workbench.class, workbench, "initializationDone", true);
		set(Workbench.class, null, "instance", workbench);
	}

	/** A fresh program start on a Quantum II console, idle, with the default probe head. */
	@BeforeEach
	void start() throws Exception {
		// This must be set before the singletons are rebuilt, since the data file is then expected
		// under this folder, as in system/instruments/Quantum-II/data/auto.
		System.setProperty("user.dir", home.toString());
		set(CompManager.class, null, "instance", null);
		set(ProbeHeadManager.class, null, "instance", null);
		// It starts after its instance is cleared, so the probe head is loaded afresh under the
		// new user.dir; no bundle context is passed.
		new com.solrotra.nmr.core.probehead.Activator().start(null);
		set(RFTestManager.class, null, "instance", null);
		NMRGlobal.getInstance().setConsoleVersion("Quantum-II");
		// Status 1 lets Start run; the range test shows status 2 stops it without any console
		// call.
		NmrGlobal.getInstance().setSysStatus(1);
		pageCalls.clear();
		openViews.clear();
		// Listeners exist after start alone: the save-conflict test uses them without opening any
		// view.
		activator.start(context());
		shell = new Shell(display);
	}

	@AfterEach
	void stop() {
		// Disposing the shell also disposes the view's controls built inside it.
		shell.dispose();
	}

	@Test
	void menuEntryOpensViewThatStartsTestOpensResultAndSavesOnConsoleRequest() throws Exception {
		// evaluate returns the text of the first match, here the command id of the entry in the
		// acquisition menu.
		String command = xpath("//menuContribution[@locationURI='menu:NMR_MENU_ACQU?after=additions']/command/@commandId");
		// The handler class is looked up by that command id and created with its no-argument
		// constructor, as plugin.xml declares it.
		AbstractHandler handler = (AbstractHandler) Class.forName(xpath("//handler[@commandId='" + command + "']/@class"))
				.getDeclaredConstructor().newInstance();
		handler.execute(new ExecutionEvent());
		// The handler's first page call must be showView, and its first argument is the view id.
		String viewId = (String) pageCalls.get(0)[1];
		assertEquals("showView", pageCalls.get(0)[0]);
		ViewPart view = openView(xpath("//view[@id='" + viewId + "']/@class"), viewId);

		// the first channel of the probe head (HB, [360,620] MHz) is chosen and fills the range
		assertEquals("HB", find(Combo.class, 0).getText());
		// Index 3 counts Labels depth-first through the shell, so it depends on the view's layout
		// order.
		assertEquals("[360~620]", find(Label.class, 3).getText());
		press(Messages.BUTTON_START);
		assertEquals(1, calls.size());
		assertEquals("startRFTest", calls.get(0)[0]);
		RFTestExpParam exp = (RFTestExpParam) calls.get(0)[1];
		RFTestParam test = exp.getRFParam(0);
		// None of the fields were edited, so these are the values the view fills in itself for the
		// HB channel.
		assertEquals(List.of(1, 360.0, 620.0, 55.0, 80.0, 4096, 0),
				List.of(test.probeChannel, test.startFreq, test.endFreq, test.power, test.gain, test.points, test.type));
		File data = home.resolve("system/instruments/Quantum-II/data/auto/rftest.nmr").toFile();
		assertEquals(data.getPath(), exp.nmrFilePath);
		// The start itself put the data file in place under the temporary home.
		assertTrue(data.exists());

		// Open loads the data file and opens it in the NMR editor
		pageCalls.clear();
		press(Messages.BUTTON_OPEN);
		// The last call is taken because loading may make other page calls before openEditor.
		Object[] open = pageCalls.get(pageCalls.size() - 1);
		assertEquals("openEditor", open[0]);
		// The third element is the second argument of openEditor, the editor id.
		assertEquals("com.solrotra.nmr.process.workspace.nmreditor", open[2]);
		DiagEditorInput input = (DiagEditorInput) open[1];
		assertEquals(data.getPath(), input.getNmrDataId().filePath);
		assertInstanceOf(WorkSpace.class, NmrDataCenter.getInstance().getNmrDataSet(input.getNmrDataId()));

		// the console asks the view to save (result code 3): the form goes to the console
		listeners.get(354).handleHttpData(354, "", "3");
		// The save appears only after pumping, so the listener hands its work to the UI thread.
		pump();
		// The channel number, the two range texts and the preamp name are sent after the earlier
		// startRFTest call.
		assertEquals(List.of("saveRFTestData", 1, "360", "620", "Console-Preamp"), List.of(calls.get(1)));

		press(Messages.BUTTON_EXIT);
		// Exit hides the view through the page, which removes it from openViews.
		assertFalse(openViews.containsValue(view));
	}

	@Test
	void saveConflictDeletesTheFileOnlyWhenConfirmed() {
		// The last path segment names the channel and range, and the confirmation message must
		// contain it.
		String file = "/data/rftest/HB_360_620";
		// The answer is queued before the event, so it runs once the confirmation's own event loop
		// dispatches.
		answer(IDialogConstants.OK_LABEL);
		listeners.get(354).handleHttpData(354, file, "2");
		pump();
		assertTrue(dialogs.get(0).contains("HB_360_620"), dialogs.toString());
		assertEquals(List.of("deleteRFTestDataFile", file), List.of(calls.get(0)));

		answer(IDialogConstants.CANCEL_LABEL);
		// Cancel makes no console call, and codes 0 and 1 make none either, so only the delete
		// from the first round is counted.
		listeners.get(354).handleHttpData(354, file, "2");
		pump();
		// success and failure codes are only logged
		listeners.get(354).handleHttpData(354, file, "0");
		listeners.get(354).handleHttpData(354, file, "1");
		assertEquals(1, calls.size());
	}

	@Test
	void startIsRefusedOutsideRangesIdleOrQuantumII() throws Exception {
		openView("com.solrotra.nmr.rftest.view.RFTestView", "com.solrotra.nmr.rftest.views.rftest");
		// Texts are counted in tree order: start, end, then power.
		Text start = find(Text.class, 0), end = find(Text.class, 1), power = find(Text.class, 2);
		// 94.6 is refused with a warning that begins with the power label.
		power.setText("94.6");
		answer(IDialogConstants.OK_LABEL);
		press(Messages.BUTTON_START);
		assertTrue(dialogs.get(0).startsWith(Messages.LABEL_POWER), dialogs.toString());

		power.setText("-32");
		start.setText("500");
		// A start of 500 above an end of 400 gives the frequency-order warning.
		end.setText("400");
		answer(IDialogConstants.OK_LABEL);
		press(Messages.BUTTON_START);
		assertEquals(Messages.MESS_FREQLESSTHAN, dialogs.get(1));

		end.setText("500");
		NmrGlobal.getInstance().setSysStatus(2);
		press(Messages.BUTTON_START);
		// With status 2, Start makes no console call; once status is back to 1, the same press
		// starts the test.
		assertTrue(calls.isEmpty());
		NmrGlobal.getInstance().setSysStatus(1);
		press(Messages.BUTTON_START);
		assertEquals(1, calls.size());

		// the menu entry only warns on other consoles
		NMRGlobal.getInstance().setConsoleVersion("Quantum-I-Plus");
		pageCalls.clear();
		answer(IDialogConstants.OK_LABEL);
		// The handler is called directly; an empty pageCalls shows it did not show the view.
		new com.solrotra.nmr.rftest.handlers.OpenRFTestViewHandler().execute(new ExecutionEvent());
		assertEquals(Messages.MESS_ONLYQ2SUPPORT, dialogs.get(2));
		assertTrue(pageCalls.isEmpty());
	}

	@Test
	void aClearedFrequencyIsRefusedWithAWarning() throws Exception {
		openView("com.solrotra.nmr.rftest.view.RFTestView", "com.solrotra.nmr.rftest.views.rftest");
		// An empty start frequency brings a warning that begins with the start-frequency label,
		// and nothing is sent.
		find(Text.class, 0).setText("");
		answer(IDialogConstants.OK_LABEL);
		press(Messages.BUTTON_START);
		assertTrue(dialogs.get(0).startsWith(Messages.LABEL_START_FREQ), dialogs.toString());
		assertTrue(calls.isEmpty());
	}

	@Test
	void oversizedDataFileIsReplacedBeforeTheTest() throws Exception {
		Path data = home.resolve("system/instruments/Quantum-II/data/auto/rftest.nmr");
		// This is the size of the file the Activator start put in place.
		long shipped = Files.size(data);
		Files.write(data, new byte[5000 * 1024]);
		assertTrue(RFTestManager.getInstance().startRFTest(new RFTestExpParam(), 0));
		// A file of exactly 5000 KiB is kept, while one of 5001 KiB is replaced by the shipped
		// file, so the limit lies between the two.
		assertEquals(5000 * 1024, Files.size(data));

		Files.write(data, new byte[5001 * 1024]);
		assertTrue(RFTestManager.getInstance().startRFTest(new RFTestExpParam(), 0));
		assertEquals(shipped, Files.size(data));
	}

	// ---- helpers ----

	private ViewPart openView(String cls, String id) throws Exception {
		// The view class named in plugin.xml is created and given a site whose only answer is the
		// test shell for getShell. It is put in openViews so findView and hideView see it.
		ViewPart view = (ViewPart) Class.forName(cls).getDeclaredConstructor().newInstance();
		view.init((IViewSite) proxy(IViewSite.class, (p, m, a) -> m.getName().equals("getShell") ? shell : null));
		view.createPartControl(shell);
		openViews.put(id, view);
		return view;
	}

	private static String xpath(String expression) throws Exception {
		// evaluate returns an empty string when nothing matches, and the assertion turns that into
		// a failure naming the expression.
		String value = XPathFactory.newInstance().newXPath().evaluate(expression, pluginXml);
		assertFalse(value.isEmpty(), expression);
		return value;
	}

	/** Notes the message of the next dialog and closes it with the button labelled label. */
	private void answer(String label) {
		// This allows up to 100 retries for the dialog to appear.
		answer(label, 100);
	}

	private void answer(String label, int tries) {
		// Each attempt runs on the UI thread at the next dispatch. If no warning shell is open
		// yet, it queues itself again, so it can answer a dialog opened later in a nested event
		// loop.
		display.asyncExec(() -> {
			for (Shell dialog : display.getShells()) {
				// A warning dialog is recognised by its title, and the test's own shell is
				// skipped.
				if (dialog != shell && !dialog.isDisposed() && Messages.TITLE_WARING.equals(dialog.getText())) {
					// The message is the text of every Label in the dialog, joined in tree order.
					dialogs.add(String.join("", findAll(dialog, Label.class).stream().map(Label::getText).toList()));
					for (Button button : findAll(dialog, Button.class)) {
						if (label.equals(button.getText())) {
							button.notifyListeners(SWT.Selection, new Event());
						}
					}
					// Only the first warning dialog found is answered, one per call.
					return;
				}
			}
			if (tries > 0) {
				answer(label, tries - 1);
			}
		});
	}

	private void press(String label) {
		// The first button in tree order with that exact text is clicked; finding none fails the
		// test.
		for (Button button : findAll(shell, Button.class)) {
			if (label.equals(button.getText())) {
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	private <T extends Control> T find(Class<T> type, int index) {
		return find(shell, type, index);
	}

	private static <T extends Control> T find(Composite root, Class<T> type, int index) {
		return findAll(root, type).get(index);
	}

	/**
	 * The search is depth-first and pre-order: each control comes before its own children, which
	 * the find indexes rely on.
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
		// readAndDispatch returns false once no event is waiting, which ends the loop.
		while (display.readAndDispatch()) {
			// run the pending UI work
		}
	}

	private org.osgi.framework.BundleContext context() {
		// Every method except addHttpDataListener is recorded as its name followed by its
		// arguments. All of them return true, so the console's boolean calls succeed.
		IExpCtrlInterf console = (IExpCtrlInterf) proxy(IExpCtrlInterf.class, (p, m, a) -> {
			if (m.getName().equals("addHttpDataListener")) {
				listeners.put((Integer) a[0], (IHttpDataListener) a[1]);
			} else {
				Object[] args = a == null ? new Object[0] : a;
				Object[] call = new Object[args.length + 1];
				call[0] = m.getName();
				System.arraycopy(args, 0, call, 1, args.length);
				calls.add(call);
			}
			return true;
		});
		return (org.osgi.framework.BundleContext) proxy(org.osgi.framework.BundleContext.class, (p, m, a) -> switch (m.getName()) {
		// A reference exists only for IExpCtrlInterf, matched by class name; any other service
		// name gets null.
		case "getServiceReference" -> IExpCtrlInterf.class.getName().equals(a[0])
				? proxy(org.osgi.framework.ServiceReference.class, (r, rm, ra) -> null) : null;
		case "getService" -> console;
		case "ungetService" -> true;
		// Boolean methods answer false and the rest null, so a primitive boolean result is never
		// unboxed from null.
		default -> m.getReturnType() == boolean.class ? false : null;
		});
	}

	private static Object proxy(Class<?> type, InvocationHandler handler) {
		return Proxy.newProxyInstance(RFTestJobsTest.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	/**
	 * The declaring class is given explicitly because the target is null for a static field.
	 */
	private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}
}
