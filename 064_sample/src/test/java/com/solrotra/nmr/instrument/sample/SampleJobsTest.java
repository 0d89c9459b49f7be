/*
 * Drives the sample bundle end to end under JUnit with a real SWT display, an Eclipse extension
 * registry loaded from three plugin.xml files, and a reflective-proxy BundleContext whose console
 * service records each sample call into calls and files each data listener under its integer code
 * in listeners. program() prepares a temporary user.dir and the registry once, and start()
 * restarts the Activator before each test. Tests act either through plugin.xml entries looked up
 * by XPath, or by pushing console reports with send(). Dialogs that block the test thread are
 * handled by whenOpen actions posted beforehand, which run inside the dialog's own event loop.
 */
package com.solrotra.nmr.instrument.sample;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.common.exception.jy.ErrorException;
import com.solrotra.nmr.common.interfaces.INMRGuideProcess;
import com.solrotra.nmr.common.interfaces.ISampleCommand;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.status.SpectrometerStatus;
import com.solrotra.nmr.guide.util.GuideProcessManager;
import com.solrotra.nmr.instrument.sample.dialog.SampleStatusDialog;
import com.solrotra.nmr.instrument.sample.exp.SampleManager;
import com.solrotra.nmr.instrument.sample.handler.SampleInHandler;
import com.solrotra.nmr.instrument.sample.handler.SampleOutHandler;
import com.solrotra.nmr.instrument.sample.language.Messages;
import com.solrotra.nmr.instrument.spin.exp.SpinManager;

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
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Category;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.CommandManager;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.ease.modules.BootStrapper;
import org.eclipse.ease.modules.ModuleDefinition;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Decorations;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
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
 * The sample bundle as the program joins it: the Activator starts with a context whose
 * IExpCtrlInterf is a stand-in console recording the sample calls and keeping the listeners per
 * data code. The extension registry holds the EASE stand-in's, 053's (guide extension point) and
 * this part's plugin.xml. The shipped console config has a 20-slot changer, disabled.
 */
class SampleJobsTest {

	/**
	 * Solvent set before each test; it shows up as the last argument of every recorded
	 * controlAutoSample call.
	 */
	private static final String SOLVENT = "CDCl3";

	/**
	 * Static so the one temporary directory, the user.dir for the whole class, outlives every test
	 * method.
	 */
	@TempDir
	static Path home;
	/**
	 * Kept so restore() can put user.dir back after the class ends.
	 */
	private static String savedUserDir;
	private static Display display;
	/**
	 * This bundle's plugin.xml, parsed once; xpath() evaluates every expression against it.
	 */
	private static Document pluginXml;
	/**
	 * One Activator, started again by each start(), so every test sees the listeners and services
	 * of a fresh start.
	 */
	private static final Activator activator = new Activator();
	/**
	 * Console calls in order, as method name plus Arrays.toString of the arguments, e.g.
	 * "controlSample[1]".
	 */
	private static final List<String> calls = new ArrayList<>();
	/**
	 * Listeners keyed by the code passed to addHttpDataListener; send() delivers to the list for
	 * one code.
	 */
	private static final Map<Integer, List<IHttpDataListener>> listeners = new HashMap<>();
	/**
	 * Services given to registerService, keyed by their class name string.
	 */
	private static final Map<String, Object> registered = new HashMap<>();
	/**
	 * What the console proxy returns for each recorded call; tests set it false to see how a
	 * refused command is handled.
	 */
	private static boolean consoleAccepts = true;
	private static BundleContext context;

