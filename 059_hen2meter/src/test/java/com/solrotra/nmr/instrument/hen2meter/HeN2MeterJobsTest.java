/*
 * Drives the hen2meter bundle through its views, dialogs and managers as the running program does,
 * on a temporary user.dir. start points user.dir there, parses plugin.xml and writes a He record
 * file with one automatic and one manual reading. It then puts one proxy BundleContext into the
 * static context fields of the common and consolecomm Activators and starts this bundle's
 * Activator. The console proxy keeps every registered IHttpDataListener by key and logs the first
 * argument of each control call. Tests feed meter replies through those listeners and pump the SWT
 * loop until the UI shows the result, while timers answer the dialogs that open.
 */
package com.solrotra.nmr.instrument.hen2meter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.common.interfaces.IUserPermissions;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.params.HeParam;
import com.solrotra.nmr.consolecomm.params.N2Param;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.instrument.hen2meter.manager.HeN2MeterManager;
import com.solrotra.nmr.instrument.hen2meter.param.HeN2MeterParamConst;
import com.solrotra.nmr.instrument.hen2meter.param.HeN2MeterParamManager;
import com.solrotra.nmr.instrument.hen2meter.param.HeN2MeterParamUtil;
import com.solrotra.nmr.instrument.hen2meter.param.HeN2Record;
import com.solrotra.nmr.instrument.hen2meter.view.HeN2AuthorizingDialog;
import com.solrotra.nmr.instrument.hen2meter.view.HeN2ChartDialog;
import com.solrotra.nmr.instrument.hen2meter.view.HeN2MeterChart;
import com.solrotra.nmr.instrument.hen2meter.view.RecordDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import jxl.Sheet;
import jxl.Workbook;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;
import org.eclipse.ui.part.ViewPart;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.swtchart.ISeries;
import org.w3c.dom.Document;

/**
 * The bundle as the program joins it, on a fresh user.dir holding a He record file: the Activator
 * starts with a context whose IExpCtrlInterf is a stand-in console that records the He/N2 commands
 * and keeps the data listeners registered on it; meter replies are fed back through them. The
 * views and the status item are the classes plugin.xml names.
 */
class HeN2MeterJobsTest {

	/**
	 * Static, so one temporary directory is user.dir for the whole class; the bundle state built
	 * in start lives across all tests.
	 */
	@TempDir
	static Path home;
	/**
	 * Restored in stop.
	 */
	private static String savedUserDir;
	private static Display display;
	private static Document pluginXml;
	/**
	 * The magnets folder for the console version, where the tests check record files, the
	 * parameter XML and the fill workbook.
	 */
	private static File magnets;
	/**
	 * Time of the automatic reading written in start, one hour before the run; later tests find
	 * that record by it.
	 */
	private static String autoReadTime;
	private static final Activator activator = new Activator();
	/**
	 * Listeners the bundle registered with the console, keyed by the first addHttpDataListener
	 * argument; a test calls handleHttpData on one to deliver a meter reply.
	 */
	private static final Map<Integer, IHttpDataListener> listeners = new ConcurrentHashMap<>();
	/**
	 * The first argument of each control call, in order; it is a concurrent list because a He read
	 * is sent from another thread while the test polls it.
	 */
	private static final List<Object> calls = new CopyOnWriteArrayList<>();
	/**
	 * When false, the context hides the IExpCtrlInterf reference, as if no console were connected.
	 */
	private static volatile boolean consoleConnected = true;
	/**
	 * Set by an onOpen step that threw; the exception is caught inside the timer, so close is
	 * where the test learns of it.
	 */
	private static Throwable failure;
	private static BundleContext context;
	private Shell shell;

