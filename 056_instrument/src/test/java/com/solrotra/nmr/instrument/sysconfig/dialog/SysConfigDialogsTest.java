/*
 * Opens each system configuration dialog without blocking on a shell of the default display and
 * reaches its widgets by walking the dialog shell's control tree with all(). Text is typed and
 * FocusOut sent, tree items are checked, table rows are double-clicked, then okPressed or close is
 * called. Results are read back from the dialog's getText, from the model handed in, or from
 * private fields by reflection. Without an X display every test is skipped; the Activator's static
 * context is saved before each test and restored after it, since some tests put a proxy
 * BundleContext there.
 */
package com.solrotra.nmr.instrument.sysconfig.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.common.interfaces.INMRDataBase;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.database.H2.bean.dataconvert.DataConvert;
import com.solrotra.nmr.database.H2.bean.ftp.FTPInfo;
import com.solrotra.nmr.datacenter.othermodel.TreeNode;
import com.solrotra.nmr.instrument.Activator;
import com.solrotra.nmr.instrument.models.DigitalLockModel;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * System configuration dialogs as the user drives them: each dialog is opened without blocking
 * under Xvfb, its fields are typed into and left, and OK or Cancel is pressed.
 */
class SysConfigDialogsTest {

	/**
	 * Parent of every dialog, disposed after each test.
	 */
	private Shell shell;
	/**
	 * The last window opened through open(); all() searches inside it, and end() closes it if it
	 * is still open.
	 */
	private Window dialog;
	private Object savedContext;

	@BeforeEach
	void start() throws Exception {
		// The assumption aborts the test before any widget is made when there is no display.
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		shell = new Shell(Display.getDefault()); // the UI thread is the test thread, as in the program
		savedContext = contextField().get(null);
	}

	@AfterEach
	void end() throws Exception {
		// A dialog whose OK was accepted already has no shell, so only one still open is closed.
		if (dialog != null && dialog.getShell() != null) {
			dialog.close();
		}
		if (shell != null) {
			shell.dispose();
		}
		contextField().set(null, savedContext);
	}

	@Test
	void addNucKeepsCheckedNucleiThatTheFilterHides() {
		// Filtering on C leaves H1 out of the visible tree; the expected children show that OK
		// goes by the checks and not by what is visible.
		TreeNode nucs = nucleusNode("H1", "C13");
		AddNucDialog add = open(new AddNucDialog(shell, nucs));
		all(Text.class).get(0).setText("C");
		add.okPressed();
		assertEquals(List.of("H1", "C13"), nucs.getChildrenName(), "H1 is hidden by the filter, not unchecked");
	}

	@Test
	void addNucKeepsTheUsersChecksWhenTheFilterChanges() {
		TreeNode nucs = nucleusNode("H1", "C13");
		AddNucDialog add = open(new AddNucDialog(shell, nucs));
		Tree tree = all(Tree.class).get(0);
		// setChecked sends no event, so a Selection event with detail CHECK is sent by hand for
		// the dialog's listener to record the check on N15.
		for (TreeItem item : tree.getItems()) {
			if (item.getText().equals("N15")) {
				item.setChecked(true);
				Event check = new Event();
				check.detail = SWT.CHECK;
				check.item = item;
				tree.notifyListeners(SWT.Selection, check);
			}
		}
		// After the filter changes to 1, OK must still add N15 after the two existing children.
		all(Text.class).get(0).setText("1");
		add.okPressed();
		assertEquals(List.of("H1", "C13", "N15"), nucs.getChildrenName());
	}

	@Test
	void addShapeKeepsCheckedShapesThatTheFilterHides() {
		TreeNode pulse = nucleusNode("wurst", "garp");
		pulse.setName("pulses");
		AddShapeDialog add = open(new AddShapeDialog(shell, pulse, 10, 0));
		all(Text.class).get(0).setText("w");
		add.okPressed();
		assertEquals(List.of("wurst", "garp"), pulse.getChildrenName(), "garp is hidden by the filter, not unchecked");
	}

	@Test
	void rfRangeDialogOpensWithoutRanges() {
		// Minimum 0 and maximum 1000 with an empty value give an empty table, and OK gives back an
		// empty string.
		ProbeheadTextDialog ranges = open(new ProbeheadTextDialog(shell, 0, 1000, "", "rf"));
		assertEquals(0, all(Table.class).get(0).getItemCount());
		ranges.okPressed();
		assertEquals("", ranges.getText());
	}

	@Test
	void rfRangeEditRevertsToAnAddedRowBelowTheMinimum() {
		ProbeheadTextDialog ranges = open(new ProbeheadTextDialog(shell, 4.5, 1000, "", "rf"));
		// The row added with a minimum of 4.5 reads [4,1000], so its lower bound already sits
		// below the minimum.
		all(Button.class).get(0).notifyListeners(SWT.Selection, new Event()); // add: "[4,1000]"
		Text cell = editFirstRow(all(Table.class).get(0));
		// An edit that no longer parses puts the cell back to its previous text, even though that
		// text is below the minimum, and OK returns the row unchanged.
		cell.setText("[4,100"); // a bracket deleted
		assertEquals("[4,1000]", cell.getText());
		ranges.okPressed();
		assertEquals("[4,1000]", ranges.getText());
	}

