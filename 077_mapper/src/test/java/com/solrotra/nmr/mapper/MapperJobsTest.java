/*
 * Drives the mapper part end to end without a running workbench. One-time setup points user.dir at
 * a shared temporary folder, writes the console's acquisition defaults, hands a proxy
 * BundleContext to the common Activator and starts the mapper one. The proxy services fill shared
 * static state: listeners gathers each IHttpDataListener by data type so a test can play the
 * console's replies, commands records every IExpCommand call, and licensed decides whether the
 * licence service is found. Tests import measurement folders through ImportMapperHandler's private
 * methods and drive views and dialogs with synthetic SWT events. A modal dialog is answered by
 * queuing whenOpen before the call that opens it, then pumping the event loop.
 */
package com.solrotra.nmr.mapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.algorithm.mapper.allfunction.LegendrePolynomial;
import com.solrotra.nmr.algorithm.mapper.helper.MathHelper;
import com.solrotra.nmr.common.interfaces.IExpCommand;
import com.solrotra.nmr.common.interfaces.IUserPermissions;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.interfaces.IRegistLicense;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.mapper.base.MagneticData;
import com.solrotra.nmr.mapper.base.MagneticPoint;
import com.solrotra.nmr.mapper.diaglog.ResultsParamsSettingDialog;
import com.solrotra.nmr.mapper.handler.ImportMapperHandler;
import com.solrotra.nmr.mapper.handler.NewMapperHandler;
import com.solrotra.nmr.mapper.language.Messages;
import com.solrotra.nmr.mapper.manager.ImportMagneticManager;
import com.solrotra.nmr.mapper.manager.MagneticDataManager;
import com.solrotra.nmr.mapper.manager.MapperManager;
import com.solrotra.nmr.mapper.utils.DecomposeUtils;
import com.solrotra.nmr.mapper.utils.IOUtils;
import com.solrotra.nmr.mapper.view.MapperMainView;
import com.solrotra.nmr.mapper.view.chart.MagnetParentChart;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * The part as the program joins it on a fresh user.dir: its Activator starts with a bundle context
 * whose console (IExpCtrlInterf) keeps the listeners per data type, whose IExpCommand records the
 * experiments submitted, and whose licence and permission services answer as each test sets them.
 * The system acquisition defaults (acqupara.xml of the console) are written as 024 would copy them.
 */
class MapperJobsTest {

	/**
	 * Static, so every test shares one folder; each test uses its own measurement name (m1.mpr to
	 * m4.mpr) to avoid clashes.
	 */
	@TempDir
	static Path home;
	private static String savedUserDir;
	private static Display display;
	private static Document pluginXml;
	/**
	 * Filled by the console proxy as the part registers; tests call these listeners to inject
	 * console data such as type 293 for measured points and 295 for mapper errors.
	 */
	private static final Map<Integer, List<IHttpDataListener>> listeners = new HashMap<>();
	/**
	 * Each entry is the IExpCommand method name followed by its arguments; cleared before every
	 * test.
	 */
	private static final List<Object[]> commands = new ArrayList<>();
	/**
	 * When false, getServiceReference answers null for the licence service, which is how the
	 * handlers see an unlicensed system.
	 */
	private static boolean licensed;
	private static final Activator activator = new Activator();
	private static BundleContext context;