	@BeforeAll
	static void start() throws Exception {
		// Skips the whole class when there is no X display; display then stays null and stop does
		// nothing.
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		display = Display.getDefault();
		savedUserDir = System.getProperty("user.dir");
		// Set before any path is computed or the bundle starts, so the run works in the empty
		// temporary directory and not in the working directory.
		System.setProperty("user.dir", home.toString());
		try (InputStream in = HeN2MeterJobsTest.class.getResourceAsStream("/plugin.xml")) {
			pluginXml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}

		// He records of an earlier run: an automatic reading an hour ago with the resistance and
		// current samples of its measurement, then a manual one
		magnets = SystemPathManager.getMagnetsPath(NMRGlobal.getInstance().getConsoleVersion());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// 3_600_000 ms is one hour, so the automatic reading is an hour old; the manual line below
		// uses 60_000 ms, one minute, which makes it the newer record.
		autoReadTime = format.format(new Date(System.currentTimeMillis() - 3_600_000));
		// Index 1 names the He record file. After the header, the automatic line tags its level
		// with &auto and adds three resistance and three current samples separated by semicolons,
		// while the manual line has only time, level and resistor.
		Files.writeString(Path.of(HeN2MeterParamUtil.getRecordName(magnets.getAbsolutePath(), 1)),
				"Time, He Level(%), Resistor(OHM)\n"
						+ autoReadTime + ",81.5&auto,30.2,258.1;258.4;259.0,100.0;101.0;102.0\n"
						+ format.format(new Date(System.currentTimeMillis() - 60_000)) + ",80.9,30.6\n");

		context = context();
		// Both Activators keep their context in a static field named context; setting it by
		// reflection lets their code look up services through the proxy without starting an OSGi
		// framework.
		for (Class<?> type : List.of(com.solrotra.nmr.common.Activator.class, com.solrotra.nmr.consolecomm.Activator.class)) {
			Field field = type.getDeclaredField("context");
			field.setAccessible(true);
			field.set(null, context);
		}
		// Started last, after the record file and the other bundles' contexts are in place.
		activator.start(context);
	}

	@AfterAll
	static void stop() throws Exception {
		if (display != null) {
			activator.stop(context);
			System.setProperty("user.dir", savedUserDir);
		}
	}

	@BeforeEach
	void connected() {
		// Resets everything a test may change: the failure, the connection flag, the system status
		// (one test sets 0) and the call log; each test also gets a fresh shell for its views.
		failure = null;
		consoleConnected = true;
		NmrGlobal.getInstance().setSysStatus(1);
		calls.clear();
		shell = new Shell(display);
	}

	@AfterEach
	void close() {
		// Clears the He and N2 listeners that views set on the manager singleton, so a disposed
		// view is not called in a later test.
		HeN2MeterManager.getInstance().setHeDataListener(null);
		HeN2MeterManager.getInstance().setN2DataListener(null);
		shell.dispose();
		// Checked after the shell is disposed, so a failed dialog step still fails this test.
		assertNull(failure, "a UI step failed");
	}

	@Test
	void settingsViewReadsN2LevelAndShowsItInTheRecords() throws Exception {
		ViewPart view = view("com.solrotra.nmr.instrument.hen2meter.HeN2ParamView");
		try {
			// Controls are found by the data key or text the view gives them.
			Label level = find(shell, Label.class, l -> "n2Lebel".equals(l.getData()));
			click(find(shell, Button.class, b -> "Read N2 Level".equals(b.getText())));
			// One click sends exactly one N2Param with N2_READ_LEVEL and disables the button until
			// a reply arrives.
			assertEquals(1, calls.size());
			assertEquals(HeN2MeterParamConst.N2_READ_LEVEL, ((N2Param) calls.get(0)).operationType);
			assertFalse(find(shell, Button.class, b -> "Read N2 Level".equals(b.getText())).isEnabled());

			N2Param reply = new N2Param();
			reply.operationType = HeN2MeterParamConst.N2_READ_LEVEL_RESULT;
			reply.result = 1;
			reply.level = 55.5f;
			reply.capasitor = 33.25f;
			// The result reaches the view through the listener under key 12: the label shows "55.5
			// %", the button is enabled again, the value is written to HeN2MeterParam.xml and a
			// record line with level and capacitor is appended.
			listeners.get(12).handleHttpData(12, reply, null);
			pumpUntil(() -> level.getText().equals("55.5 %"));
			assertTrue(find(shell, Button.class, b -> "Read N2 Level".equals(b.getText())).isEnabled());
			assertTrue(Files.readString(magnets.toPath().resolve("HeN2MeterParam.xml")).contains("value=\"55.5\""));
			// the record is a file of the instrument's magnets folder
			assertTrue(Files.readString(magnets.toPath().resolve("N2Record.txt"))
					.matches("(?s)Time,N2 Level\\(%\\), capacitor\\(pF\\)\n[-0-9 :]{19},55\\.5,33\\.25\n"));

			// Open Record lists the reading newest first
			onOpen(RecordDialog.class, dialog -> {
				// Row 0 is the newest record, the one just read.
				Table table = find(dialog, Table.class, t -> true);
				assertEquals(" N2 Level(%)", table.getColumn(1).getText());
				assertEquals("55.5", table.getItem(0).getText(1));
				assertEquals("33.25", table.getItem(0).getText(2));
				assertFalse(find(dialog, Button.class, b -> "Next".equals(b.getText())).isEnabled());
				press(dialog, "OK");
			});
			// The onOpen timer has to be queued before this click, because the click opens the
			// modal dialog and returns only after OK closes it.
			click(find(shell, Button.class, b -> "Open Record".equals(b.getText())));
		} finally {
			view.dispose();
		}
	}