	@BeforeAll
	static void program() throws Exception {
		// A missing DISPLAY aborts the whole class before anything else is set, which restore()
		// relies on.
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		display = Display.getDefault();
		savedUserDir = System.getProperty("user.dir");
		// Relative paths then resolve under the temp directory; the inject test later reads
		// global.xml back from there.
		System.setProperty("user.dir", home.toString());
		Files.createDirectories(home.resolve("system/global"));
		try (InputStream in = com.solrotra.nmr.common.Activator.class.getResourceAsStream("/resource/configure/global.xml")) {
			// The shipped global.xml is copied so writes during the tests land on a copy.
			Files.copy(in, home.resolve("system/global/global.xml"));
		}
		// The tests use only these two solvent names; C6D6, which gets no directory, is refused by
		// setsolvent.
		Files.createDirectories(home.resolve("system/data/auto/solvents/" + SOLVENT));
		Files.createDirectories(home.resolve("system/data/auto/solvents/D2O"));

		Object token = new Object();
		// The token created here is the registry's key, and add() must pass the same one to
		// addContribution.
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		add(registry, pluginXml(BootStrapper.class), "org.eclipse.ease", token);
		add(registry, pluginXml(GuideProcessManager.class), "com.solrotra.nmr.guide", token);
		add(registry, pluginXml(Activator.class), Activator.PLUGIN_ID, token);
		// Code that asks RegistryFactory for the default registry now receives this one, holding
		// all three contributions.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		try (InputStream in = pluginXml(Activator.class).openStream()) {
			pluginXml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		context = context();
	}

	@AfterAll
	static void restore() {
		// display is null only when the assumption aborted setup, in which case savedUserDir is
		// also null, and System.setProperty throws on a null value.
		if (display != null) {
			System.setProperty("user.dir", savedUserDir);
		}
	}

	/** A fresh start of the bundle: idle system, no changer, no spin, a new SampleManager. */
	@BeforeEach
	void start() throws Exception {
		// Status 1 is the state in which the manual inject and eject succeed in these tests.
		NmrGlobal.getInstance().setSysStatus(1);
		NmrGlobal.getInstance().setSolvent(SOLVENT);
		// The changer is fitted in the shipped config, so each test starts with it switched off
		// and turns it on as needed.
		CompManager.getInstance().getAutoSampleChanger().enable = false;
		set(com.solrotra.nmr.common.Activator.class, "context", context);
		set(com.solrotra.nmr.consolecomm.Activator.class, "context", context);
		set(SampleManager.class, "manager", null);
		// Emptied before start so only the listeners registered by this start remain.
		listeners.clear();
		consoleAccepts = true;
		// Runs with the static contexts already pointing at the proxy, so the bundle finds the
		// recording console.
		activator.start(context);
		// Clearing after start drops whatever calls the start itself made, so tests assert only
		// their own.
		calls.clear();
	}

	@Test
	void acquMenuInjectSendsInjectAndAsksSolventEjectSendsEject() throws Exception {
		// Posted before the command runs, because the inject dialog blocks; it fills the sample
		// name, picks D2O and presses OK.
		whenOpen(Messages.SampleDialog_inject, shell -> {
			find(shell, Text.class).setText("ethylbenzene");
			Combo solvents = find(shell, Combo.class);
			solvents.select(solvents.indexOf("D2O"));
			press(shell, IDialogConstants.OK_LABEL);
		});
		runMenuCommand("Inject");
		// Inject sends controlSample with 1, then the solvent chosen in the dialog is passed to
		// the console.
		assertEquals(List.of("controlSample[1]", "notifyExpCtrlChangeSolvent[D2O]"), calls);
		assertEquals("D2O", NmrGlobal.getInstance().getSolvent());
		assertEquals("ethylbenzene", NmrGlobal.getInstance().getSample());
		// The new solvent is also written back to the copied global.xml.
		assertTrue(Files.readString(home.resolve("system/global/global.xml")).contains("value=\"D2O\""));

		calls.clear();
		runMenuCommand("Eject");
		// Eject sends controlSample with 2 and no solvent call.
		assertEquals(List.of("controlSample[2]"), calls);
	}

