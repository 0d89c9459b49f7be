package com.solrotra.nmr.console.standin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.consolecomm.conf.GlobalConf;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.INMRHttp;
import com.solrotra.nmr.consolecomm.params.ExpInfoParam;
import com.solrotra.nmr.consolecomm.params.FidInfoParam;
import com.solrotra.nmr.consolecomm.util.GradCalibrationUtil;
import com.solrotra.nmr.http.NMRHttpImp;
import com.solrotra.nmr.ui_expctrl.Activator;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * The program's side as it starts (054's INMRHttp, 126's Activator reading http.ini and
 * registering UiExpCtrl) against the stand-in console on the ports of that http.ini: packages go
 * out through UiExpCtrl, the answers come back to the listeners the UI parts register.
 */
class ConsoleLinkTest {

	@TempDir
	Path dir;
	private String userDir;
	private final Map<String, Object> services = new ConcurrentHashMap<>();
	private final Activator activator = new Activator();
	private final Map<Integer, List<Object>> got = new ConcurrentHashMap<>();
	private ConsoleStandIn console;
	private IExpCtrlInterf ui;

	@BeforeEach
	void setUp() throws Exception {
		userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", dir.toString());
		GlobalConf.getInstance().setIsUI(true);
		int uiPort = freePort();
		int consolePort = freePort();
		Path conf = dir.resolve("system/instruments/Quantum-I-Plus/config");
		Files.createDirectories(conf);
		Files.writeString(conf.resolve("http.ini"), "[server]\nport=" + uiPort + "\ntimeout=4\n[client]\nip=127.0.0.1\nport="
				+ consolePort + "\ntimeout=4\n");
		services.put(INMRHttp.class.getName(), new NMRHttpImp());
		activator.start(context());
		ui = (IExpCtrlInterf) services.get(IExpCtrlInterf.class.getName());
		for (int type : new int[] { 1, 7, 21, 48, 145, 146, 265, 297 }) {
			got.put(type, new CopyOnWriteArrayList<>());
			ui.addHttpDataListener(type, (info, data, minor) -> got.get(info).add(info == 7 || info == 265 ? minor : data));
		}
		console = new ConsoleStandIn(uiPort, 4);
		assertTrue(console.start(consolePort));
		Thread t = new Thread(() -> {
			try {
				console.run();
			} catch (InterruptedException e) {
				// test over
			}
		});
		t.setDaemon(true);
		t.start();
	}

	@AfterEach
	void tearDown() throws Exception {
		console.close();
		activator.stop(context());
		System.setProperty("user.dir", userDir);
	}

	@Test
	void handshakeAndFirmwareImageAreAnswered() throws Exception {
		assertTrue(ui.askSysStatus());
		assertEquals(1, await(1, 1));
		assertTrue(ui.disconnByHand());
		assertEquals(0, await(1, 2));
		assertTrue(ui.syncIpAddr());
		assertEquals(1, await(1, 3));

		// binary: 108's command package out, the upgrade result back
		assertTrue(ui.updateHWFirmware(3, new byte[] { 1, 2, 3, 4, 5 }));
		assertEquals(1, await(145, 1));
	}

	@Test
	void parametersAskedForComeBackInTheFormTheCallersParse() throws Exception {
		Path conf = dir.resolve("system/instruments/Quantum-I-Plus/config");
		Files.writeString(conf.resolve("hardware.xml"), "<hardware>\n<shimcoil id=\"s\" coilnum=\"2\" shimtype=\"Normal\""
				+ " resolution=\"16bit\" ctrlinterface=\"CAN\" />\n<lock id=\"lock\" type=\"Analog\" />\n</hardware>\n");
		console.conf = conf.toFile();

		assertTrue(ui.queryVersionNo(3));
		assertArrayEquals(new String[] { "3", "1.0" }, (String[]) await(146, 1));

		assertTrue(ui.askCtrlConfig("gradCalibrate.xml"));
		assertEquals("60", GradCalibrationUtil.parseContents((String) await(265, 1)).get("AutomatedMode").get("TimedMode")
				.getAttributes().get("Interval"));
		assertTrue(ui.updateCtrlConfig("digitalLockParam", "<p a=\"1\"/>"));
		assertTrue(ui.askCtrlConfig("digitalLockParam"));
		assertEquals("<p a=\"1\"/>", await(265, 2));

		// at the program's start (after the shim values) the lock type of its hardware.xml
		assertTrue(ui.sendUIStartSignal());
		assertEquals("Analog", await(297, 1));
	}