	@Test
	void heIntervalBelowAnHourIsNotStored() throws Exception {
		ViewPart view = view("com.solrotra.nmr.instrument.hen2meter.HeN2ParamView");
		// The array lets the runnable reschedule itself: it presses Yes on the first visible
		// MessageDialog, or polls again in 50 ms if none is open.
		Runnable[] yes = new Runnable[1];
		yes[0] = () -> {
			for (Shell open : display.getShells()) {
				if (open.getData() instanceof MessageDialog && open.isVisible()) {
					press(open, "&Yes");
					return;
				}
			}
			display.timerExec(50, yes[0]);
		};
		try {
			Text interval = find(shell, Text.class, t -> t.getParent() instanceof Group g
					&& "Data Transfer Interval".equals(g.getText()));
			String stored = HeN2MeterParamManager.getInstance().getNonGlobalParamsSet().getParameter("heautomeasureinterval").getStringValue();
			// 0.5 hours is below an hour; after the message is confirmed, the field shows the
			// stored value again and the parameter set is unchanged.
			interval.setText("0.5");
			display.timerExec(50, yes[0]);
			click(find(interval.getParent(), Button.class, b -> "Set".equals(b.getText())));
			assertEquals(stored, interval.getText());
			assertEquals(stored, HeN2MeterParamManager.getInstance().getNonGlobalParamsSet().getParameter("heautomeasureinterval").getStringValue());
		} finally {
			// A negative delay cancels the timer if no message appeared, so it cannot press Yes
			// during a later test.
			display.timerExec(-1, yes[0]);
			view.dispose();
		}
	}

	@Test
	void heReadGoesThroughTheReaderThreadAndKeepsTheMeasurementSamples() throws Exception {
		ViewPart view = view("com.solrotra.nmr.instrument.hen2meter.HeN2ParamView");
		try {
			Label level = find(shell, Label.class, l -> "heLevel".equals(l.getData()));
			click(find(shell, Button.class, b -> "Read He Level".equals(b.getText())));
			// The click only starts the reading and the He command is sent from another thread, so
			// the test pumps events until the command shows up.
			pumpUntil(() -> calls.stream().anyMatch(HeParam.class::isInstance));
			// setSendHeMonitorDataFlag(true) comes first, so calls[0] is true and calls[1] is the
			// HE_READ_LEVEL command.
			assertEquals(List.of(true, HeN2MeterParamConst.HE_READ_LEVEL),
					List.of(calls.get(0), ((HeParam) calls.get(1)).operationType));

			// samples arrive in tenths while the console measures, then the result
			listeners.get(291).handleHttpData(291, "2591", "1050");
			// The samples above arrive as text in tenths: "2591" becomes 259.1 and "1050" becomes
			// 105.0, and they are stored with the result as the record's resistance and current.
			HeParam reply = new HeParam();
			reply.operationType = HeN2MeterParamConst.HE_READ_LEVEL_RESULT;
			reply.result = 1;
			reply.level = 115f;
			reply.resistor = 29.5f;
			listeners.get(13).handleHttpData(13, reply, null);
			// The reply's level of 115 is above the parameter's maximum, so it is shown and stored
			// as 110.0, while the resistor value 29.5 is kept as sent.
			pumpUntil(() -> level.getText().equals("110.0 %"));
			// Waits until the manager clears its reading flag, so the record is written before it
			// is read back.
			pumpUntil(() -> !HeN2MeterParamManager.getInstance().getReadingHelevelFlag());

			// The descending list is newest first, so index 0 is this reading.
			List<HeN2Record> records = HeN2MeterParamManager.getInstance().getRecordListDesc(1);
			assertEquals("110.0", records.get(0).getLevel(), "held at the parameter's maximum");
			assertArrayEquals(new double[] {259.1}, records.get(0).getResistance());
			assertArrayEquals(new double[] {105.0}, records.get(0).getCurrent());
			assertTrue(Files.readString(Path.of(HeN2MeterParamUtil.getRecordName(magnets.getAbsolutePath(), 1)))
					.endsWith(",110.0,29.5,259.1,105.0\n"));
		} finally {
			view.dispose();
		}
	}