	@Test
	void manualInjectEjectRefusedWhenBusySpinningChangerFittedOrConsoleRefuses() {
		// Under status 2 both inject and eject return false.
		NmrGlobal.getInstance().setSysStatus(2);
		assertFalse(SampleManager.getInstance().inject());
		assertFalse(SampleManager.getInstance().eject());

		NmrGlobal.getInstance().setSysStatus(1);
		// startSpin needs the context first to reach the console.
		SpinManager.getInstance().setContext(context);
		assertTrue(SpinManager.getInstance().startSpin((short) 20));
		try {
			assertFalse(SampleManager.getInstance().inject());
			assertFalse(SampleManager.getInstance().eject());
		} finally {
			SpinManager.getInstance().stopSpin();
		}

		CompManager.getInstance().getAutoSampleChanger().enable = true;
		assertFalse(SampleManager.getInstance().inject(), "the changer takes aij");
		// None of the three refusals above reached the console: busy state, spinning and a fitted
		// changer all stop before any call.
		assertEquals(List.of(), calls);

		CompManager.getInstance().getAutoSampleChanger().enable = false;
		consoleAccepts = false;
		assertFalse(SampleManager.getInstance().inject());
		// Here the call is sent but the console's false is returned, so inject reports failure.
		assertEquals(List.of("controlSample[1]"), calls);
	}

	@Test
	void guideStepsInjectIntoChosenSlotAndEject() {
		Map<String, INMRGuideProcess> steps = GuideProcessManager.getInstance().getExpGuideMap();
		assertInstanceOf(SampleInHandler.class, steps.get("Inject"));
		assertInstanceOf(SampleOutHandler.class, steps.get("Eject"));

		CompManager.getInstance().getAutoSampleChanger().enable = true;
		whenOpen("Slot Number Edit", shell -> {
			// The spinner's 5 becomes the fourth argument of the first controlAutoSample call
			// below.
			find(shell, Spinner.class).setSelection(5);
			press(shell, IDialogConstants.OK_LABEL);
		});
		// Cancelling the sample dialog still leaves the changer inject recorded in the list below.
		whenOpen(Messages.SampleDialog_inject, shell -> press(shell, IDialogConstants.CANCEL_LABEL));
		steps.get("Inject").execute();
		steps.get("Eject").execute();
		// With the changer on, inject sends first argument 0 with the slot, and eject sends 1 with
		// slot 0.
		assertEquals(List.of("controlAutoSample[0, 0, 0, 5, CDCl3]", "controlAutoSample[1, 0, 0, 0, CDCl3]"), calls);

		calls.clear();
		CompManager.getInstance().getAutoSampleChanger().enable = false;
		// With the changer off, the same Eject step falls back to the manual controlSample with 2.
		steps.get("Eject").execute();
		assertEquals(List.of("controlSample[2]"), calls);
	}

	@Test
	void statusItemFollowsConsoleAndItsMenuInjects() throws Exception {
		Shell shell = new Shell(display);
		try {
			Composite parent = statusItem(shell);
			// Index 1 is the second Label in the depth-first order of findAll.
			Label text = find(parent, Label.class, 1);
			// Starts at sample-out because statusItem() clears sampleInMagnet before filling.
			assertEquals(pad(Messages.SampleStatusConst_sample_out), text.getText());

			// A true report on code 80 switches the label to sample-in and sets the global status
			// flag.
			send(80, true, null);
			pump();
			assertEquals(pad(Messages.SampleStatusConst_sample_in), text.getText());
			assertTrue(SpectrometerStatus.getInstance().isSampleInMagnet());

			whenOpen(Messages.SampleDialog_inject, s -> press(s, IDialogConstants.CANCEL_LABEL));
			// The item's first popup menu is the oldest on the shell, hence index 0.
			select(menus(shell).get(0), Messages.SampleStatusConst_Inject);
			select(menus(shell).get(0), Messages.SampleStatusConst_Eject);
			assertEquals(List.of("controlSample[1]", "controlSample[2]"), calls);
		} finally {
			shell.dispose();
		}
	}

