/*
 * Exercises the gradient calibration bundle inside one SWT shell. Each test starts the Activator
 * with a proxy BundleContext whose IExpCtrlInterf proxy stores listeners per reply code and
 * records every other call as its name followed by its arguments. Tests build views, feed console
 * replies through reply, spin the display until widgets show the outcome and check the recorded
 * calls. The manager singleton carries across tests, so tearDown stops its timeout and removes its
 * listeners before the shell is disposed and the activator stopped.
 */
package com.solrotra.nmr.gradtest;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.consolecomm.conf.GlobalConf;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.consolecomm.util.GradCalibrationUtil;
import com.solrotra.nmr.gradtest.language.Messages;
import com.solrotra.nmr.gradtest.manager.GradStaticCurrenCalManager;
import com.solrotra.nmr.gradtest.view.GradCalibrationView;
import com.solrotra.nmr.gradtest.view.StaticCurrentChart;
import com.solrotra.nmr.gradtest.view.StaticCurrentDisplayView;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.swtchart.ISeries;

/**
 * Gradient calibration as the bundle runs it: the Activator registers the manager for the console
 * replies, the views send commands through IExpCtrlInterf (here a stand-in recording the calls)
 * and replies fed back through the registered listener update the view and the history chart.
 * Needs an X display (DISPLAY=:99).
 */
class GradCalibrationTest {

	/**
	 * Reply payload for code 265. With Slope 0.5 and Intercept 2 an ADC value of 1000 shows as
	 * 0.5*1000+2 = 502 μA, 1200 as 602 and 800 as 402. Interval 12 fills the interval field, and
	 * Threshold 50 is the value of the threshold series.
	 */
	private static final String CONFIG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><parameters>"
			+ "<AutomatedMode><param name=\"TimedMode\" value=\"0\" type=\"integer\" Interval=\"12\"/></AutomatedMode>"
			+ "<ManualMode><param name=\"MeasureMode\" value=\"0\" type=\"integer\" Timeout=\"1\"/>"
			+ "<param name=\"CalibrateMode\" value=\"0\" type=\"integer\" Timeout=\"30\"/></ManualMode>"
			+ "<RealTime><param name=\"RealTime\" Threshold=\"50\" Calibrate=\"false\"/></RealTime>"
			+ "<StaticCurrent><param name=\"Current\" Slope=\"0.5\" Intercept=\"2\"/></StaticCurrent>"
			+ "</parameters>";

	@TempDir
	Path base;
	private String userDir;
	/**
	 * Each entry is the method name followed by its arguments in call order; a call with no
	 * arguments gives a one-element array.
	 */
	private final List<Object[]> calls = new ArrayList<>();
	/**
	 * Sorted by reply code so the registered codes compare as an ascending list.
	 */
	private final Map<Integer, IHttpDataListener> listeners = new TreeMap<>();
	/**
	 * Read by the proxy context at lookup time: false makes getServiceReference return null for
	 * IExpCtrlInterf.
	 */
	private boolean serviceRegistered = true;
	/**
	 * Returned by every recorded console method whose return type is boolean.
	 */
	private boolean consoleAccepts = true;
	private final Activator activator = new Activator();
	/**
	 * Singleton, so its state carries across tests unless tearDown clears it.
	 */
	private final GradStaticCurrenCalManager manager = GradStaticCurrenCalManager.getInstance();
	private Display display;
	private Shell shell;

	@BeforeEach
	void setUp() {
		// Saved so tearDown can restore it, since each test gets its own temp base.
		userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", base.toString()); // record file goes under system/
		GlobalConf.getInstance().setIsUI(true);
		NMRGlobal.getInstance().setConsoleVersion("Quantum-II");
		NmrGlobal.getInstance().setSysStatus(1);
		display = Display.getDefault();
		shell = new Shell(display);
		shell.setSize(900, 700);
	}

	@AfterEach
	void tearDown() throws Exception {
		manager.stopCheckCalTimeout();
		manager.removeStaticCurrentListeners();
		while (display.readAndDispatch()) {
			// run what the replies queued before the view goes
		}
		shell.dispose();
		activator.stop(context());
		System.setProperty("user.dir", userDir);
	}

