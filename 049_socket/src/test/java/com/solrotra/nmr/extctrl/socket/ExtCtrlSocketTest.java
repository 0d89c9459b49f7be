/*
 * Tests the extctrl socket service on loopback. Its server accepts command frames, acks each valid
 * one with a 10-byte ack and queues the parsed package in the shared server deque. Its client
 * connects out and sends queued packages, retrying while the peer is down. Tests point the client
 * at the service's own server, so a package added on the client side comes back through
 * getReceivePkg, which is polled against a deadline. Frames with a bad tail or cut short get no
 * reply and nothing is queued. Tests that start the server or client close them in finally, and
 * the shared deque is cleared before each test.
 */
package com.solrotra.nmr.extctrl.socket;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.consolecomm.interfaces.IExtCtrlSocket;
import com.solrotra.nmr.extctrl.protocol.ExtCtrlCmdPackage;
import com.solrotra.nmr.extctrl.socket.server.ExtCtrlServerPkgDeque;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.osgi.framework.BundleContext;

/**
 * Bounds each test at 30 seconds so a blocked socket call fails the test.
 */
@Timeout(30)
class ExtCtrlSocketTest {

	private static final String LOCAL = "127.0.0.1";

	@BeforeEach
	void clearQueue() {
		ExtCtrlServerPkgDeque.getInstance().clearServerDeque();
	}

	/** Job 1: the service the Activator registers runs a server and a client that talk to it. */
	@Test
	void registeredServiceDeliversFrameThatServerAcksAndQueues() throws Exception {
		AtomicReference<Object> registered = new AtomicReference<>();
		BundleContext ctx = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {BundleContext.class}, (p, m, a) -> {
					if (m.getName().equals("registerService")) {
						// Also checks that the service is registered under the IExtCtrlSocket
						// interface name.
						assertEquals(IExtCtrlSocket.class.getName(), a[0]);
						registered.set(a[1]);
					}
					return null;
				});
		new Activator().start(ctx);
		IExtCtrlSocket service = (IExtCtrlSocket) registered.get();
		assertNotNull(service);

		int port = freePort();
		try {
			assertTrue(service.startServer(LOCAL, port));
			// The client targets the server's own port, so the service talks to itself.
			service.startClient(LOCAL, port);
			ExtCtrlCmdPackage cmd = new ExtCtrlCmdPackage();
			cmd.fillRequestInjectPkg(7);
			assertTrue(service.addClientPkg(cmd));

			ExtCtrlCmdPackage got = (ExtCtrlCmdPackage) pollQueue(service, 5000);
			assertNotNull(got, "server queued no package");
			assertEquals(1, got.getPkgType());
			assertArrayEquals(new byte[] {7}, got.getData(got));

			// Sending the same frame raw gets the 10-byte ack and queues one more package, which
			// getReceivePkg then returns.
			byte[] ack = sendRaw(port, frame(cmd));
			assertArrayEquals(new byte[] {0, 0, 0, 0, 10, 0, 0, 0, 0, (byte) 0xFF}, ack);
			assertNotNull(service.getReceivePkg());
		} finally {
			service.closeClient();
			service.closeServer();
		}
	}

	/** Job 2: the test program builds the socket service and returns. */
	@Test
	void testProgramMainRuns() {
		// Passes as long as main returns without throwing.
		com.solrotra.nmr.extctrl.socket.Test.main(new String[0]);
	}

	@Test
	void clientRetriesUntilPeerIsThere() throws Exception {
		ExtCtrlSocket socket = new ExtCtrlSocket();
		int port = freePort();
		try {
			socket.startClient(LOCAL, port);
			ExtCtrlCmdPackage cmd = new ExtCtrlCmdPackage();
			cmd.fillInjectDone(3);
			socket.addClientPkg(cmd);
			Thread.sleep(400); // first connect is refused, the client waits to retry
			// The server binds the client's target port only after the client's first attempt has
			// been refused.
			assertTrue(socket.startServer(LOCAL, port));
			// Six seconds leaves room for the client's retry wait plus delivery.
			Object got = pollQueue(socket, 6000);
			assertNotNull(got, "package was not delivered after the peer came up");
			// fillInjectDone produces function 4.
			assertEquals(4, ((ExtCtrlCmdPackage) got).getPkgType());
		} finally {
			socket.closeClient();
			socket.closeServer();
		}
	}

	@Test
	void badTailByteIsNeitherAckedNorQueued() throws Exception {
		ExtCtrlCmdPackage cmd = new ExtCtrlCmdPackage();
		cmd.fillRequestEjectPkg(2);
		byte[] bytes = frame(cmd);
		// Index 10 is the tail of the 11-byte frame, set to 0xFE instead of 0xFF.
		bytes[10] = (byte) 0xFE;
		assertRejected(bytes);
	}

	@Test
	void shortFrameIsNeitherAckedNorQueued() throws Exception {
		// Only head and the length field, which claims 11 bytes that never come.
		assertRejected(new byte[] {0, 0, 0, 0, 11});
	}

	@Test
	void startServerFailsWhenPortIsTaken() throws Exception {
		try (ServerSocket taken = new ServerSocket(0, 1, InetAddress.getByName(LOCAL))) {
			ExtCtrlSocket socket = new ExtCtrlSocket();
			assertFalse(socket.startServer(LOCAL, taken.getLocalPort()));
		}
	}

	private static void assertRejected(byte[] bytes) throws Exception {
		ExtCtrlSocket socket = new ExtCtrlSocket();
		int port = freePort();
		assertTrue(socket.startServer(LOCAL, port));
		try {
			// An empty result means the server closed the connection without writing an ack.
			assertEquals(0, sendRaw(port, bytes).length, "server answered a bad frame");
			assertNull(socket.getReceivePkg());
		} finally {
			socket.closeServer();
		}
	}

	private static byte[] frame(ExtCtrlCmdPackage pkg) throws Exception {
		// getPkgLength sizes the array, and read copies the encoded frame into it from offset 0.
		byte[] bytes = new byte[pkg.getPkgLength()];
		assertTrue(pkg.read(0, bytes));
		return bytes;
	}

	/** Sends bytes, closes the sending side and returns all the server wrote back before closing. */
	private static byte[] sendRaw(int port, byte[] bytes) throws Exception {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(LOCAL, port), 2000);
			s.setSoTimeout(5000);
			s.getOutputStream().write(bytes);
			// Half-closing the output tells the server no more bytes are coming; readAllBytes then
			// ends when the server closes, or throws after the 5 second read timeout.
			s.shutdownOutput();
			InputStream in = s.getInputStream();
			return in.readAllBytes();
		}
	}

	private static Object pollQueue(IExtCtrlSocket service, long millis) throws InterruptedException {
		// Polls every 20 ms until the deadline and returns null on timeout, leaving the failure
		// message to the caller.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Object pkg = service.getReceivePkg();
			if (pkg != null) {
				return pkg;
			}
			Thread.sleep(20);
		}
		return null;
	}

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName(LOCAL))) {
			return s.getLocalPort();
		}
	}
}