	@Test
	void displayViewChartsRecordsAndRecordMenuShowsResistanceCurve() throws Exception {
		ViewPart view = view("com.solrotra.nmr.instrument.hen2meter.view.HeN2DisplayView");
		// Levels are plotted as fractions of 100, so the second He record, 80.9 %, is the point
		// 0.809.
		HeN2MeterChart chart = find(shell, HeN2MeterChart.class, c -> true);
		ISeries he = chart.getSeriesSet().getSeries("He Record");
		int points = HeN2MeterParamManager.getInstance().getRecord(1).size();
		assertEquals(points, he.getYSeries().length);
		assertEquals(0.809, he.getYSeries()[1], 1e-9);

		// a new N2 reading is drawn at once
		N2Param reply = new N2Param();
		reply.operationType = HeN2MeterParamConst.N2_READ_LEVEL_RESULT;
		reply.result = 1;
		reply.level = 60f;
		// A new N2 reading of 60 must appear as the last point, 0.6, with one point per stored N2
		// record.
		listeners.get(12).handleHttpData(12, reply, null);
		pumpUntil(() -> {
			double[] n2 = chart.getSeriesSet().getSeries("N2 Record").getYSeries();
			return n2.length > 0 && n2.length == HeN2MeterParamManager.getInstance().getRecord(2).size() && n2[n2.length - 1] == 0.6;
		});

		// the He record of the automatic reading: Resistor opens its curve with one row per sample
		List<String> rows = new ArrayList<>();
		onOpen(RecordDialog.class, dialog -> {
			Table table = find(dialog, Table.class, t -> true);
			// The row is matched by time because other tests may add He records; if several rows
			// match, the last one is kept.
			int auto = -1;
			for (int i = 0; i < table.getItemCount(); i++) {
				if (table.getItem(i).getText(0).equals(autoReadTime)) {
					auto = i;
				}
			}
			assertEquals("81.5", table.getItem(auto).getText(1));
			table.setSelection(auto);
			Menu menu = table.getMenu();
			// Firing SWT.Show runs the menu's show listeners, which the test relies on to fill in
			// the items for the selected record before it searches them.
			menu.notifyListeners(SWT.Show, new Event());
			// Queued before Resistor is selected, because that selection opens the curve dialog
			// modally inside this timer step.
			onOpen(HeN2ChartDialog.class, curve -> {
				Table values = find(curve, Table.class, t -> true);
				for (int i = 0; i < values.getItemCount(); i++) {
					// Each row is kept as index=value and checked after both dialogs have closed.
					rows.add(values.getItem(i).getText(0) + "=" + values.getItem(i).getText(1));
				}
				press(curve, "Close");
			});
			for (MenuItem item : menu.getItems()) {
				if ("Resistor".equals(item.getText())) {
					item.notifyListeners(SWT.Selection, new Event());
				}
			}
			press(dialog, "OK");
		});
		// Opens the He records dialog (type 1) and returns once the timer step presses OK.
		new RecordDialogOpener().open(1);
		// One row per stored resistance sample, numbered from 1.
		assertEquals(List.of("1=258.1", "2=258.4", "3=259.0"), rows);
	}

