/*
 * Tests the IExtCtrl service together with the extctrl socket bundle over loopback TCP. Both
 * activators start against a proxy BundleContext that keeps registered services in a map and
 * returns them on lookup, so the extctrl service finds the socket service and, when present, the
 * automation service through the context. The test plays both ends of the link. send connects to
 * the service's server port and reads a 10-byte ack, while receiveAtPeer accepts the service's
 * outgoing connection, reads an 11-byte command frame and acks it. The shared server queue is
 * cleared before each test, and tearDown stops the socket, both bundles and the peer in that
 * order.
 */
package com.solrotra.nmr.extctrl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.common.interfaces.IAutomationInterface;
import com.solrotra.nmr.consolecomm.interfaces.IExtCtrl;
import com.solrotra.nmr.extctrl.socket.server.ExtCtrlServerPkgDeque;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Timeout;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Bounds each test at 40 seconds so a blocked accept or read fails instead of hanging.
 */
@Timeout(40)
class ExtCtrlTest {

	private static final String LOCAL = "127.0.0.1";

	/** Services registered through the stand-in context, by interface name. */
	private final Map<String, Object> registry = new ConcurrentHashMap<>();
	/**
	 * Built from the same map the tests write into, so a service put into registry before the
	 * bundles start is visible to them.
	 */
	private final BundleContext ctx = standInContext(registry);
	private BundleActivator socketBundle;
	private BundleActivator extCtrlBundle;
	private ServerSocket peer;
	private IExtCtrl extCtrl;
	/**
	 * Port of the service's own server, where send connects; the peer ServerSocket is where the
	 * service connects out.
	 */
	private int serverPort;

	@BeforeEach
	void clearQueue() {
		// The deque is a singleton shared across tests and with the socket tests, so packages left
		// by one test would otherwise be seen by the next.
		ExtCtrlServerPkgDeque.getInstance().clearServerDeque();
	}

	@AfterEach
	void tearDown() throws Exception {
		if (extCtrl != null) {
			// The socket is stopped first so its threads release the ports before the bundles and
			// the peer go away.
			extCtrl.startOrStopExtCtrlSocket(false, LOCAL, 0, LOCAL, 0);
		}
		if (extCtrlBundle != null) {
			extCtrlBundle.stop(ctx);
		}
		if (socketBundle != null) {
			socketBundle.stop(ctx);
		}
		if (peer != null) {
			peer.close();
		}
	}

	/** Job 1: the registered IExtCtrl runs 049's socket; a request from the peer is answered and commands reach it. */
	@org.junit.jupiter.api.Test
	void serviceAnswersRequestAndSendsCommandsToPeer() throws Exception {
		startBundlesAndSocket();

		// frame(1, 7) is function 1 for sample 7; the reply is the 10-byte ack of head, length 10,
		// a zero field and tail 0xFF.
		assertArrayEquals(new byte[] {0, 0, 0, 0, 10, 0, 0, 0, 0, (byte) 0xFF}, send(frame(1, 7)));
		// no automation service: the request inject is answered with a reject inject
		assertArrayEquals(frame(3, 7), receiveAtPeer(5000));

		assertTrue(extCtrl.requestEject(4));
		// requestEject(4) must reach the peer as function 5 with sample byte 4.
		assertArrayEquals(frame(5, 4), receiveAtPeer(5000));

		assertTrue(extCtrl.startOrStopExtCtrlSocket(false, LOCAL, 0, LOCAL, 0));
		// Once stopped, nothing listens on serverPort, so the connect inside send throws an
		// IOException.
		assertThrows(IOException.class, () -> send(frame(1, 7)));
	}

	/** With an automation service the peer's frames go to its handlers and no reject is sent. */
	@org.junit.jupiter.api.Test
	void peerFramesReachAutomationHandlers() throws Exception {
		BlockingQueue<String> calls = new LinkedBlockingQueue<>();
		// Registered before startBundlesAndSocket so the service finds it; each call is recorded
		// as name(firstArg) and answered true.
		registry.put(IAutomationInterface.class.getName(), Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {IAutomationInterface.class}, (p, m, a) -> {
					calls.add(m.getName() + "(" + a[0] + ")");
					return true;
				}));
		startBundlesAndSocket();