	@Test
	void acquisitionReturnsTheFidOfTheExperimentsParameters() throws Exception {
		ExpInfoParam exp = new ExpInfoParam();
		exp.nmrFilePath = "/data/proton.nmr";
		exp.parameters = "<param name=\"np\" type=\"INTEGER\" value=\"1024\"/>\n"
				+ "<param name=\"ns\" type=\"INTEGER\" value=\"2\"/>\n"
				+ "<param name=\"swhz\" type=\"REAL\" value=\"8000\"/>\n"
				+ "<param name=\"sfrq\" type=\"REAL\" value=\"400\"/>\n"
				+ "<param name=\"frqohz\" type=\"REAL\" value=\"200\"/>\n";
		exp.pulseSeq = "s2pul";
		assertTrue(ui.submitExp(List.of(exp)));

		String[] started = (String[]) await(48, 1);
		assertArrayEquals(new String[] { "/data/proton.nmr", "" }, new String[] { started[0], started[1] });
		String[] finished = (String[]) await(21, 1);
		assertEquals("true", finished[4]);
		assertEquals(1, await(1, 2));
		assertEquals(12, got.get(1).get(0));

		assertEquals(2, got.get(7).size());
		FidInfoParam fid = (FidInfoParam) got.get(7).get(1);
		assertEquals("/data/proton.nmr|", fid.fidPath);
		assertEquals(1024, fid.pointNum);
		assertEquals(0, fid.traceNo);
		// strongest line: 1.25 ppm at 400 MHz, 200 Hz below it is the carrier -> 300 Hz above it,
		// at -300 Hz in a plain transform with the console's sign of the imaginary part
		double best = 0;
		double bestHz = 0;
		for (int k = -512; k < 512; k++) {
			double hz = k * 8000.0 / 1024;
			double sr = 0, si = 0;
			for (int i = 0; i < 1024; i++) {
				double ph = -2 * Math.PI * hz * i / 8000.0;
				sr += fid.realData[i] * Math.cos(ph) - fid.imagData[i] * Math.sin(ph);
				si += fid.realData[i] * Math.sin(ph) + fid.imagData[i] * Math.cos(ph);
			}
			if (sr * sr + si * si > best) {
				best = sr * sr + si * si;
				bestHz = hz;
			}
		}
		assertEquals(-300, bestHz, 8000.0 / 1024);
	}

	private Object await(int type, int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (got.get(type).size() < count && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue(got.get(type).size() >= count, "no answer of type " + type);
		return got.get(type).get(count - 1);
	}

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Stand-in for the framework: a service table keyed by class name. */
	private BundleContext context() {
		// Only getServiceReference, getService, ungetService and registerService are answered
		// here; any other BundleContext method throws UnsupportedOperationException, unlike an
		// OSGi framework's context, which supports them all.
		return (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { BundleContext.class },
				(proxy, m, args) -> {
					switch (m.getName()) {
					case "getServiceReference":
						return services.containsKey(args[0]) ? reference((String) args[0]) : null;
					case "getService":
						return services.get(((ServiceReference<?>) args[0]).getProperty("objectClass"));
					case "ungetService":
						// ungetService always returns true here, whereas OSGi returns false when
						// this bundle is not using the service.
						return true;
					case "registerService":
						// The properties argument is ignored, and registering a second service
						// under the same name replaces the first, unlike OSGi, which keeps every
						// registration and picks among them by ranking.
						services.put((String) args[0], args[1]);
						return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ServiceRegistration.class },
								(p, rm, ra) -> "unregister".equals(rm.getName()) ? services.remove(args[0]) : null);
					default:
						throw new UnsupportedOperationException(m.getName());
					}
				});
	}

	private ServiceReference<?> reference(String clazz) {
		// getProperty gives the class name as a plain String for any key, whereas in OSGi the
		// objectClass property is a String array and other keys give their own values or null.
		return (ServiceReference<?>) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ServiceReference.class },
				(p, m, a) -> "getProperty".equals(m.getName()) ? clazz : null);
	}
}