	@Test
	void statusItemShowsLastLevelsAndFollowsReadings() throws Exception {
		// Takes the first control class of the instrument toolbar in the status trim, as
		// plugin.xml contributes it, and fills that control into the test shell.
		String cls = xpath("//menuContribution[@locationURI='toolbar:org.eclipse.ui.trim.status']"
				+ "/toolbar[starts-with(@id,'toolbar.instrument')]/control[1]/@class");
		((WorkbenchWindowControlContribution) Class.forName(cls).getDeclaredConstructor().newInstance()).fill(shell);
		Label he = find(shell, Label.class, l -> l.getText().startsWith("He: "));
		Label n2 = find(shell, Label.class, l -> l.getText().startsWith("N2: "));
		// The He label starts with the last He record level followed by "% ".
		assertTrue(he.getText().startsWith("He: " + HeN2MeterParamManager.getInstance().getLastHeRecordLevel() + "% "));
		// The N2 text depends on which N2 records earlier tests wrote, so only its length is
		// checked.
		assertTrue(n2.getText().length() >= 12);
		assertEquals(List.of("Display Parameters", "Display Level History"),
				List.of(he.getMenu().getItems()).stream().map(MenuItem::getText).toList());

		N2Param reply = new N2Param();
		reply.operationType = HeN2MeterParamConst.N2_READ_LEVEL_RESULT;
		reply.result = 1;
		reply.level = 42.5f;
		listeners.get(12).handleHttpData(12, reply, null);
		// The reply updates the label to the level followed by three spaces and sets its tooltip
		// to the time of the last N2 record.
		pumpUntil(() -> n2.getText().equals("N2: 42.5%   "));
		assertEquals(HeN2MeterParamManager.getInstance().getLastN2RecordTime(), n2.getToolTipText());
	}

	@Test
	void callerlessDialogsOpenAndClose() throws Exception {
		// Both dialogs are opened with a null parent. The timer enters admin and presses OK, so
		// open returns Window.OK.
		onOpen(HeN2AuthorizingDialog.class, dialog -> {
			assertEquals("Authorizing...", dialog.getText());
			find(dialog, Text.class, t -> true).setText("admin");
			press(dialog, IDialogConstants.OK_LABEL);
		});
		assertEquals(Window.OK, new HeN2AuthorizingDialog(null).open());

		// Loaded by name, with its constructor made accessible, so it can be created from this
		// package.
		Class<?> probe = Class.forName("com.solrotra.nmr.instrument.hen2meter.view.HeProbeDialog");
		Constructor<?> constructor = probe.getDeclaredConstructor(Shell.class);
		constructor.setAccessible(true);
		onOpen(probe.asSubclass(Window.class), dialog -> {
			assertEquals("He", dialog.getText());
			assertNotNull(find(dialog, Label.class, l -> "44.1%".equals(l.getText())));
			press(dialog, "Close");
		});
		assertEquals(Window.OK, ((Window) constructor.newInstance((Shell) null)).open());
	}

	@Test
	void fillRecordsGoToTheirGasSheetOfTheWorkbook() throws Exception {
		ViewPart view = view("com.solrotra.nmr.instrument.hen2meter.HeN2ParamView");
		try {
			// The last two spinners are volume and price; after both are set, a Modify event is
			// sent by hand for the view's listener.
			List<Spinner> spinners = findAll(shell, Spinner.class);
			Spinner volume = spinners.get(spinners.size() - 2);
			Spinner price = spinners.get(spinners.size() - 1);
			volume.setSelection(12);
			price.setSelection(5);
			volume.notifyListeners(SWT.Modify, new Event());
			// The first click adds an N2 record. The radios are then switched by hand, because
			// setSelection on one radio does not clear the other, and the second click adds a He
			// record.
			click(find(shell, Button.class, b -> "Add Fill Record".equals(b.getText())));
			Button he = find(shell, Button.class, b -> "He".equals(b.getText()) && (b.getStyle() & SWT.RADIO) != 0);
			he.setSelection(true);
			find(shell, Button.class, b -> "N2".equals(b.getText()) && (b.getStyle() & SWT.RADIO) != 0).setSelection(false);
			click(find(shell, Button.class, b -> "Add Fill Record".equals(b.getText())));
		} finally {
			view.dispose();
		}
		// The workbook has one sheet per gas, He at index 0 and N2 at index 1, each with a header
		// and one record; the cost is volume times price, 12 × 5 = 60.0.
		Workbook book = Workbook.getWorkbook(new File(magnets, "Fill_Record.xls"));
		try {
			Sheet heSheet = book.getSheet(0);
			Sheet n2Sheet = book.getSheet(1);
			assertEquals("N2 Fill Record", n2Sheet.getName());
			assertEquals(List.of("Liquid", "Volume(L)", "Cost"),
					List.of(n2Sheet.getCell(0, 0).getContents(), n2Sheet.getCell(2, 0).getContents(), n2Sheet.getCell(4, 0).getContents()));
			assertEquals(List.of("N2", "12", "5", "60.0"), List.of(n2Sheet.getCell(0, 1).getContents(),
					n2Sheet.getCell(2, 1).getContents(), n2Sheet.getCell(3, 1).getContents(), n2Sheet.getCell(4, 1).getContents()));
			assertEquals(2, n2Sheet.getRows());
			assertEquals("He", heSheet.getCell(0, 1).getContents());
			assertEquals(2, heSheet.getRows());
		} finally {
			book.close();
		}
		// An unknown liquid such as Ar is refused with false.
		assertFalse(HeN2MeterParamManager.getInstance().addFillRecord2Excel(new String[] {"Ar"}, 3));
	}