	@Test
	void channelRangeDialogOpensWithAnUnpairedValue() {
		// The value holds one complete pair and an unpaired [30; only the complete pair reaches
		// the result.
		ChanneActlFreqSetDialog ranges = open(new ChanneActlFreqSetDialog(shell, channel("0", "[10,20],[30")));
		ranges.okPressed();
		assertEquals("[10,20]", ranges.getText());
	}

	@Test
	void channelRangeEditRevertsToARowBelowTheMinimum() {
		open(new ChanneActlFreqSetDialog(shell, channel("4.5", "[4,1000]")));
		Text cell = editFirstRow(all(Table.class).get(0));
		cell.setText("[4,100");
		assertEquals("[4,1000]", cell.getText());
	}

	@Test
	void gainStaysOpenWhileAnEarlierFieldIsOutOfRange() {
		// Both fields take 0 to 10 (see twoParams); a valid second field entered after the invalid
		// first one must not let OK through.
		GainDialog gains = open(new GainDialog(shell, twoParams("autoGain")));
		List<Text> fields = all(Text.class);
		leave(fields.get(0), "50");
		leave(fields.get(1), "6");
		gains.okPressed();
		assertNotNull(gains.getShell(), "OK is refused while the first field holds 50 (max 10)");
	}

	@Test
	void lockStaysOpenWhileAnEarlierFieldIsOutOfRange() {
		LockDialog locks = open(new LockDialog(shell, twoParams("autoLock")));
		List<Text> fields = all(Text.class);
		leave(fields.get(0), "50");
		leave(fields.get(1), "6");
		locks.okPressed();
		assertNotNull(locks.getShell(), "OK is refused while the first field holds 50 (max 10)");
	}

	@Test
	void componentFieldLeftEmptyGetsItsValueBack(@TempDir Path home) {
		// the dialog's component files go under user.dir
		String userDir = System.getProperty("user.dir");
		// user.dir points at the temp dir only while the dialog is built; the check on the field
		// below needs no files.
		System.setProperty("user.dir", home.toString());
		try {
			open(new ComponentDialog(shell, "", false));
		} finally {
			System.setProperty("user.dir", userDir);
		}
		Text frequency = all(Text.class).get(0);
		String shown = frequency.getText();
		// Leaving the first field empty must put back the text it showed before.
		leave(frequency, "");
		assertEquals(shown, frequency.getText());
	}

	@Test
	void digitalLockCancelLeavesTheModelAsItWas() {
		LinkedHashMap<String, Parameter> params = new LinkedHashMap<>();
		params.put("LockGain", intParam("LockGain", 5));
		DigitalLockModel model = new DigitalLockModel();
		model.setSolventName("CDCl3");
		model.setParams(params);
		EditDigitalLockDialog edit = open(new EditDigitalLockDialog(shell, model));
		Text gain = all(Text.class).get(1);
		// FocusIn comes first, as when a user enters the field; after the edit to 7, Cancel must
		// leave LockGain at 5.
		gain.notifyListeners(SWT.FocusIn, new Event());
		leave(gain, "7");
		edit.close(); // Cancel
		assertEquals("5", params.get("LockGain").getStringValue());
	}