		send(frame(1, 9));
		// Function 1 goes to handleRequestInject and function 8 to handleEjectDone, each with the
		// sample byte as argument.
		assertEquals("handleRequestInject(9)", calls.poll(5, TimeUnit.SECONDS));
		send(frame(8, 2));
		assertEquals("handleEjectDone(2)", calls.poll(5, TimeUnit.SECONDS));
		peer.setSoTimeout(500);
		// No connection at the peer within half a second shows no reject inject was sent.
		assertThrows(SocketTimeoutException.class, () -> peer.accept());
	}

	/** Without a context or a socket service every call returns false; with the peer down a command is still queued. */
	@org.junit.jupiter.api.Test
	void callsFailWithoutSocketServiceAndQueueWithoutPeer() throws Exception {
		// With a null context there is no way to find the socket service, so the call returns
		// false.
		assertFalse(new ExtCtrl(null).requestInject(1));
		ExtCtrl noSocket = new ExtCtrl(ctx);
		// ctx has no socket service registered yet, so both calls return false.
		assertFalse(noSocket.acceptInject(1));
		assertFalse(noSocket.startOrStopExtCtrlSocket(false, LOCAL, 0, LOCAL, 0));

		socketBundle = new com.solrotra.nmr.extctrl.socket.Activator();
		socketBundle.start(ctx);
		extCtrl = new ExtCtrl(ctx);
		// Two fresh ports: nothing listens at the peer port, yet the command below is still
		// accepted into the queue.
		assertTrue(extCtrl.startOrStopExtCtrlSocket(true, LOCAL, freePort(), LOCAL, freePort()));
		assertTrue(extCtrl.rejectInject(1));
	}

	/** Job 2: the test program converts 10 to bytes and back and prints it. */
	@org.junit.jupiter.api.Test
	void testProgramPrintsRoundTrip() {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush makes each println reach the buffer; the old stream is restored in finally so
		// a throwing main does not leave output redirected.
		System.setOut(new PrintStream(out, true));
		try {
			Test.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		// trim drops the line separator, so only the printed value is compared.
		assertEquals("10", out.toString().trim());
	}

	private void startBundlesAndSocket() throws Exception {
		socketBundle = new com.solrotra.nmr.extctrl.socket.Activator();
		socketBundle.start(ctx);
		extCtrlBundle = new Activator();
		extCtrlBundle.start(ctx);
		extCtrl = (IExtCtrl) registry.get(IExtCtrl.class.getName());
		// A backlog of 5 lets the service's connections wait until receiveAtPeer accepts them.
		peer = new ServerSocket(0, 5, InetAddress.getByName(LOCAL));
		serverPort = freePort();
		assertTrue(extCtrl.startOrStopExtCtrlSocket(true, LOCAL, peer.getLocalPort(), LOCAL, serverPort));
	}

	/** Command frame: head 0, length 11, function id, one sample byte, tail 0xFF. */
	private static byte[] frame(int type, int sampleNo) {
		// For example frame(5, 4) is 0,0,0,0,11,0,0,0,5,4,0xFF, eleven bytes matching the length
		// byte; type and sample are cut to one byte each.
		return new byte[] {0, 0, 0, 0, 11, 0, 0, 0, (byte) type, (byte) sampleNo, (byte) 0xFF};
	}

	/** Sends a frame to the service's server and returns its ack. */
	private byte[] send(byte[] bytes) throws IOException {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(LOCAL, serverPort), 2000);
			s.setSoTimeout(5000);
			s.getOutputStream().write(bytes);
			// readNBytes returns fewer than 10 bytes if the server closes first, which then fails
			// the array comparison.
			return s.getInputStream().readNBytes(10);
		}
	}

	/** Accepts one frame the service sends to the peer and acks it. */
	private byte[] receiveAtPeer(int millis) throws IOException {
		peer.setSoTimeout(millis);
		try (Socket s = peer.accept()) {
			s.setSoTimeout(millis);
			InputStream in = s.getInputStream();
			byte[] got = in.readNBytes(11);
			// The 10-byte ack is written only after the whole frame is read.
			s.getOutputStream().write(new byte[] {0, 0, 0, 0, 10, 0, 0, 0, 0, (byte) 0xFF});
			return got;
		}
	}

	private static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName(LOCAL))) {
			return s.getLocalPort();
		}
	}

	private static BundleContext standInContext(Map<String, Object> registry) {
		return (BundleContext) Proxy.newProxyInstance(ExtCtrlTest.class.getClassLoader(),
				new Class<?>[] {BundleContext.class}, (p, m, a) -> {
					// Only these four methods are answered; every other BundleContext call returns
					// null.
					switch (m.getName()) {
					case "registerService":
						registry.put((String) a[0], a[1]);
						return null;
					case "getServiceReference":
						String name = (String) a[0];
						// A reference is returned only for a registered name, so looking up an
						// absent service yields null.
						return registry.containsKey(name) ? reference(name) : null;
					case "getService":
						// The reference returns its name for any property key, so asking for
						// objectClass gives back the map key.
						return registry.get(((ServiceReference<?>) a[0]).getProperty("objectClass"));
					case "ungetService":
						return true;
					default:
						return null;
					}
				});
	}

	private static ServiceReference<?> reference(String name) {
		return (ServiceReference<?>) Proxy.newProxyInstance(ExtCtrlTest.class.getClassLoader(),
				new Class<?>[] {ServiceReference.class}, (p, m, a) -> m.getName().equals("getProperty") ? name : null);
	}
}