	@Test
	void statusItemOpensSlotGridWhoseMenusInjectThatSlot() throws Exception {
		CompManager.getInstance().getAutoSampleChanger().enable = true;
		// -1 sets no current slot before the grid is built.
		SpectrometerStatus.getInstance().setCurrSlotNo(-1);
		Shell shell = new Shell(display);
		try {
			statusItem(shell);
			AtomicReference<String> seen = new AtomicReference<>();
			whenOpen(Messages.SampleStatusConst_sample_status, dialog -> {
				Composite grid = find(dialog, Label.class).getParent();
				// Counts are taken while the dialog is open, adding the code 148 and code 54
				// listeners together.
				seen.set(grid.getChildren().length + " labels in " + ((GridLayout) grid.getLayout()).numColumns
						+ " columns, listening " + (listeners.get(148).size() + listeners.get(54).size()));
				whenOpen(Messages.SampleDialog_inject, s -> press(s, IDialogConstants.CANCEL_LABEL));
				// one popup menu per slot label, in slot order
				select(menus(dialog).get(4), Messages.SampleStatusConst_Inject);
			});
			select(menus(shell).get(0), Messages.SampleStatusConst_sample_status);
			// Twenty slots in a 10-column grid, one label each.
			assertEquals("20 labels in 10 columns, listening 4", seen.get());
			// Menu index 4 is the fifth slot, so the changer call carries slot 5, one-based.
			assertEquals(List.of("controlAutoSample[0, 0, 0, 5, CDCl3]"), calls);
			assertEquals(1, listeners.get(148).size(), "closing the dialog drops its listeners");
		} finally {
			shell.dispose();
		}
	}

	@Test
	void slotGridRedrawnForTheCurrentSlotKeepsEmptySlotsEmpty() {
		String[] slots = new String[20];
		Arrays.fill(slots, "true");
		slots[2] = "false";
		// Slot index 2 is reported empty before the dialog opens.
		send(148, slots, null);
		SpectrometerStatus.getInstance().setCurrSlotNo(-1);
		SampleStatusDialog dialog = new SampleStatusDialog(null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			// A code 54 report with minor "1" makes the open dialog redraw its slots.
			send(54, null, "1");
			pump();
			List<Menu> slotMenus = menus(dialog.getShell());
			assertEquals(20, slotMenus.size(), "one menu per slot");
			// After the redraw, the empty third slot's menu still has only one item.
			assertEquals(1, slotMenus.get(2).getItemCount(), "an empty slot offers only eject");
		} finally {
			dialog.close();
		}
	}

	@Test
	void scriptModuleRunsChangerCommands() throws Exception {
		ModuleDefinition module = ModuleDefinition.getDefinition("/Sample/SampleCommand");
		Object commands = module.createModuleInstance();
		Map<String, Method> functions = ModuleDefinition.getWrappedMethods(commands.getClass()).stream()
				.collect(Collectors.toMap(Method::getName, m -> m));
		// Exactly these six functions are exposed to scripts, no more and no fewer.
		assertEquals(Set.of("inject", "eject", "aij", "aej", "initasc", "selsolvent"), functions.keySet());

		CompManager.getInstance().getAutoSampleChanger().enable = true;
		// With the changer on, the script inject records no console call; only the three below
		// appear.
		functions.get("inject").invoke(commands);
		functions.get("aij").invoke(commands, 4);
		// The sample dialog is answered with Cancel once pump() dispatches the pending UI work.
		whenOpen(Messages.SampleDialog_inject, s -> press(s, IDialogConstants.CANCEL_LABEL));
		pump();
		functions.get("initasc").invoke(commands);
		functions.get("aej").invoke(commands);
		// initasc sends first argument 2, aej sends 1, and aij(4) sends 0 with slot 4.
		assertEquals(List.of("controlAutoSample[0, 0, 0, 4, CDCl3]", "controlAutoSample[2, 0, 0, 0, CDCl3]",
				"controlAutoSample[1, 0, 0, 0, CDCl3]"), calls);
	}