	@Test
	void failedN2ReplyDropsStagedValuesAndSendsNothingWithoutConsole() throws Exception {
		HeN2MeterParamManager manager = HeN2MeterParamManager.getInstance();
		String stored = manager.getNonGlobalParamsSet().getParameter("n2alertvalue").getStringValue();
		// The staged value waits for the meter; a result reply whose result is never set makes the
		// manager drop it and go back to the stored value.
		manager.saveToActiveParam("n2alertvalue", "77");
		N2Param failed = new N2Param();
		failed.operationType = HeN2MeterParamConst.N2_SET_WARNING_LEVEL_RESULT;
		manager.handleN2Param(failed);
		assertEquals(stored, manager.getActiveParam("n2alertvalue"));

		// With the console reference hidden, each control call returns false and nothing reaches
		// the console.
		consoleConnected = false;
		assertFalse(HeN2MeterManager.getInstance().controlN2(HeN2MeterParamUtil.getN2Param(0)));
		assertFalse(HeN2MeterManager.getInstance().controlHe(HeN2MeterParamUtil.getHeParam(0)));
		assertFalse(HeN2MeterManager.getInstance().setSendHeMonitorDataFlag(true));
		assertTrue(calls.isEmpty());

		// the view's read button does nothing while the console is not connected
		consoleConnected = true;
		// The console is present, but system status 0 alone keeps the button from sending
		// anything.
		NmrGlobal.getInstance().setSysStatus(0);
		ViewPart view = view("com.solrotra.nmr.instrument.hen2meter.HeN2ParamView");
		try {
			click(find(shell, Button.class, b -> "Read N2 Level".equals(b.getText())));
			assertTrue(calls.isEmpty());
		} finally {
			view.dispose();
		}
	}

	@Test
	void heCalibrationIsStoredOnlyWhenTheMeterConfirmsIt() {
		HeN2MeterParamManager manager = HeN2MeterParamManager.getInstance();
		manager.saveToActiveParam("hehighresistor", "120.5");
		manager.saveToActiveParam("helowresistor", "2.5");
		manager.saveToActiveParam("hehighpercentage", "95.0");
		manager.saveToActiveParam("helowpercentage", "5.0");
		// While HeSetCalibration is marked as not received, the staged values are not stored, so
		// the stored high resistor stays at 100.0.
		manager.setHeN2RecvDataFlag("HeSetCalibration", false);
		assertEquals("100.0", manager.getNonGlobalParamsSet().getParameter("hehighresistor").getStringValue());

		HeParam confirmed = new HeParam();
		confirmed.operationType = HeN2MeterParamConst.HE_SET_CALIBRATION_VALUE_RESULT;
		confirmed.result = 1;
		// A successful set result commits all four staged values to the stored set and marks the
		// flag as received.
		manager.handleHeParam(confirmed);
		assertEquals("120.5", manager.getNonGlobalParamsSet().getParameter("hehighresistor").getStringValue());
		assertEquals("5.0", manager.getNonGlobalParamsSet().getParameter("helowpercentage").getStringValue());
		assertTrue(manager.getHeNeRecvDataFlag("HeSetCalibration"));

		// reading the calibration back takes the meter's values into the stored and active sets
		HeParam read = new HeParam();
		read.operationType = HeN2MeterParamConst.HE_GET_CALIBRATION_VALUE_RESULT;
		read.result = 1;
		read.highResistor = 118f;
		read.lowResistor = 3f;
		read.highPercent = 90f;
		read.lowPercent = 10f;
		// The meter's floats come back with one decimal, so 118f becomes "118.0" in both the
		// active and the stored set.
		manager.handleHeParam(read);
		assertEquals("118.0", manager.getActiveParam("hehighresistor"));
		assertEquals("118.0", manager.getNonGlobalParamsSet().getParameter("hehighresistor").getStringValue());
		assertEquals("10.0", manager.getActiveParam("helowpercentage"));
	}