	@Test
	void calibrationViewSendsCommandsAndFollowsReplies() throws Exception {
		activator.start(context());
		// Starting the activator registers one listener for each of these reply codes.
		assertEquals(List.of(265, 357, 358, 359, 360, 361), new ArrayList<>(listeners.keySet()));
		new GradCalibrationView().createPartControl(shell);
		// The interval field is the Text whose tooltip is "Min:3".
		Text interval = find(Text.class, t -> "Min:3".equals(t.getToolTipText()));

		assertTrue(manager.askCtrlConfig());
		assertCall(0, "askCtrlConfig", "gradCalibrate.xml");
		reply(265, "gradCalibrate.xml", CONFIG);
		// The config reply reaches the widget through the display queue, so spin runs events until
		// "12" shows.
		spin(() -> "12".equals(interval.getText()));

		click(Messages.START);
		// 12 is the interval parsed from CONFIG.
		assertCall(1, "startAutoGradCal", 12);
		reply(357, 12, null);
		// Acknowledging the start makes the manager write the config back with TimedMode set to 1.
		assertCall(2, "updateCtrlConfig", "gradCalibrate.xml");
		assertTrue(((String) calls.get(2)[2]).contains("name=\"TimedMode\" value=\"1\""));
		spin(() -> find(Label.class, l -> l.getText().contains("AutoMode is running")) != null);

		click(Messages.STOP);
		assertCall(3, "stopGradAutoCal");
		reply(358, null, null);
		assertEquals(0, manager.getCurrentMode());

		reply(361, new String[] {"3", "1000", "2024-05-06 07:08:09"}, null);
		Text current = find(Text.class, t -> t.getText().contains("μA (ADC:"));
		// The text shows the converted current with two decimals, followed by the raw ADC value.
		spin(() -> current.getText().equals(String.format("%.2f", 502.0) + "μA (ADC:1000)"));
		// The reply is also stored as one record under the temporary user.dir.
		assertEquals(1, GradCalibrationUtil.loadRecords().size());
		Thread.sleep(1100); // let the timed-mode wait thread see the cancel before the next test
	}

	@Test
	void historyChartShowsRecordsAndNewReplies() throws Exception {
		activator.start(context());
		reply(265, "gradCalibrate.xml", CONFIG);
		reply(361, new String[] {"3", "1000", "2024-05-06 07:08:09"}, null);
		reply(361, new String[] {"3", "1200", "2024-05-06 07:09:09"}, null);
		new StaticCurrentDisplayView().createPartControl(shell);
		StaticCurrentChart chart = find(StaticCurrentChart.class, c -> true);
		ISeries currentLine = chart.getSeriesSet().getSeries("Current Record");
		// Two records were saved before the view existed, so the chart must load both from
		// history.
		spin(() -> currentLine.getYSeries().length == 2);

		reply(361, new String[] {"3", "800", "2024-05-06 07:10:09"}, null);
		// A reply after the view exists is appended live as the third point.
		spin(() -> currentLine.getYSeries().length == 3);
		assertArrayEquals(new double[] {502, 602, 402}, currentLine.getYSeries());
		assertArrayEquals(new double[] {1000, 1200, 800}, chart.getSeriesSet().getSeries("ADCValue Record").getYSeries());
		assertEquals(50, chart.getSeriesSet().getSeries("1").getYSeries()[0]); // threshold line
	}

	@Test
	void consoleNotConnectedSendsNothing() throws Exception {
		serviceRegistered = false;
		// With no reference, the activator registers no listeners and the manager has no console
		// to call.
		activator.start(context());
		assertTrue(listeners.isEmpty());
		// Called directly because no listener exists to route the config.
		manager.handleHttpData(265, "gradCalibrate.xml", CONFIG);
		assertFalse(manager.askCtrlConfig());
		assertFalse(manager.doGradAutoCal());
		assertFalse(manager.doGradManualCal(true));
		assertTrue(calls.isEmpty());

		serviceRegistered = true;
		consoleAccepts = false; // service up, console link down
		// Each of these two now reaches the console proxy once and gets false, hence two recorded
		// calls.
		assertFalse(manager.doGradAutoCal());
		assertFalse(manager.stopGradAutoCal());
		assertEquals(2, calls.size());
	}