	@Test
	void commandServiceWaitsForChangerReportAndChecksSolvent() throws Exception {
		ISampleCommand service = (ISampleCommand) registered.get(ISampleCommand.class.getName());
		CompManager.getInstance().getAutoSampleChanger().enable = true;

		// aij4python blocks until a report says finished; "true" makes it return true.
		assertTrue(whileReporting("true", () -> service.aij4python(6, 5)));
		assertEquals("controlAutoSample[0, 0, 0, 6, CDCl3]", calls.get(0));
		// A "false" finished report makes aej4python throw instead of returning.
		assertThrows(ErrorException.class, () -> whileReporting("false", () -> service.aej4python(5)));
		consoleAccepts = false;
		// With the console refusing, the call throws; it runs on this thread with no reports sent.
		assertThrows(ErrorException.class, () -> service.aij4python(6, 5));

		consoleAccepts = true;
		calls.clear();
		assertThrows(ErrorException.class, () -> service.setsolvent("C6D6"));
		assertTrue(service.setsolvent("D2O"));
		// C6D6 recorded nothing, and D2O was passed to the console exactly once.
		assertEquals(List.of("notifyExpCtrlChangeSolvent[D2O]"), calls);
		assertEquals("D2O", NmrGlobal.getInstance().getSolvent());
	}

	@Test
	void changerSlotsAreOneBasedAndBounded() {
		// No changer means false even for a valid slot.
		assertFalse(SampleManager.getInstance().aij(3), "no changer fitted");
		CompManager.getInstance().getAutoSampleChanger().enable = true;
		assertFalse(SampleManager.getInstance().aij(0));
		assertFalse(SampleManager.getInstance().aij(21));
		assertTrue(SampleManager.getInstance().aij(20));
		// Slots 1 to 20 are accepted: 0 and 21 are refused without a call, and only slot 20
		// reached the console.
		assertEquals(List.of("controlAutoSample[0, 0, 0, 20, CDCl3]"), calls);
	}

	@Test
	void consoleReportsSetSolventAndSlotStatusWithoutEchoing() {
		// A code 16 report sets the global solvent directly.
		send(16, "D2O", null);
		assertEquals("D2O", NmrGlobal.getInstance().getSolvent());

		String[] slots = new String[20];
		Arrays.fill(slots, "true");
		slots[2] = "false";
		send(148, slots, null);
		// "false" at index 2 marks that slot empty in the manager's status.
		assertFalse(SampleManager.getInstance().getAscStatus()[2]);

		NmrGlobal.getInstance().setSysStatus(14);
		send(148, new String[20], null);
		assertFalse(SampleManager.getInstance().getAscStatus()[2], "ignored while the changer works");
		assertTrue(SampleManager.getInstance().getAscStatus()[3]);

		NmrGlobal.getInstance().setSysStatus(1);
		send(148, new String[] { "false", "false" }, null);
		boolean[] all = new boolean[20];
		Arrays.fill(all, true);
		// Two entries against twenty slots: instead of copying, the status is reset to twenty true
		// values.
		assertArrayEquals(all, SampleManager.getInstance().getAscStatus(), "a list of another size resets to full");
		// Handling these reports sends nothing back to the console.
		assertEquals(List.of(), calls);
	}

	// ---- helpers ----