	@Test
	void recordFileLoadStripsTheAutoTagAndRemembersTheLastAutomaticRead() {
		HeN2MeterParamManager manager = HeN2MeterParamManager.getInstance();
		// Loading the file written in start strips the tag from "81.5&auto", leaving 81.5, and
		// remembers that line's time as the last automatic read.
		assertEquals(autoReadTime, manager.getLastAutoReadTime());
		// getRecordList keeps file order, so index 0 is the older, automatic line.
		HeN2Record auto = manager.getRecordList(1).get(0);
		assertEquals(List.of(autoReadTime, "81.5", "30.2"), List.of(auto.getDate(), auto.getLevel(), auto.getParam()));
		assertArrayEquals(new double[] {100, 101, 102}, auto.getCurrent());
		HeN2Record manual = manager.getRecordList(1).get(1);
		assertNull(manual.getResistance(), "no samples in a three-column line");
	}

	@Test
	void fullRecordFileGoesToTheNextBackupAndTheNewFileStartsWithItsHeader() throws Exception {
		Path record = magnets.toPath().resolve("N2Record.txt");
		Path firstBackup = magnets.toPath().resolve("N2Record1.csv");
		// The current N2 file is saved here and restored in finally, so other tests keep their
		// records.
		String before = Files.exists(record) ? Files.readString(record) : null;
		try {
			Files.writeString(firstBackup, "an earlier backup\n");
			// Content of more than 5 MiB; the next write must move this file to a backup.
			Files.writeString(record, "Time,N2 Level(%), capacitor(pF)\n" + "x".repeat(5 * 1024 * 1024) + "\n");
			N2Param reply = new N2Param();
			reply.operationType = HeN2MeterParamConst.N2_READ_LEVEL_RESULT;
			reply.result = 1;
			reply.level = 50f;
			HeN2MeterParamManager.getInstance().handleN2Param(reply);

			// N2Record1.csv already exists, so the full file goes to N2Record2.csv and the earlier
			// backup is left as it was.
			assertEquals("an earlier backup\n", Files.readString(firstBackup));
			assertTrue(Files.size(magnets.toPath().resolve("N2Record2.csv")) > 5 * 1024 * 1024);
			assertTrue(Files.readString(record).startsWith("Time,N2 Level(%), capacitor(pF)\n"));
		} finally {
			Files.deleteIfExists(firstBackup);
			Files.deleteIfExists(magnets.toPath().resolve("N2Record2.csv"));
			if (before == null) {
				Files.deleteIfExists(record);
			} else {
				Files.writeString(record, before);
			}
		}
	}

	// ---------------------------------------------------------------------------------------

	/** RecordDialog's constructor is protected: opened as the settings view's buttons do. */
	private class RecordDialogOpener {
		void open(int type) throws Exception {
			// Built through the protected constructor with the test shell as parent; open blocks
			// until the dialog closes.
			Constructor<RecordDialog> constructor = RecordDialog.class.getDeclaredConstructor(Shell.class, int.class);
			constructor.setAccessible(true);
			constructor.newInstance(shell, type).open();
		}
	}

