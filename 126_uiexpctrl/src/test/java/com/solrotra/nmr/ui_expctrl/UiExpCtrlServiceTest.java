/*
 * Starts the UI-side experiment control Activator with a proxy BundleContext backed by a service
 * map, writes http.ini with two free ports, and plays the console with a JDK HttpServer on the
 * client port. Commands sent through IExpCtrlInterf reach that server and are recorded as
 * "Content-Type body". Replies are POSTed to the UI's server port and reach the listener
 * registered for their type. Each test gets a fresh user.dir, UI mode and new ports; tearDown
 * stops the activator and console and resets process-only mode.
 */
package com.solrotra.nmr.ui_expctrl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.consolecomm.conf.GlobalConf;
import com.solrotra.nmr.consolecomm.conf.IniConfigIO;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.interfaces.INMRHttp;
import com.solrotra.nmr.consolecomm.params.AutoSampleInfoParam;
import com.solrotra.nmr.http.NMRHttpImp;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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
 * The console control service as the UI program starts it: 054's INMRHttp is registered, the
 * Activator reads http.ini under user.dir/system/instruments/Quantum-I-Plus/config and registers
 * UiExpCtrl as IExpCtrlInterf; a local HTTP peer plays the console.
 */
class UiExpCtrlServiceTest {

	@TempDir
	Path dir;
	private String userDir;
	/**
	 * The map is written by registerService and by unregister, and may be read from other threads,
	 * hence ConcurrentHashMap.
	 */
	private final Map<String, Object> services = new ConcurrentHashMap<>();
	private final Activator activator = new Activator();
	/**
	 * The console handler runs on the server's thread while the test thread polls, hence a
	 * copy-on-write list.
	 */
	private final List<String> consoleSeen = new CopyOnWriteArrayList<>();
	private final List<Object> statuses = new CopyOnWriteArrayList<>();
	private HttpServer console;
	private int uiPort;
	private int consolePort;

	@BeforeEach
	void setUp() throws Exception {
		userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", dir.toString());
		GlobalConf.getInstance().setIsUI(true);
		uiPort = freePort();
		consolePort = freePort();
	}

	@AfterEach
	void tearDown() throws Exception {
		// Stopping through a context over the same map lets the registrations remove their
		// services from it.
		activator.stop(context());
		if (console != null) {
			console.stop(0);
		}
		// GlobalConf is a singleton, and one test sets process-only; without this reset the flag
		// would leak into later tests.
		GlobalConf.getInstance().setProcessOnly(false);
		System.setProperty("user.dir", userDir);
	}

	@Test
	void shippedHttpIniIsCopiedIntoConsoleConfig() throws Exception {
		// In process-only mode the shipped http.ini is copied, yet no IExpCtrlInterf is
		// registered, as asserted below.
		GlobalConf.getInstance().setProcessOnly(true);
		activator.start(context());

		File ini = dir.resolve("system/instruments/Quantum-I-Plus/config/http.ini").toFile();
		IniConfigIO io = new IniConfigIO();
		io.read(ini.getAbsolutePath());
		assertEquals("18081", io.getValue("server", "port"));
		assertEquals("127.0.0.1", io.getValue("client", "ip"));
		assertEquals("18082", io.getValue("client", "port"));
		assertNull(services.get(IExpCtrlInterf.class.getName()));
	}

	@Test
	void askSysStatusReachesConsoleAndItsStatusReplyReachesListener() throws Exception {
		IExpCtrlInterf expCtrl = startUi(true);
		startConsole();

		// The call returns true here, and also later when no console is listening.
		assertTrue(expCtrl.askSysStatus());
		await(() -> consoleSeen.isEmpty() ? null : consoleSeen);
		// Recorded as the request's Content-Type, a space, then the body.
		assertEquals("application/text/plain asksysstatus", consoleSeen.get(0));

		// A "status|1" package posted to the UI reaches the type 1 listener as the value 1.
		postToUi("status|1");
		assertEquals(1, await(() -> statuses.isEmpty() ? null : statuses.get(0)));
	}

	@Test
	void commandToAbsentConsoleGetsNoStatusAndRetryReachesItLater() throws Exception {
		IExpCtrlInterf expCtrl = startUi(true);

		assertTrue(expCtrl.askSysStatus());
		// A fixed wait: no status may arrive within 500 ms while the console is absent.
		Thread.sleep(500);
		assertTrue(statuses.isEmpty());

		startConsole();
		assertTrue(expCtrl.syncIpAddr());
		await(() -> consoleSeen.isEmpty() ? null : consoleSeen);
		// The first message the console sees is syncIpAddr.
		assertEquals("application/text/plain syncIpAddr", consoleSeen.get(0));
	}

	@Test
	void malformedStatusRepliesAreDroppedAndParsingGoesOn() throws Exception {
		startUi(true);

		// A non-numeric value, a missing separator and empty fields each yield nothing, and later
		// packages are still parsed: only "status|12" arrives.
		postToUi("status|abc");
		postToUi("status");
		postToUi("|||");
		postToUi("status|12");
		assertEquals(12, await(() -> statuses.isEmpty() ? null : statuses.get(0)));
		assertEquals(1, statuses.size());
	}