	@BeforeAll
	static void start() throws Exception {
		// Skips the whole class, including tests that need no window, when no X display is set.
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		display = Display.getDefault();
		savedUserDir = System.getProperty("user.dir");
		// Must come before any SystemPathManager lookup so the console config and mapper folders
		// resolve under the temp home.
		System.setProperty("user.dir", home.toString());
		try (InputStream in = pluginXml().openStream()) {
			pluginXml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		Path acqu = SystemPathManager.getConsoleConfigPath(CompManager.getInstance().getConsoleVersion()).toPath()
				.resolve("acqupara.xml");
		StringBuilder xml = new StringBuilder("<group name=\"acqupara\">");
		// Each spec is name:type:min:max, and the value is set to the minimum; for example
		// np:integer:16:262144 gives value 16, min 16 and max 262144.
		for (String p : new String[] { "sfrq:real:1:1000", "swhz:real:100:100000", "np:integer:16:262144",
				"acqtime:real:0:100", "plvl1:real:-10:63", "gain:real:0:60" }) {
			String[] f = p.split(":");
			xml.append("<param name=\"" + f[0] + "\" type=\"" + f[1] + "\" value=\"" + f[2] + "\" min=\"" + f[2]
					+ "\" max=\"" + f[3] + "\"/>");
		}
		Files.writeString(acqu, xml.append("</group>"));

		context = context();
		// The common bundle's static context is set by reflection so code that fetches services
		// through it finds the proxies; this has to happen before the mapper Activator starts.
		java.lang.reflect.Field field = com.solrotra.nmr.common.Activator.class.getDeclaredField("context");
		field.setAccessible(true);
		field.set(null, context);
		activator.start(context);
	}

	@AfterAll
	static void stop() throws Exception {
		// Null display means the class was skipped, so nothing was started or changed.
		if (display != null) {
			activator.stop(context);
			System.setProperty("user.dir", savedUserDir);
		}
	}

	@BeforeEach
	void idle() {
		licensed = true;
		// Status 1 is the state in which submission goes through; the travel test shows status 2
		// being refused.
		NmrGlobal.getInstance().setSysStatus(1);
		commands.clear();
	}

	@Test
	void mapperMenuOpensTheViewAndAMeasurementRunsOnTheConsole() throws Exception {
		// menu -> commands -> handlers; the view id the handlers show
		NodeList ids = (NodeList) XPathFactory.newInstance().newXPath().evaluate(
				"//menuContribution[@locationURI='menu:NMR_MENU_ACQU?after=additions']//command/@commandId", pluginXml,
				XPathConstants.NODESET);
		List<String> handlers = new ArrayList<>();
		for (int i = 0; i < ids.getLength(); i++) {
			handlers.add(xpath("//handler[@commandId='" + ids.item(i).getNodeValue() + "']/@class"));
		}
		assertEquals(List.of(NewMapperHandler.class.getName(), ImportMapperHandler.class.getName()), handlers);
		assertEquals(MapperMainView.class.getName(), xpath("//view[@id='" + MapperMainView.ID + "']/@class"));

		// the Activator put the component table and the experiment template in the mapper folder
		Path mapperDir = SystemPathManager.getMapperPath().toPath();
		assertTrue(Files.exists(mapperDir.resolve("table_pc_name_index.csv")));
		assertTrue(Files.exists(mapperDir.resolve("mapper.nmr")));

		// without a licence nothing opens; past licence and permission the handlers go to the
		// workbench, which this test does not run
		licensed = false;
		// The licence reference is null, so both handlers stop and return null.
		assertNull(new ImportMapperHandler().execute(new ExecutionEvent()));
		assertNull(new NewMapperHandler().execute(new ExecutionEvent()));
		licensed = true;
		// With the licence found, the handler gets past licence and permission and reaches the
		// workbench, which is not running, so it throws.
		assertThrows(IllegalStateException.class, () -> new ImportMapperHandler().execute(new ExecutionEvent()));

		// what the import handler does with the folder chosen: a measurement with both ZX curves
		Path project = measurement("m1.mpr");
		// Frequencies become i + 100·shift, so ZX- holds i and ZX+ holds i + 200 at every point.
		saveCurve(project.resolve("fieldmap/ZX/ZX-.xml"), 0);
		saveCurve(project.resolve("fieldmap/ZX/ZX+.xml"), 2);
		// The folder does not exist and has no .mpr name, so checkFile turns it down.
		assertFalse(importFolder(home.resolve("notaproject")), "only .mpr folders are measurements");
		assertTrue(importFolder(project));

		Shell shell = new Shell(display);
		MapperMainView view = new MapperMainView();
		try {
			view.init(viewSite());
			view.createPartControl(shell);
			Combo type = findAll(shell, Combo.class).get(0);
			assertEquals(List.of("400MHz"), Arrays.asList(type.getItems()));
			assertTrue(findAll(shell, Text.class).stream().anyMatch(t -> "magnetcenter".equals(t.getData()) && "50".equals(t.getText())));
			// The three parameter-set buttons start with only the first one selected.
			List<Button> sets = findAll(shell, Button.class).stream().filter(b -> b.getText().startsWith(Messages.ParameterSet)).toList();
			assertEquals(List.of(true, false, false), sets.stream().map(Button::getSelection).toList());

			// the magnetic centre step shows the imported difference of the two curves
			findAll(shell, Button.class).get(1).notifyListeners(SWT.Selection, new Event());
			pump();
			Table points = findAll(shell, Table.class).get(1);
			assertEquals(41, points.getItemCount());
			// ZX+ minus ZX- at point 0: (0 + 200) − (0 + 0) = 200.
			assertEquals("200.0", points.getItem(0).getText(4), "ZX+ minus ZX- at the first point");

			// Start on the first curve: prompt, then the experiment goes to the console
			Button first = findAll(shell, Button.class).stream().filter(b -> b.getText().equals("ZX-\u2206ZX")).findFirst().get();
			// Queued before the menu item fires, so the prompt is answered when the event loop
			// next runs.
			whenOpen(Messages.Title_Prompt, s -> press(s, IDialogConstants.OK_LABEL));
			first.getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
			pump();
			assertEquals(1, commands.size());
			// The first element is the method name; 41 is the number of points.
			assertEquals(List.of("submitMapperExp", 1, true, 41, 30.0, 40.0, 80.0, 2000, 2.5), Arrays.asList(commands.get(0)));

			// the console answers with the 41 points: the curve is drawn and saved
			Double[] height = new Double[41], freq = new Double[41], weight = new Double[41], angle = new Double[41];
			for (int i = 0; i < 41; i++) {
				height[i] = 40.0 + i;
				freq[i] = 400.0 + i * 1e-6;
				weight[i] = 1.0;
				angle[i] = 144.0 * i;
			}
			// Plays the console's reply to every listener registered for data type 293.
			for (IHttpDataListener l : listeners.get(293)) {
				l.handleHttpData(293, "1", List.of(height, freq, weight, angle));
			}
			// The prompt after the reply is dismissed by disposing it.
			whenOpen(Messages.Title_Prompt, Shell::dispose);
			pump();
			MagneticData saved = IOUtils.loadMagneticData(project.resolve("fieldmap/ZX/ZX-.xml").toString());
			assertEquals(41, saved.getMagneticlist().size());
			// The first console height of 40.0 is stored as 30.0.
			assertEquals(30.0f, saved.getMagneticlist().get(0).getZHeight(), "console height less the spacer");
			// Frequency is stored relative to the first point: (400 + 5e-6) − 400 = 5e-6, scaled
			// by 1e6 to 5 Hz at point 5.
			assertEquals(5.0, saved.getMagneticlist().get(5).getFrequency(), 1e-6, "Hz from the first point");
			assertEquals(5.0, Double.parseDouble(points.getItem(5).getText(4)), 1e-6);

			// the phase, field map and analysis steps build on the same measurement
			for (int step = 2; step <= 4; step++) {
				// Buttons 2 to 4 are the later steps; each must leave at least one chart in the
				// shell.
				findAll(shell, Button.class).get(step).notifyListeners(SWT.Selection, new Event());
				pump();
				assertFalse(findAll(shell, org.swtchart.Chart.class).isEmpty(), "step " + step);
			}
		} finally {
			view.dispose();
			shell.dispose();
		}
	}

	@Test
	void resultsParameterDialogKeepsMNotAboveN() {
		Shell parent = new Shell(display);
		ResultsParamsSettingDialog dialog = new ResultsParamsSettingDialog(parent);
		boolean[] refused = new boolean[1];
		// dialog.open blocks in its own event loop, so the work is queued to run once that loop is
		// spinning.
		display.asyncExec(() -> {
			Shell shell = dialog.getShell();
			List<Spinner> spinners = findAll(shell, Spinner.class);
			// n = 2 and m = 3, so m is above n.
			spinners.get(0).setSelection(2);
			spinners.get(1).setSelection(3);
			// Queued before OK is pressed so it runs inside the error box's loop, marks the
			// refusal and disposes the message shell.
			display.asyncExec(() -> {
				for (Shell s : display.getShells()) {
					if (s != shell && s != parent && Messages.ParamterSetting.equals(s.getText())) {
						refused[0] = true;
						s.dispose();
					}
				}
			});
			press(shell, IDialogConstants.OK_LABEL);
			assertFalse(shell.isDisposed(), "m > n keeps the dialog open");
			// −2 is not above n, so the next OK closes the dialog with Window.OK.
			spinners.get(1).setSelection(-2);
			press(shell, IDialogConstants.OK_LABEL);
		});
		try {
			assertEquals(Window.OK, dialog.open());
			assertTrue(refused[0], "m > n is reported");
		} finally {
			parent.dispose();
		}
	}

	@Test
	void decompositionFindsTheTermsByTheirTableNames() throws Exception {
		// Order n = 2, m = 2 yields nine names in table order; m = 2 above n = 1 yields none.
		assertEquals(List.of("Z0", "Z1", "Z2", "X1", "Y1", "ZX", "ZY", "X2-Y2", "XY"),
				DecomposeUtils.loadCoilNameByPolynomialComponent(2, 2));
		assertEquals(List.of(), DecomposeUtils.loadCoilNameByPolynomialComponent(1, 2));

		assertTrue(importFolder(measurement("m2.mpr")));
		try {
			// The component count comes from the bundled decomposition.mdat of the imported
			// measurement.
			assertEquals(25, MagneticDataManager.getInstance().getDecomConfig().getDeccomponent().length);
			// a field of 5 x1 + 2 z1 along the helix the mapper travels (radius 8.5, 40 mm, 41 points)
			int n = 41;
			double[] x = new double[n], y = new double[n], z = new double[n];
			for (int i = 0; i < n; i++) {
				// Angle steps by 144 degrees, wrapped into 0 to 360; for example i = 3 gives 432 −
				// 360 = 72 degrees.
				double phi = MathHelper.floorMod(144.0 * i - 360, 360) * Math.PI / 180;
				x[i] = 0.85 * Math.cos(phi);
				y[i] = 0.85 * Math.sin(phi);
				// z runs from −2.0 at i = 0 to 2.0 at i = 40 in steps of 0.1.
				z[i] = (-20.0 + i) / 10;
			}
			double[] bx = LegendrePolynomial.LegendreP_nm(x, y, z, 1, 1).getBs();
			double[] bz = LegendrePolynomial.LegendreP_nm(x, y, z, 1, 0).getBs();
			List<MagneticPoint> list = new LinkedList<>();
			for (int i = 0; i < n; i++) {
				// The field is 5 times the x1 term plus 2 times the z1 term, so decomposition
				// should find x1 = 5, z1 = 2 and y1 = 0.
				list.add(new MagneticPoint(i, 0, 8.5f, 0, 5 * bx[i] + 2 * bz[i], 1));
			}
			MagneticData data = new MagneticData(list, 0, 0, 0, 0);
			data.saveParams(n, 50, 0, 0, 1, 144, 40, 0);

			Map<String, String> result = DecomposeUtils.executeDecomposition(data, "ZX");
			// Keys keep their insertion order, and the ZX choice limits them to these seven.
			assertEquals(List.of("z0", "z1", "z2", "x1", "y1", "zx", "zy"), new ArrayList<>(result.keySet()),
					"the ZX selection of the 400MHz magnet");
			assertEquals("5.00", result.get("x1"));
			assertEquals("2.00", result.get("z1"));
			assertEquals(0.0, Double.parseDouble(result.get("y1")), 1e-9);
		} finally {
			MagneticDataManager.getInstance().clear();
		}
	}

	@Test
	void measurementOutsideTheMapperTravelIsRefused() throws Exception {
		assertTrue(importFolder(measurement("m3.mpr")));
		try {
			NmrGlobal.getInstance().setSysStatus(2);
			// A busy status refuses before any command reaches the console.
			assertFalse(MapperManager.getInstance().submitMapperExp(1), "busy system");

			NmrGlobal.getInstance().setSysStatus(1);
			// A trajectory of 120 is beyond the travel, so submit opens an error dialog; whenOpen
			// is queued first so that dialog's loop runs it.
			MagneticDataManager.getInstance().getActivityMap().put("trajectorylength", "120");
			boolean[] shown = new boolean[1];
			whenOpen(Messages.Table_Column_Error, s -> shown[0] = true);
			assertFalse(MapperManager.getInstance().submitMapperExp(1));
			assertTrue(shown[0]);
			assertEquals(List.of(), commands);
		} finally {
			MagneticDataManager.getInstance().clear();
		}
	}

	@Test
	void aMeasurementWritesItsPointCountIntoTheExperimentFile() throws Exception {
		assertTrue(importFolder(measurement("m4.mpr")));
		try {
			assertTrue(MapperManager.getInstance().submitMapperExp(1));
			ParameterSet acqu = new WnmrIn().readWorkSpaceInNmrFile(
					SystemPathManager.getMapperPath().toPath().resolve("mapper.nmr").toFile(), "", "", false, false)
					.getParameterSet("acqupara");
			// The experiment file gets one d1 per point, 41 here, and array names d1 as the
			// arrayed parameter.
			assertEquals(41, ((List<?>) acqu.getParameter("d1").getArrayValue()).size(), "one d1 per point");
			assertEquals("d1", acqu.getParameter("array").getStringValue());
		} finally {
			MagneticDataManager.getInstance().clear();
		}
	}

	@Test
	void consoleMapperErrorStopsTheExperimentOnlyWhenRaised() {
		// Registered for type 295 during Activator start.
		IHttpDataListener manager = listeners.get(295).get(0);
		// Value "0" sends nothing; "1" sends exactly one command named aa.
		manager.handleHttpData(295, "4", "0");
		assertEquals(List.of(), commands);
		manager.handleHttpData(295, "4", "1");
		assertEquals(List.of("aa"), commands.stream().map(c -> c[0]).toList());
	}

	@Test
	void aClickInTheMagnetChartKeepsTheViewAndADragStillZooms() {
		Shell shell = new Shell(display);
		try {
			shell.setLayout(new FillLayout());
			MagnetParentChart chart = new MagnetParentChart(shell, SWT.NONE);
			shell.setSize(600, 400);
			shell.layout();
			MagneticData data = new MagneticData(new LinkedList<>(List.of(new MagneticPoint(30, 1000),
					new MagneticPoint(70, 2000))), 1000, 2000, 70, 30);
			// The ranges get a 20% margin each side: X 1000 to 2000 becomes 800 to 2200, Y 30 to
			// 70 becomes 22 to 78.
			chart.setXRange(data);
			chart.setYRange(data);
			chart.redraw();
			Composite plot = chart.getPlotArea();
			assertTrue(plot.getBounds().width > 100 && plot.getBounds().height > 100, plot.getBounds().toString());
			int x = plot.getBounds().x + 50;
			int y = 40;
			// a left click, and a right click as for the context menu, at one point
			for (int button : new int[] { 1, 3 }) {
				// A press and release at one point, with either button, must leave both axis
				// ranges unchanged.
				mouse(plot, SWT.MouseDown, button, x, y);
				mouse(plot, SWT.MouseUp, button, x, y);
				chart.redraw();
				assertEquals(800, chart.getAxisSet().getXAxis(0).getRange().lower, 1e-6, "button " + button);
				assertEquals(2200, chart.getAxisSet().getXAxis(0).getRange().upper, 1e-6, "button " + button);
				assertEquals(22, chart.getAxisSet().getYAxis(0).getRange().lower, 1e-6, "button " + button);
				assertEquals(78, chart.getAxisSet().getYAxis(0).getRange().upper, 1e-6, "button " + button);
			}
			// a box dragged from the middle to the end of the plot zooms to its upper right quarter
			int w = plot.getBounds().width;
			int h = plot.getBounds().height;
			// Dragging from the centre to the top-right corner: screen y grows downward, so y = 1
			// is the top, and the new lower bounds are the centre, 1500 and 50.
			mouse(plot, SWT.MouseDown, 1, w / 2, h / 2);
			mouse(plot, SWT.MouseUp, 1, w - 1, 1);
			// Tolerance is two pixels of the 1400-wide X span; on Y it is one pixel of the 56
			// span.
			assertEquals(1500, chart.getAxisSet().getXAxis(0).getRange().lower, 2800.0 / w);
			assertEquals(50, chart.getAxisSet().getYAxis(0).getRange().lower, 56.0 / h);
		} finally {
			shell.dispose();
		}
	}

	private static void mouse(Control target, int type, int button, int x, int y) {
		// Delivered straight to the control's listeners, with no real OS input.
		Event event = new Event();
		event.button = button;
		event.x = x;
		event.y = y;
		target.notifyListeners(type, event);
	}

	// ---- helpers ----

	/** A measurement folder as a new one is set up: the bundled configuration files. */
	private static Path measurement(String name) throws Exception {
		Path dir = home.resolve(name);
		Files.createDirectories(dir);
		for (String f : new String[] { "mapper.mdat", "acquparams.mdat", "magnet.mdat", "decomposition.mdat" }) {
			// Copies four bundled config files from the mapper bundle's /config resources, as a
			// new measurement gets them.
			try (InputStream in = Activator.class.getResourceAsStream("/config/" + f)) {
				Files.write(dir.resolve(f), in.readAllBytes());
			}
		}
		return dir;
	}

	/** 41 points along the 40 mm trajectory at 400 MHz, frequencies offset by shift Hz. */
	private static void saveCurve(Path file, double shift) {
		List<MagneticPoint> list = new LinkedList<>();
		for (int i = 0; i < 41; i++) {
			// Frequency is i + 100·shift, so a shift of 2 adds 200, not 2.
			list.add(new MagneticPoint(30 + i, 144 * i, 8.5f, 0, i + shift * 100, 1));
		}
		MagneticData data = new MagneticData(list, 0, 40, 70, 30);
		data.saveParams(41, 50, 0, 0, 1, 144, 40, 400e6);
		assertTrue(IOUtils.saveMagneticDataToFile(file.toString(), data));
	}

	/** What ImportMapperHandler does with the folder its dialog returns. */
	private static boolean importFolder(Path dir) throws Exception {
		// Sets the path and flag the import dialog would leave before calling the private methods
		// by reflection; ReadFile runs only when checkFile returns true.
		ImportMagneticManager.getInstance().setFilePath(dir.toString());
		ImportMagneticManager.getInstance().setFlag(true);
		ImportMapperHandler handler = new ImportMapperHandler();
		Method check = ImportMapperHandler.class.getDeclaredMethod("checkFile", String.class);
		check.setAccessible(true);
		if (!(Boolean) check.invoke(handler, dir.toString())) {
			return false;
		}
		Method read = ImportMapperHandler.class.getDeclaredMethod("ReadFile", String.class);
		read.setAccessible(true);
		read.invoke(handler, dir.toString());
		return true;
	}

	private static IViewSite viewSite() {
		// Every action-bar method other than the two managers answers null.
		IActionBars bars = (IActionBars) proxy(IActionBars.class, (p, m, a) -> switch (m.getName()) {
			case "getToolBarManager" -> new ToolBarManager();
			case "getMenuManager" -> new MenuManager();
			default -> null;
		});
		return (IViewSite) proxy(IViewSite.class, (p, m, a) -> m.getName().equals("getActionBars") ? bars : null);
	}

	private static String xpath(String expression) throws Exception {
		String value = XPathFactory.newInstance().newXPath().evaluate(expression, pluginXml);
		// An empty result means the plugin.xml lookup failed, so it is reported with the
		// expression.
		assertFalse(value.isEmpty(), expression);
		return value;
	}

	/** Acts on the dialog titled title once the event loop runs, then makes sure it is gone. */
	private static void whenOpen(String title, Consumer<Shell> action) {
		// Runs on the next event-loop pass; when no visible shell has the title, the
		// AssertionError is thrown on the UI thread and surfaces through whoever pumps the loop.
		display.asyncExec(() -> {
			for (Shell shell : display.getShells()) {
				if (!shell.isDisposed() && title.equals(shell.getText()) && shell.isVisible()) {
					try {
						action.accept(shell);
					} finally {
						// Disposing even when the action leaves the shell open ends its modal
						// loop, so the caller does not hang.
						if (!shell.isDisposed()) {
							shell.dispose();
						}
					}
					return;
				}
			}
			throw new AssertionError("no dialog " + title);
		});
	}

	private static void press(Shell shell, String label) {
		// get() throws when no button carries the label.
		findAll(shell, Button.class).stream().filter(b -> label.equals(b.getText())).findFirst().get()
				.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Depth-first, each parent before its children, so list indices follow widget-tree order.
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
		// readAndDispatch returns false once the queue is empty, so this drains all pending work
		// and then stops.
		while (display.readAndDispatch()) {
			// run the pending UI work
		}
	}

	private static BundleContext context() {
		Object console = proxy(IExpCtrlInterf.class, (p, m, a) -> {
			if (m.getName().equals("addHttpDataListener")) {
				// Listeners are kept per data-type id; any method returning boolean answers true.
				listeners.computeIfAbsent((Integer) a[0], k -> new ArrayList<>()).add((IHttpDataListener) a[1]);
			}
			return m.getReturnType() == boolean.class ? true : null;
		});
		Object expCommand = proxy(IExpCommand.class, (p, m, a) -> {
			// With no arguments a is null, so the record holds only the method name.
			Object[] call = new Object[a == null ? 1 : a.length + 1];
			call[0] = m.getName();
			if (a != null) {
				System.arraycopy(a, 0, call, 1, a.length);
			}
			commands.add(call);
			return m.getReturnType() == boolean.class ? true : null;
		});
		Object license = proxy(IRegistLicense.class, (p, m, a) -> switch (m.getName()) {
			case "getModuleState" -> 6;
			case "getStateInfo" -> "";
			default -> null;
		});
		Object permissions = proxy(IUserPermissions.class, (p, m, a) -> m.getReturnType() == boolean.class ? true : null);
		Map<String, Object> services = Map.of(IExpCtrlInterf.class.getName(), console, IExpCommand.class.getName(), expCommand,
				IRegistLicense.class.getName(), license, IUserPermissions.class.getName(), permissions);
		return (BundleContext) proxy(BundleContext.class, (p, m, a) -> switch (m.getName()) {
			case "registerService" -> proxy(ServiceRegistration.class, (r, rm, ra) -> null);
			// The licence reference is null unless licensed. The reference proxy answers every
			// call, toString included, with the service name, so getService's toString recovers
			// the map key.
			case "getServiceReference" -> services.containsKey(a[0]) && (licensed || !a[0].equals(IRegistLicense.class.getName()))
					? proxy(ServiceReference.class, (r, rm, ra) -> a[0]) : null;
			case "getService" -> services.get(a[0].toString());
			// Other boolean calls answer true and the rest null.
			default -> m.getReturnType() == boolean.class ? true : null;
		});
	}

	private static Object proxy(Class<?> type, InvocationHandler handler) {
		return Proxy.newProxyInstance(MapperJobsTest.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	private static URL pluginXml() throws Exception {
		// plugin.xml is looked up beside the mapper Activator's code location.
		URL root = Activator.class.getProtectionDomain().getCodeSource().getLocation();
		return new URL(root, "plugin.xml");
	}
}