	/** Creates the view plugin.xml registers under id, in the test shell. */
	private ViewPart view(String id) throws Exception {
		// The class comes from plugin.xml, so the view under test is the one the registration
		// names.
		String cls = xpath("//extension[@point='org.eclipse.ui.views']/view[@id='" + id + "']/@class");
		ViewPart view = (ViewPart) Class.forName(cls).getDeclaredConstructor().newInstance();
		view.createPartControl(shell);
		return view;
	}

	private static String xpath(String expression) throws Exception {
		String value = XPathFactory.newInstance().newXPath().evaluate(expression, pluginXml);
		// An empty result means the expression matched nothing, and the failure message names it.
		assertFalse(value.isEmpty(), expression);
		return value;
	}

	/** Runs step on the shell of the first visible window of type, once it is open. */
	private static void onOpen(Class<? extends Window> type, Consumer<Shell> step) {
		// Polls every 50 ms on the UI thread, where timers still run during a modal dialog's loop.
		// JFace keeps the Window as its shell's data, which is how the type is matched, and
		// polling stops once a step has run, whether it passed or failed.
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				for (Shell open : display.getShells()) {
					if (type.isInstance(open.getData()) && open.isVisible()) {
						try {
							step.accept(open);
						} catch (RuntimeException | AssertionError e) {
							// a failed step closes the window, so the open() under test returns
							failure = e;
							open.dispose();
						}
						return;
					}
				}
				display.timerExec(50, this);
			}
		});
	}

	private static void pumpUntil(BooleanSupplier done) {
		// Gives up after 10 s; between checks it dispatches every pending event and then sleeps 10
		// ms.
		long end = System.currentTimeMillis() + 10_000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			while (display.readAndDispatch()) {
				// run the pending UI updates
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private static void press(Shell dialog, String label) {
		click(find(dialog, Button.class, b -> label.equals(b.getText())));
	}

	private static void click(Button button) {
		assertNotNull(button);
		button.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Searches depth-first in child order and returns the first match, or null, which click then
	 * rejects.
	 */
	private static <T extends Control> T find(Composite root, Class<T> type, Predicate<T> match) {
		for (T found : findAll(root, type)) {
			if (match.test(found)) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Collects the descendants of root, but not root itself.
	 */
	private static <T extends Control> List<T> findAll(Composite root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : root.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite composite) {
				found.addAll(findAll(composite, type));
			}
		}
		return found;
	}

	private static Object proxy(Class<?> type, java.lang.reflect.InvocationHandler handler) {
		return Proxy.newProxyInstance(HeN2MeterJobsTest.class.getClassLoader(), new Class<?>[] {type}, handler);
	}

	private static BundleContext context() {
		// addHttpDataListener keeps each listener by key, the three control methods log their
		// first argument and answer true, and every other boolean method also answers true.
		IExpCtrlInterf console = (IExpCtrlInterf) proxy(IExpCtrlInterf.class, (p, m, a) -> {
			switch (m.getName()) {
			case "addHttpDataListener":
				listeners.put((Integer) a[0], (IHttpDataListener) a[1]);
				return true;
			case "controlHe":
			case "controlN2":
			case "setSendHeMonitorDataFlag":
				calls.add(a[0]);
				return true;
			default:
				return m.getReturnType() == boolean.class ? true : null;
			}
		});
		// Every permission check answers true.
		IUserPermissions permissions = (IUserPermissions) proxy(IUserPermissions.class,
				(p, m, a) -> m.getReturnType() == boolean.class ? true : null);
		Map<String, Object> services = Map.of(IExpCtrlInterf.class.getName(), console,
				IUserPermissions.class.getName(), permissions);
		return (BundleContext) proxy(BundleContext.class, (p, m, a) -> switch (m.getName()) {
		// Both services have a reference, except the console while consoleConnected is false; the
		// reference's toString is the class name, which getService uses as the map key.
		case "getServiceReference" -> services.containsKey(a[0])
				&& (consoleConnected || !IExpCtrlInterf.class.getName().equals(a[0]))
						? proxy(ServiceReference.class, (r, rm, ra) -> "toString".equals(rm.getName()) ? a[0] : null)
						: null;
		case "getService" -> services.get(a[0].toString());
		case "ungetService" -> true;
		// Every other boolean method answers false and every other method returns null.
		default -> m.getReturnType() == boolean.class ? false : null;
		});
	}
}