	private static void runMenuCommand(String name) throws Exception {
		// Finds the command id by its name in the commands extension.
		String id = xpath("//extension[@point='org.eclipse.ui.commands']/command[@name='" + name + "']/@id");
		// Result unused; the non-empty check in xpath() proves the command is contributed to the
		// acquisition menu.
		xpath("//menuContribution[@locationURI='menu:NMR_MENU_ACQU?after=additions']/command[@commandId='" + id + "']/@id");
		// The handler class bound to that command id, instantiated below through its no-argument
		// constructor.
		String cls = xpath("//handler[@commandId='" + id + "']/@class");
		CommandManager manager = new CommandManager();
		Category category = manager.getCategory("sample");
		category.define("sample", null);
		Command command = manager.getCommand(id);
		command.define(name, null, category);
		AbstractHandler handler = (AbstractHandler) Class.forName(cls).getDeclaredConstructor().newInstance();
		// Runs the handler directly with no parameters, outside any workbench command service.
		handler.execute(new ExecutionEvent(command, Map.of(), null, null));
	}

	private static Composite statusItem(Shell shell) throws Exception {
		// The control class of the instrument toolbar in the status trim.
		String cls = xpath("//menuContribution[@locationURI='toolbar:org.eclipse.ui.trim.status']"
				+ "/toolbar[starts-with(@id,'toolbar.instrument')]/control/@class");
		SpectrometerStatus.getInstance().setSampleInMagnet(false);
		Composite parent = new Composite(shell, SWT.NONE);
		((WorkbenchWindowControlContribution) Class.forName(cls).getDeclaredConstructor().newInstance()).fill(parent);
		return parent;
	}

