/*
 * Drives the spin bundle end to end against proxied OSGi services. Before each test, a fresh
 * BundleContext proxy is put into the common and consolecomm Activators, the SpinManager singleton
 * is cleared, and the spin Activator is started. Tests find the menu handler, the status control
 * and their classes through XPath on plugin.xml. They answer modal dialogs with runnables queued
 * before the dialog opens, feed console data through the listeners captured per data type, and
 * call the services the Activator registered. The consoleConnected and consoleAccepts flags let a
 * test cut the console lookup or make control calls fail.
 */
package com.solrotra.nmr.instrument.spin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.common.exception.jy.ErrorException;
import com.solrotra.nmr.common.interfaces.ISpinCommand;
import com.solrotra.nmr.common.interfaces.IUserPermissions;
import com.solrotra.nmr.common.interfaces.configssync.IConfigsSync;
import com.solrotra.nmr.common.param.SyncFileInfo;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.instrument.spin.dialog.TargetSpinRateDialog;
import com.solrotra.nmr.instrument.spin.exp.SpinManager;
import com.solrotra.nmr.instrument.spin.language.Messages;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.dialogs.IDialogConstants;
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
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.w3c.dom.Document;

/**
 * The spin bundle as the program joins it: the Activator gets a context whose IExpCtrlInterf is a
 * stand-in console that records the calls and hands back the listeners registered per data type;
 * plugin.xml names the handler, the status item and the menu entries.
 */
class SpinJobsTest {

	/**
	 * Each test's temporary directory also serves as its user.dir.
	 */
	@TempDir
	Path home;
	/**
	 * This display is created once and shared by every test on the same thread.
	 */
	private static Display display;
	private static String savedUserDir;
	/**
	 * plugin.xml is parsed once from the classpath root and read by every xpath call.
	 */
	private static Document pluginXml;
	/**
	 * One Activator instance is started again before each test, each time with a new context.
	 */
	private static final Activator activator = new Activator();
	/**
	 * Each entry is the method name followed by the call's arguments.
	 */
	private final List<Object[]> calls = new ArrayList<>();
	/**
	 * Listeners are keyed by data type, and a later registration for the same type replaces the
	 * earlier one.
	 */
	private final Map<Integer, IHttpDataListener> listeners = new HashMap<>();
	/**
	 * Each registered service is stored under its class name as {service, properties}.
	 */
	private final Map<String, Object[]> registered = new HashMap<>();
	/**
	 * When false, the context returns no reference for the console, so no control call reaches it.
	 */
	private boolean consoleConnected = true;
	/**
	 * This is the value each recorded control call returns.
	 */
	private boolean consoleAccepts = true;
	private BundleContext context;