	@Test
	void ejectDoneSentToTheUiIsReadThere() throws Exception {
		IExpCtrlInterf expCtrl = startUi(true);
		startConsole();
		List<Object> infos = new CopyOnWriteArrayList<>();
		// Type 14 listeners receive AutoSampleInfoParam data.
		expCtrl.addHttpDataListener(14, (type, data, mark) -> infos.add(data));
		AutoSampleInfoParam eject = new AutoSampleInfoParam();
		eject.operation = 1;
		eject.sampleNo = 5;

		assertTrue(expCtrl.sendAutoSampleInfo(1, eject));
		String sent = await(() -> consoleSeen.isEmpty() ? null : consoleSeen.get(0));
		// Strips the Content-Type and the space, then posts the same body back so the UI parses
		// the package it sent.
		postToUi(sent.substring(sent.indexOf(' ') + 1));
		assertEquals(1, ((AutoSampleInfoParam) await(() -> infos.isEmpty() ? null : infos.get(0))).operation);
	}

	@Test
	void withoutHttpServiceCommandsFail() throws Exception {
		// Without INMRHttp the control is still registered, but its commands return false.
		IExpCtrlInterf expCtrl = startUi(false);

		assertNotNull(expCtrl);
		assertFalse(expCtrl.askSysStatus());
	}

	private IExpCtrlInterf startUi(boolean withHttp) throws Exception {
		Path conf = dir.resolve("system/instruments/Quantum-I-Plus/config");
		Files.createDirectories(conf);
		// The server section carries the UI's listening port and the client section the console's
		// address; both timeouts are 4.
		Files.writeString(conf.resolve("http.ini"), "[server]\nport=" + uiPort + "\ntimeout=4\n[client]\nip=127.0.0.1\nport="
				+ consolePort + "\ntimeout=4\n");
		if (withHttp) {
			// Put in the map before start so the activator finds it through getServiceReference.
			services.put(INMRHttp.class.getName(), new NMRHttpImp());
		}
		activator.start(context());
		IExpCtrlInterf expCtrl = (IExpCtrlInterf) services.get(IExpCtrlInterf.class.getName());
		IHttpDataListener listener = (type, data, mark) -> statuses.add(data);
		assertTrue(expCtrl.addHttpDataListener(1, listener));
		return expCtrl;
	}

	private void startConsole() throws Exception {
		// A backlog of 0 lets the system choose its default.
		console = HttpServer.create(new InetSocketAddress("127.0.0.1", consolePort), 0);
		console.createContext("/", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			consoleSeen.add(ex.getRequestHeaders().getFirst("Content-Type") + " " + body);
			// A length of 3 matches the "ack" bytes written below.
			ex.sendResponseHeaders(200, 3);
			try (OutputStream out = ex.getResponseBody()) {
				out.write("ack".getBytes(StandardCharsets.UTF_8));
			}
		});
		console.start();
	}

	private void postToUi(String pkg) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + uiPort + "/").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setConnectTimeout(2000);
		c.setReadTimeout(2000);
		c.setRequestProperty("Content-Type", "application/text/plain");
		try (OutputStream out = c.getOutputStream()) {
			out.write(pkg.getBytes(StandardCharsets.UTF_8));
		}
		// A status of 200 is required; the body is then read to the end before disconnecting.
		assertEquals(200, c.getResponseCode());
		c.getInputStream().readAllBytes();
		c.disconnect();
	}

	/** Stand-in for the framework: a service table keyed by class name. */
	private BundleContext context() {
		return (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { BundleContext.class },
				(proxy, m, args) -> {
					// Only the calls the activator makes are answered; any other throws, so an
					// unexpected call shows up at once.
					switch (m.getName()) {
					case "getServiceReference":
						// A missing service gives a null reference, which is how the activator
						// sees that it is absent.
						return services.containsKey(args[0]) ? reference((String) args[0]) : null;
					case "getService":
						// The reference's getProperty returns the class name whatever key is
						// asked, and that name is the map key.
						return services.get(((ServiceReference<?>) args[0]).getProperty("objectClass"));
					case "ungetService":
						return true;
					case "registerService":
						services.put((String) args[0], args[1]);
						return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ServiceRegistration.class },
								(p, rm, ra) -> "unregister".equals(rm.getName()) ? services.remove(args[0]) : null);
					default:
						throw new UnsupportedOperationException(m.getName());
					}
				});
	}

	private ServiceReference<?> reference(String clazz) {
		return (ServiceReference<?>) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ServiceReference.class },
				(p, m, a) -> "getProperty".equals(m.getName()) ? clazz : null);
	}

	private static int freePort() throws Exception {
		// Port 0 picks a free port, and the socket closes on return so the port can be bound
		// again.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private static <T> T await(java.util.function.Supplier<T> probe) throws InterruptedException {
		// Polls every 20 ms for up to 5 s and returns the first non-null value; if none comes,
		// assertNotNull fails.
		long end = System.currentTimeMillis() + 5000;
		T value;
		while ((value = probe.get()) == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertNotNull(value, "nothing arrived within 5 s");
		return value;
	}
}