	@Test
	void unansweredManualMeasureTimesOutAndEndsReading() throws Exception {
		activator.start(context());
		reply(265, "gradCalibrate.xml", CONFIG);
		assertTrue(manager.doGradManualCal(false));
		// false is the argument passed in, and 1 matches MeasureMode's Timeout in CONFIG.
		assertCall(0, "startGradManualCal", false, 1);
		reply(359, false, 1);
		// The acknowledgement puts the manager in mode 3 and writes MeasureMode value 1 back as
		// the second call.
		assertEquals(3, manager.getCurrentMode());
		assertTrue(((String) calls.get(1)[2]).contains("name=\"MeasureMode\" value=\"1\""));

		long end = System.currentTimeMillis() + 5000;
		// No further reply is sent, so the third call is expected from the manager's own timeout;
		// the wait allows up to 5 seconds.
		while (calls.size() < 3 && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertCall(2, "sendGradStaticCurrentOver");
		assertEquals(0, manager.getCurrentMode());
	}

	@Test
	void badIntervalAndBrokenConfigAreRejected() throws Exception {
		activator.start(context());
		new GradCalibrationView().createPartControl(shell);
		reply(265, "gradCalibrate.xml", CONFIG);
		Text interval = find(Text.class, t -> "Min:3".equals(t.getToolTipText()));
		spin(() -> "12".equals(interval.getText()));

		// 2 is rejected on focus-out: the field goes back to 12 and nothing is sent.
		interval.setText("2");
		interval.notifyListeners(SWT.FocusOut, new Event());
		assertEquals("12", interval.getText());
		assertTrue(calls.isEmpty());

		interval.setText("20");
		interval.notifyListeners(SWT.FocusOut, new Event());
		assertCall(0, "updateCtrlConfig", "gradCalibrate.xml");
		assertTrue(((String) calls.get(0)[2]).contains("Interval=\"20\""));

		// A truncated config does not replace the parsed values, so the interval set above is
		// still 20.
		reply(265, "gradCalibrate.xml", "<parameters><AutomatedMode>");
		assertEquals("20", manager.getParam("AutomatedMode", "TimedMode", "Interval", true));
	}

	@Test
	void intervalBeyondTheIntRangeIsRestored() throws Exception {
		activator.start(context());
		new GradCalibrationView().createPartControl(shell);
		reply(265, "gradCalibrate.xml", CONFIG);
		Text interval = find(Text.class, t -> "Min:3".equals(t.getToolTipText()));
		spin(() -> "12".equals(interval.getText()));

		// Exceeds the int maximum of 2147483647 and is rejected like a value under the minimum.
		interval.setText("99999999999");
		interval.notifyListeners(SWT.FocusOut, new Event());
		assertEquals("12", interval.getText());
		assertTrue(calls.isEmpty());
	}

	@Test
	void nonDigitRestoresTheWholeTypedValue() throws Exception {
		activator.start(context());
		new GradCalibrationView().createPartControl(shell);
		reply(265, "gradCalibrate.xml", CONFIG);
		Text interval = find(Text.class, t -> "Min:3".equals(t.getToolTipText()));
		spin(() -> "12".equals(interval.getText()));

		// With the caret after "12", inserting 5 gives "125"; the refused "x" queues a restore of
		// that typed value, which the loop below runs.
		interval.setSelection(2);
		interval.insert("5");
		interval.insert("x");
		while (display.readAndDispatch()) {
			// run the restore queued by the refused key
		}
		assertEquals("125", interval.getText());
	}

	private void reply(int code, Object data, Object minor) {
		// Codes with no registered listener go straight to the manager.
		listeners.getOrDefault(code, manager).handleHttpData(code, data, minor);
	}

	/**
	 * Checks the method name and only the leading arguments given, so later ones such as the XML
	 * text stay unchecked.
	 */
	private void assertCall(int index, String method, Object... args) {
		assertTrue(calls.size() > index, "no call " + index + ", calls: " + calls.size());
		Object[] call = calls.get(index);
		assertEquals(method, call[0]);
		for (int i = 0; i < args.length; i++) {
			assertEquals(args[i], call[i + 1]);
		}
	}

	private void click(String label) {
		find(Button.class, b -> label.equals(b.getText())).notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Runs UI events until done holds, failing after 5 seconds; when the queue is empty, a 20 ms
	 * timer makes sleep wake so the condition is checked again.
	 */
	private void spin(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> { });
				display.sleep();
			}
		}
	}

	private <T extends Control> T find(Class<T> type, Predicate<T> match) {
		return find(shell, type, match);
	}

	/**
	 * Depth-first search that tests a control before its children and returns the first match, or
	 * null if none matches.
	 */
	private static <T extends Control> T find(Control c, Class<T> type, Predicate<T> match) {
		if (type.isInstance(c) && match.test(type.cast(c))) {
			return type.cast(c);
		}
		if (c instanceof Composite) {
			for (Control child : ((Composite) c).getChildren()) {
				T found = find(child, type, match);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private BundleContext context() {
		// Listener registration is stored and removal is accepted unrecorded; every other call is
		// recorded, then returns consoleAccepts for boolean methods and null otherwise.
		IExpCtrlInterf console = (IExpCtrlInterf) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {IExpCtrlInterf.class}, (p, m, a) -> {
					if (m.getName().equals("addHttpDataListener")) {
						listeners.put((Integer) a[0], (IHttpDataListener) a[1]);
						return true;
					}
					if (m.getName().equals("removeHttpDataListener")) {
						return true;
					}
					Object[] call = new Object[a == null ? 1 : a.length + 1];
					call[0] = m.getName();
					if (a != null) {
						System.arraycopy(a, 0, call, 1, a.length);
					}
					calls.add(call);
					return m.getReturnType() == boolean.class ? consoleAccepts : null;
				});
		ServiceReference<?> ref = (ServiceReference<?>) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {ServiceReference.class}, (p, m, a) -> null);
		return (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {BundleContext.class}, (p, m, a) -> {
					switch (m.getName()) {
					case "getServiceReference":
						// serviceRegistered is read at call time, while getService always returns
						// the console proxy.
						return serviceRegistered && IExpCtrlInterf.class.getName().equals(a[0]) ? ref : null;
					case "getService":
						return console;
					default:
						// Any other boolean method answers false, and everything else returns
						// null.
						return m.getReturnType() == boolean.class ? false : null;
					}
				});
	}
}