	@Test
	void initSysConfigReleasesTheConsoleServiceItTakes() throws Exception {
		// Raised by each getService and lowered by each ungetService; the console proxy reports
		// success for every boolean call.
		int[] inUse = new int[1];
		ServiceReference<?> ref = (ServiceReference<?>) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {ServiceReference.class}, (p, m, a) -> null);
		IExpCtrlInterf console = (IExpCtrlInterf) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {IExpCtrlInterf.class}, (p, m, a) -> m.getReturnType() == boolean.class ? true : null);
		BundleContext context = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {BundleContext.class}, (p, m, a) -> switch (m.getName()) {
				case "getServiceReference" -> ref;
				case "getService" -> {
					inUse[0]++;
					yield console;
				}
				case "ungetService" -> {
					inUse[0]--;
					yield true;
				}
				default -> m.getReturnType() == boolean.class ? false : null;
				});
		contextField().set(null, context);
		// Building InitSysConfig is enough to make it take the console; the counter must be back
		// at 0 afterwards.
		new InitSysConfig(shell);
		assertEquals(0, inUse[0], "every getService is matched by an ungetService");
	}

	@Test
	void automationTabBoxIsKeptWithoutStoredConversionSettings() throws Exception {
		List<FTPInfo> tabs = new ArrayList<>();
		for (String type : new String[] {"Global", "Automation"}) {
			FTPInfo info = new FTPInfo();
			info.setTypeName(type);
			info.setIp("127.0.0.1");
			info.setUserName("u");
			info.setPassword("p");
			info.setConnectTime("3");
			info.setUseFTP("false");
			tabs.add(info);
		}
		// the seeded database has no 'automation' row in dataconvertconf, so selectOne gives null
		INMRDataBase db = (INMRDataBase) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {INMRDataBase.class},
				(p, m, a) -> m.getName().equals("selectList") ? tabs : m.getReturnType() == boolean.class ? false : null);
		ServiceReference<?> ref = (ServiceReference<?>) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {ServiceReference.class}, (p, m, a) -> null);
		BundleContext context = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {BundleContext.class}, (p, m, a) -> switch (m.getName()) {
				case "getServiceReference" -> INMRDataBase.class.getName().equals(a[0]) ? ref : null;
				case "getService" -> db;
				default -> m.getReturnType() == boolean.class ? false : null;
				});
		contextField().set(null, context);
		DataConvertAndUploadDialog ftp = open(new DataConvertAndUploadDialog(shell));
		// The second tab must be Automation, following the order of the rows.
		TabItem automation = all(TabFolder.class).get(0).getItem(1);
		assertEquals("Automation", automation.getText());
		List<Button> boxes = new ArrayList<>();
		collect(automation.getControl(), Button.class, boxes);
		// Ticking the upload box and sending Selection must create the dialog's DataConvert even
		// though none was loaded, with isUploadNMRData set to the string true.
		for (Button box : boxes) {
			if (box.getText().equals("Upload SpinStudioJ data")) {
				box.setSelection(true);
				box.notifyListeners(SWT.Selection, new Event());
			}
		}
		Field held = DataConvertAndUploadDialog.class.getDeclaredField("dataConvert");
		held.setAccessible(true);
		assertNotNull(held.get(ftp), "the ticked box is kept for OK");
		assertEquals("true", ((DataConvert) held.get(ftp)).getIsUploadNMRData());
	}

	/**
	 * With blocking off, open returns at once instead of running an event loop, so the test thread
	 * keeps driving the dialog; the window is kept for all() and end().
	 */
	private <T extends Window> T open(T window) {
		dialog = window;
		window.setBlockOnOpen(false);
		window.open();
		return window;
	}

	/** Types the text into the field and moves the focus away, as the user does. */
	private static void leave(Text field, String text) {
		field.setText(text);
		field.notifyListeners(SWT.FocusOut, new Event());
	}

	/**
	 * A param node with the given min, max 1000 and the given ranges text as value.
	 */
	private static TreeNode channel(String min, String value) {
		TreeNode channel = new TreeNode("param");
		channel.setAttribute("min", min);
		channel.setAttribute("max", "1000");
		channel.setAttribute("value", value);
		return channel;
	}

	/** Double-clicks the table's first row and gives back the in-place editor it opens. */
	private static Text editFirstRow(Table table) {
		table.setSelection(0);
		// Pending events are handled so that the row bounds are valid before the click point is
		// taken from them.
		while (table.getDisplay().readAndDispatch()) {
			// lets the table lay out its rows
		}
		Event click = new Event();
		// The click goes to the first row's left edge, one pixel down, so that it lands inside
		// that row.
		click.x = table.getItem(0).getBounds().x;
		click.y = table.getItem(0).getBounds().y + 1;
		table.notifyListeners(SWT.MouseDoubleClick, click);
		// The editor is taken as the table's last child, the one the double click added.
		Control[] children = table.getChildren();
		return (Text) children[children.length - 1];
	}

	/**
	 * Search is depth first in getChildren order, so index 0 is the first matching widget in the
	 * dialog's tree.
	 */
	private <W extends Control> List<W> all(Class<W> type) {
		List<W> found = new ArrayList<>();
		collect(dialog.getShell(), type, found);
		return found;
	}

	/**
	 * The control itself is checked before its children, so a matching composite is listed ahead
	 * of what it contains.
	 */
	private static <W extends Control> void collect(Control control, Class<W> type, List<W> found) {
		if (type.isInstance(control)) {
			found.add(type.cast(control));
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				collect(child, type, found);
			}
		}
	}

	/**
	 * A node named nucleus with one child per name, in the given order, each with value 1.
	 */
	private static TreeNode nucleusNode(String... names) {
		TreeNode node = new TreeNode("nucleus");
		for (String name : names) {
			new TreeNode(name, node).setAttribute("value", "1");
		}
		return node;
	}

	/** One group of two integer parameters with the range 0 to 10. */
	private static LinkedHashMap<String, LinkedHashMap<String, Parameter>> twoParams(String group) {
		LinkedHashMap<String, Parameter> two = new LinkedHashMap<>();
		two.put("first", intParam("first", 5));
		two.put("second", intParam("second", 8));
		LinkedHashMap<String, LinkedHashMap<String, Parameter>> params = new LinkedHashMap<>();
		params.put(group, two);
		return params;
	}

	/**
	 * An integer parameter with a range map of min 0 and max 10, and null for the last two
	 * constructor arguments.
	 */
	private static ParameterInt intParam(String name, int value) {
		LinkedHashMap<String, String> range = new LinkedHashMap<>();
		range.put("min", "0");
		range.put("max", "10");
		return new ParameterInt(name, value, range, null, null);
	}

	private static Field contextField() throws Exception {
		Field f = Activator.class.getDeclaredField("osgiContext");
		f.setAccessible(true);
		return f;
	}
}