	@BeforeAll
	static void display() throws Exception {
		// A failed assumption here skips the whole class.
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		display = Display.getDefault();
		savedUserDir = System.getProperty("user.dir");
		try (InputStream in = SpinJobsTest.class.getResourceAsStream("/plugin.xml")) {
			pluginXml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
	}

	@AfterAll
	static void restore() throws Exception {
		// savedUserDir is captured only after the assumption passes, so the restore runs only when
		// display was set.
		if (display != null) {
			System.setProperty("user.dir", savedUserDir);
		}
	}

	/** A fresh program start: own user.dir, idle system, permitted user, new SpinManager. */
	@BeforeEach
	void start() throws Exception {
		// The fields below are static, so each one is reset before every test.
		System.setProperty("user.dir", home.toString());
		context = context();
		Field common = com.solrotra.nmr.common.Activator.class.getDeclaredField("context");
		common.setAccessible(true);
		common.set(null, context);
		Field console = com.solrotra.nmr.consolecomm.Activator.class.getDeclaredField("context");
		console.setAccessible(true);
		console.set(null, context);
		Field manager = SpinManager.class.getDeclaredField("manager");
		manager.setAccessible(true);
		// Clearing the static manager field makes the next getInstance build a new SpinManager
		// instead of reusing one from an earlier test.
		manager.set(null, null);
		NmrGlobal.getInstance().setSysStatus(1);
		// start runs last, after the context and the cleared manager are in place.
		activator.start(context);
	}

	@Test
	void menuCommandStartsSpinAtChosenRate() throws Exception {
		AbstractHandler handler = handlerInAcquMenu();
		// The dialog action is queued before execute, because execute opens a modal dialog whose
		// event loop is what runs the queued runnable.
		whenOpen(Messages.SpinDialog_title_spinControl, shell -> {
			find(shell, Spinner.class).setSelection(30);
			press(shell, Messages.SpinDialog_button_start);
		});
		handler.execute(new ExecutionEvent());

		// The Spinner value 30 must reach the console as controlSpinRate(true, 30).
		assertSentOnly(true, 30);
		assertTrue(SpinManager.getInstance().isSpin());
		assertEquals(30.0, SpinManager.getInstance().getTargetSpinRate());
	}

	@Test
	void stopSendsOnlyStopAndRateAboveUnitMaximumIsHeldAtIt() throws Exception {
		AbstractHandler handler = handlerInAcquMenu();
		whenOpen(Messages.SpinDialog_title_spinControl, shell -> {
			// the spin control unit of the shipped console config allows 0..50 Hz
			find(shell, Spinner.class).setSelection(150);
			press(shell, Messages.SpinDialog_button_start);
		});
		handler.execute(new ExecutionEvent());
		// The entered 150 must arrive as 50.
		assertSentOnly(true, 50);

		// Calls are cleared so that the stop check counts only the stop press.
		calls.clear();
		whenOpen(Messages.SpinDialog_title_spinControl, shell -> press(shell, Messages.SpinDialog_button_stop));
		handler.execute(new ExecutionEvent());
		assertSentOnly(false, 0);
		assertFalse(SpinManager.getInstance().isSpin());
		assertEquals(0.0, SpinManager.getInstance().getTargetSpinRate());
	}

	@Test
	void consoleMissingOrRefusingLeavesSpinOff() {
		consoleAccepts = false;
		assertFalse(SpinManager.getInstance().startSpin((short) 20));
		// The call was sent and refused, so it is recorded once while spin stays off.
		assertEquals(1, calls.size());

		consoleConnected = false;
		assertFalse(SpinManager.getInstance().startSpin((short) 20));
		// With no console reference nothing reaches the console, so the count stays at 1.
		assertEquals(1, calls.size());
		assertFalse(SpinManager.getInstance().isSpin());
		assertEquals(0.0, SpinManager.getInstance().getTargetSpinRate());

		// outside idle status nothing is sent either
		consoleConnected = true;
		consoleAccepts = true;
		NmrGlobal.getInstance().setSysStatus(2);
		assertFalse(SpinManager.getInstance().startSpin((short) 20));
		assertEquals(1, calls.size());
	}

	@Test
	void statusItemShowsConsoleRateAndWarnings() throws Exception {
		// The rate control is the first control of the status-bar toolbar whose id starts with
		// toolbar.instrument; it is built through its no-argument constructor.
		String cls = xpath("//menuContribution[@locationURI='toolbar:org.eclipse.ui.trim.status']"
				+ "/toolbar[starts-with(@id,'toolbar.instrument')]/control[1]/@class");
		Shell shell = new Shell(display);
		try {
			Composite parent = new Composite(shell, SWT.NONE);
			((WorkbenchWindowControlContribution) Class.forName(cls).getDeclaredConstructor().newInstance())
					.fill(parent);
			// Index 1 is the second Label in depth-first order, the rate text; index 0 is the
			// icon.
			Label rate = find(parent, Label.class, 1);
			assertTrue(rate.getText().contains("-.-"), rate.getText());

			// A type 9 reading of 1234 is expected to show as 12.3 Hz.
			listeners.get(9).handleHttpData(9, 1234, null);
			// The type 116 values "3" and "true" are expected to set the low air pressure warning
			// as the icon tooltip.
			listeners.get(116).handleHttpData(116, "3", "true");
			// The label updates are run by the display queue, so it is drained before the texts
			// are checked.
			pump();
			assertTrue(rate.getText().startsWith(Messages.SpinStatus_spin + ": 12.3 [Hz]"), rate.getText());
			assertEquals(12.3, SpinManager.getInstance().getSpinRate());
			Label icon = find(parent, Label.class, 0);
			assertEquals(Messages.SpinWarning_AirPressureIsTooLow + "\n", icon.getToolTipText());

			// The values "0" and "false" must clear the tooltip to null.
			listeners.get(116).handleHttpData(116, "0", "false");
			pump();
			assertNull(icon.getToolTipText());
		} finally {
			shell.dispose();
		}
	}

	@Test
	void spinCommandServiceWaitsForStableRate() throws Exception {
		ISpinCommand command = (ISpinCommand) registered.get(ISpinCommand.class.getName())[0];
		// The manager's stable time is set to 3 before the command is called.
		SpinManager.getInstance().setSpinStableTime(3);
		boolean[] result = new boolean[1];
		// spin blocks while it waits for a stable rate, so it runs on its own thread while this
		// thread feeds readings and pumps the display.
		Thread script = new Thread(() -> {
			try {
				result[0] = command.spin((short) 20, 5);
			} catch (Exception e) {
				result[0] = false;
			}
		});
		script.start();
		// The feed stops after five seconds even if the command never returns, and join waits one
		// more second.
		long end = System.currentTimeMillis() + 5000;
		while (script.isAlive() && System.currentTimeMillis() < end) {
			// The same reading is sent every 20 ms, so the rate stays steady through the stable
			// time.
			listeners.get(9).handleHttpData(9, 2000, null);
			pump();
			Thread.sleep(20);
		}
		script.join(1000);
		assertTrue(result[0]);
		assertSentOnly(true, 20);

		consoleAccepts = false;
		// When the console refuses, spin throws ErrorException instead of returning false.
		assertThrows(ErrorException.class, () -> command.spin((short) 20, 1));
	}

	@Test
	void controlspinInterruptedWhileWaitingIsNotStable() throws Exception {
		ISpinCommand command = (ISpinCommand) registered.get(ISpinCommand.class.getName())[0];
		// The defaults are the opposite of the expected outcomes, so the assertions fail if the
		// thread never writes them.
		boolean[] result = { true, false };
		Thread script = new Thread(() -> {
			result[0] = command.controlspin((short) 20, true);
			// The flag is read after controlspin returns, so it is true only if the command leaves
			// the thread's interrupted status set.
			result[1] = Thread.currentThread().isInterrupted();
		});
		script.start();
		Thread.sleep(300); // no rate arrives, so it is still waiting
		script.interrupt();
		script.join(5000);
		assertFalse(result[0]);
		assertTrue(result[1]);
		assertFalse(SpinManager.getInstance().isWaitingSpinStable());
	}

	@Test
	void settingsSyncCopiesAndReloadsSpinParams() throws Exception {
		Object[] service = registered.get(IConfigsSync.class.getName());
		// The registration properties must carry the module name Spin.
		assertEquals("Spin", ((Dictionary<?, ?>) service[1]).get("moduleName"));
		IConfigsSync sync = (IConfigsSync) service[0];
		Path old = home.resolve("old");
		// The old installation keeps SpinParams.xml under system/config.
		Files.createDirectories(old.resolve("system/config"));
		Files.writeString(old.resolve("system/config/SpinParams.xml"),
				"<parameters><param spinRate=\"25.0\"/><param injectGas=\"70\"/></parameters>");

		List<SyncFileInfo> files = sync.getSyncFileList();
		StringBuilder report = new StringBuilder();
		sync.executeSync(old.toString(), "1.0", files, report);
		// After the sync, the manager holds the values from the copied file, and the copy sits
		// under system/global of the new user.dir.
		assertEquals(25.0, SpinManager.getInstance().getTargetSpinRate());
		assertEquals(70, SpinManager.getInstance().getInjectGas());
		assertTrue(Files.exists(home.resolve("system/global/SpinParams.xml")));
		// The report is still empty after a successful copy, so the file name checked below can
		// only come from the second sync.
		assertEquals("", report.toString());

		// A source directory that does not exist must add SpinParams.xml to the same report.
		sync.executeSync(home.resolve("none").toString(), "1.0", files, report);
		assertTrue(report.toString().contains("SpinParams.xml"));
	}

	@Test
	void targetSpinRateDialogOffersCurrentTargetAndReturnsEntry() {
		SpinManager.getInstance().setTargetSpinRate(12);
		// The dialog is built with no parent shell.
		TargetSpinRateDialog dialog = new TargetSpinRateDialog(null);
		int[] shown = new int[1];
		whenOpen(Messages.Spin_Dialog_SetTargetSpinRate, shell -> {
			Spinner spinner = find(shell, Spinner.class);
			shown[0] = spinner.getSelection();
			spinner.setSelection(42);
			press(shell, IDialogConstants.OK_LABEL);
		});
		// open blocks in the dialog's event loop, which runs the queued action and returns OK
		// after the press.
		assertEquals(Window.OK, dialog.open());
		// The Spinner must open showing the current target of 12.
		assertEquals(12, shown[0]);
		assertEquals(42, dialog.getTargetRate());
	}

	// ---- helpers ----

	private AbstractHandler handlerInAcquMenu() throws Exception {
		// This is the commandId of the command contributed to the acquisition menu.
		String command = xpath("//menuContribution[@locationURI='menu:NMR_MENU_ACQU?after=additions']/command/@commandId");
		// This is the class of the handler bound to that command, created through its no-argument
		// constructor.
		String cls = xpath("//handler[@commandId='" + command + "']/@class");
		return (AbstractHandler) Class.forName(cls).getDeclaredConstructor().newInstance();
	}

	private void assertSentOnly(boolean on, int rate) {
		// Exactly one control call must have been recorded.
		assertEquals(1, calls.size(), "one button press sends one command");
		for (Object[] call : calls) {
			// The rate is cast to short because List.equals compares boxed values, and Integer 30
			// never equals Short 30.
			assertEquals(List.of("controlSpinRate", on, (short) rate), List.of(call));
		}
	}

	private static String xpath(String expression) throws Exception {
		// XPath evaluate returns an empty string when nothing matches, so the assertion turns a
		// missing node into a named failure.
		String value = XPathFactory.newInstance().newXPath().evaluate(expression, pluginXml);
		assertFalse(value.isEmpty(), expression);
		return value;
	}

	/** Acts on the dialog titled title once its event loop runs. */
	private static void whenOpen(String title, Consumer<Shell> action) {
		// asyncExec queues the action for the next run of the event loop, which is the loop of the
		// dialog about to open.
		display.asyncExec(() -> {
			for (Shell shell : display.getShells()) {
				// The action goes to the first shell that is not disposed and whose title matches
				// exactly.
				if (!shell.isDisposed() && title.equals(shell.getText())) {
					try {
						action.accept(shell);
					} finally {
						// a failed step must not leave the modal dialog waiting
						if (!shell.isDisposed()) {
							shell.dispose();
						}
					}
					return;
				}
			}
			// When no shell has the title, the runnable fails instead of acting.
			throw new AssertionError("no dialog " + title);
		});
	}

	private static void press(Shell shell, String label) {
		for (Button button : findAll(shell, Button.class)) {
			if (label.equals(button.getText())) {
				// The selection event is sent straight to the button's listeners, without a real
				// click.
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	private static <T extends Control> T find(Composite root, Class<T> type) {
		return find(root, type, 0);
	}

	private static <T extends Control> T find(Composite root, Class<T> type, int index) {
		// The index counts matches in depth-first order, and get throws when there are fewer.
		return findAll(root, type).get(index);
	}

	/**
	 * The search is depth-first: a composite's own match is added before the matches inside it.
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
		// readAndDispatch returns false once the queue is empty, which ends the loop.
		while (display.readAndDispatch()) {
			// run the pending UI updates
		}
	}

	private BundleContext context() {
		IExpCtrlInterf console = (IExpCtrlInterf) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {IExpCtrlInterf.class}, (p, m, a) -> {
					// The data type is the first argument, and it is boxed to Integer as the map
					// key.
					if (m.getName().equals("addHttpDataListener")) {
						listeners.put((Integer) a[0], (IHttpDataListener) a[1]);
						return true;
					}
					// Every method whose name starts with control is recorded and returns
					// consoleAccepts.
					if (m.getName().startsWith("control")) {
						Object[] call = new Object[a.length + 1];
						call[0] = m.getName();
						System.arraycopy(a, 0, call, 1, a.length);
						calls.add(call);
						return consoleAccepts;
					}
					return m.getReturnType() == boolean.class ? true : null;
				});
		IUserPermissions permissions = (IUserPermissions) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {IUserPermissions.class}, (p, m, a) -> m.getReturnType() == boolean.class ? true : null);
		// Services are looked up by class name.
		Map<String, Object> services = Map.of(IExpCtrlInterf.class.getName(), console,
				IUserPermissions.class.getName(), permissions);
		return (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {BundleContext.class},
				(p, m, a) -> switch (m.getName()) {
				// The registration is stored by the class-name argument with its service and
				// properties, and the returned registration answers null to everything.
				case "registerService" -> {
					registered.put((String) a[0], new Object[] {a[1], a[2]});
					yield Proxy.newProxyInstance(getClass().getClassLoader(),
							new Class<?>[] {org.osgi.framework.ServiceRegistration.class}, (r, rm, ra) -> null);
				}
				// A reference is returned only for a known name, and for the console only while
				// consoleConnected is true.
				case "getServiceReference" -> services.containsKey(a[0])
						&& (consoleConnected || !IExpCtrlInterf.class.getName().equals(a[0])) ? reference((String) a[0]) : null;
				// The service is found through the reference's toString, which reference makes
				// return the class name.
				case "getService" -> services.get(a[0].toString());
				case "ungetService" -> true;
				default -> m.getReturnType() == boolean.class ? false : null;
				});
	}

	private ServiceReference<?> reference(String name) {
		return (ServiceReference<?>) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {ServiceReference.class}, (r, m, a) -> m.getName().equals("toString") ? name : null);
	}
}