	/** Runs call on another thread while the console keeps reporting the changer experiment (type 12). */
	private static boolean whileReporting(String finished, Callable<Boolean> call) throws Exception {
		AtomicReference<Object> result = new AtomicReference<>();
		Thread script = new Thread(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				result.set(e);
			}
		});
		script.start();
		while (script.isAlive()) {
			// Reports every 150 ms until the call finishes, so at least one report is sent.
			Thread.sleep(150);
			// Code 21 data: third entry "12", fifth entry the finished flag that decides the
			// call's outcome.
			send(21, new String[] { "", "", "12", "", finished }, null);
		}
		if (result.get() instanceof Exception e) {
			throw e;
		}
		return (Boolean) result.get();
	}

	private static String pad(String text) {
		// Left-justifies to at least 13 characters, e.g. "abc" becomes "abc" plus ten spaces;
		// longer text is unchanged.
		return String.format("%-13s", text);
	}

	private static void send(int code, Object data, Object minor) {
		// Iterates a copy, so a listener that adds or removes listeners while handling does not
		// break the loop.
		for (IHttpDataListener listener : new ArrayList<>(listeners.getOrDefault(code, List.of()))) {
			listener.handleHttpData(code, data, minor);
		}
	}

	/** The popup menus made on shell, oldest first (SWT keeps them in Decorations.menus). */
	private static List<Menu> menus(Shell shell) {
		try {
			Field field = Decorations.class.getDeclaredField("menus");
			// The menus field is private in SWT's Decorations, so it is opened by reflection.
			field.setAccessible(true);
			List<Menu> menus = new ArrayList<>();
			for (Menu menu : (Menu[]) field.get(shell)) {
				// The array can hold null or disposed entries, and both are skipped.
				if (menu != null && !menu.isDisposed()) {
					menus.add(menu);
				}
			}
			return menus;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static void select(Menu menu, String text) {
		for (MenuItem item : menu.getItems()) {
			if (text.equals(item.getText())) {
				// Fires the first item whose text matches with a blank Event, without going
				// through the platform menu.
				item.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no menu item " + text);
	}

	private static String xpath(String expression) throws Exception {
		String value = XPathFactory.newInstance().newXPath().evaluate(expression, pluginXml);
		// An XPath with no match evaluates to "", so an empty result fails with the expression as
		// message.
		assertFalse(value.isEmpty(), expression);
		return value;
	}

	/** Acts on the dialog titled title once it is open, then closes it as the user would. */
	private static void whenOpen(String title, Consumer<Shell> action) {
		whenOpen(title, action, 50);
	}

	private static void whenOpen(String title, Consumer<Shell> action, int tries) {
		// Posted rather than run now: the runnable executes inside the blocking dialog's event
		// loop, after it opens.
		display.asyncExec(() -> {
			for (Shell shell : display.getShells()) {
				if (!shell.isDisposed() && shell.isVisible() && title.equals(shell.getText())) {
					try {
						// The action runs, then the shell is closed even if the action throws.
						action.accept(shell);
					} finally {
						if (!shell.isDisposed()) {
							shell.close();
						}
					}
					return;
				}
			}
			// Each retry posts itself again, so up to 51 passes are made before failing on the UI
			// thread.
			if (tries == 0) {
				throw new AssertionError("no dialog " + title);
			}
			whenOpen(title, action, tries - 1);
		});
	}

	private static void press(Shell shell, String label) {
		for (Button button : findAll(shell, Button.class)) {
			if (label.equals(button.getText())) {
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
		// Throws IndexOutOfBoundsException when fewer than index+1 matches exist.
		return findAll(root, type).get(index);
	}

	private static <T extends Control> List<T> findAll(Composite root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : root.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			// A matching Composite is added before its own children, giving pre-order depth-first
			// results.
			if (child instanceof Composite c) {
				found.addAll(findAll(c, type));
			}
		}
		return found;
	}

	private static void pump() {
		// readAndDispatch returns false once the queue is empty, so this never waits for new
		// events.
		while (display.readAndDispatch()) {
			// run the posted UI work
		}
	}

	private static void set(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		// The null target only works for static fields.
		field.set(null, value);
	}

	private static BundleContext context() {
		IExpCtrlInterf console = (IExpCtrlInterf) proxy(IExpCtrlInterf.class, (p, m, a) -> {
			switch (m.getName()) {
			case "addHttpDataListener":
				// Listeners are grouped by the integer code of the first argument.
				listeners.computeIfAbsent((Integer) a[0], k -> new ArrayList<>()).add((IHttpDataListener) a[1]);
				return true;
			case "removeHttpDataListener":
				// Removal has no code, so the listener is taken out of every code's list.
				listeners.values().forEach(list -> list.remove(a[0]));
				return true;
			case "controlSample", "controlAutoSample", "notifyExpCtrlChangeSolvent":
				calls.add(m.getName() + Arrays.toString(a));
				// Only these three methods are recorded, and their result is controlled by
				// consoleAccepts.
				return consoleAccepts;
			default:
				return m.getReturnType() == boolean.class ? true : null;
			}
		});
		return (BundleContext) proxy(BundleContext.class, (p, m, a) -> switch (m.getName()) {
			case "registerService" -> {
				// Assumes the class-name String overload of registerService.
				registered.put((String) a[0], a[1]);
				yield proxy(ServiceRegistration.class, (r, rm, ra) -> null);
			}
			case "getServiceReference" -> IExpCtrlInterf.class.getName().equals(a[0])
					? proxy(ServiceReference.class, (r, rm, ra) -> "toString".equals(rm.getName()) ? a[0] : null)
					: null;
			case "getService" -> IExpCtrlInterf.class.getName().equals(a[0].toString()) ? console : null;
			case "ungetService" -> true;
			default -> m.getReturnType() == boolean.class ? false : null;
		});
	}

	private static Object proxy(Class<?> type, InvocationHandler handler) {
		return Proxy.newProxyInstance(SampleJobsTest.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	private static URL pluginXml(Class<?> type) throws Exception {
		URL root = type.getProtectionDomain().getCodeSource().getLocation();
		return root.getPath().endsWith(".jar") ? new URL("jar:" + root + "!/plugin.xml") : new URL(root, "plugin.xml");
	}

	private static void add(IExtensionRegistry registry, URL file, String contributor, Object token) throws Exception {
		try (InputStream in = file.openStream()) {
			// The contribution is not persisted, and the token must be the one given to
			// createRegistry.
			registry.addContribution(in, ContributorFactorySimple.createContributor(contributor), false, file.toString(),
					null, token);
		}
	}
}
