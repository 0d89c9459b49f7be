/*
 * Tests the extsocket bundle over loopback TCP. An ini file written into a temporary directory
 * gives the server and peer addresses. Each package is DES-CBC encrypted with the shared key and
 * ended by '*', and replies are decrypted with the same key. Before each test a listener is added
 * on the shared NmrListeners nusOver property, and it is removed afterwards, so every value fired
 * there lands in a queue that tests poll with timeouts. Client and server threads are stopped and
 * joined at the end so that their ports and threads do not leak into later tests.
 */
package com.solrotra.nmr.extsocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.consolecomm.interfaces.IExtsocket;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;

/**
 * Bounds each test at 30 seconds, so a hung accept, read or join fails the test instead of
 * stalling the run.
 */
@Timeout(30)
class ExtsocketTest {

	private static final String PASSWORD = "CHANGEME"; // the key Activator uses

	/**
	 * Collects each value fired on nusOver; a poll that returns null means nothing was fired
	 * within that wait.
	 */
	private final BlockingQueue<String> nusOver = new LinkedBlockingQueue<>();
	/**
	 * The cast assumes nusOver events carry String values; this same instance must be passed to
	 * remove in unlisten, or it stays registered on the singleton.
	 */
	private final PropertyChangeListener listener = evt -> nusOver.add((String) evt.getNewValue());

	@TempDir
	Path dir;

	@BeforeEach
	void listen() {
		NmrListeners.getInstance().addPropertyChangeListener(NmrListeners.nusOver, listener);
	}

	@AfterEach
	void unlisten() {
		NmrListeners.getInstance().removePropertyChangeListener(NmrListeners.nusOver, listener);
	}

	/**
	 * Port 0 lets the OS pick an unused port, which is read and then released; another socket
	 * could still take it before the test binds it.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * mkdirs is needed for the nested system/global path used by the activator test; the file
	 * holds the four address keys and a timeout of 1000.
	 */
	private static void writeIni(File ini, int serverPort, int peerPort) throws Exception {
		ini.getParentFile().mkdirs();
		Files.writeString(ini.toPath(), "javaserverAddr=127.0.0.1\njavaserverPort=" + serverPort
				+ "\npythonServerAddr=127.0.0.1\npythonServerPort=" + peerPort + "\ntimeout=1000\n");
	}

	/** Sends one package the way the client frames it and returns the decrypted reply. */
	private static String exchange(int port, String pkg) throws Exception {
		try (Socket s = new Socket("127.0.0.1", port)) {
			s.setSoTimeout(5000);
			OutputStream out = s.getOutputStream();
			// The encrypted text is sent as ASCII, with '*' as the end marker the server reads up
			// to.
			out.write((PkgList.DES_CBC_Encrypt(pkg, PASSWORD) + "*").getBytes(StandardCharsets.US_ASCII));
			out.flush();
			byte[] buf = new byte[1024];
			// A single read of up to 1024 bytes is taken as the whole encrypted reply.
			int len = s.getInputStream().read(buf);
			return PkgList.DES_CBC_Decrypt(new String(buf, 0, len, StandardCharsets.US_ASCII), PASSWORD);
		}
	}

	@Test
	void activatorRegistersServiceWhosePackageReachesServerAndServerReplies() throws Exception {
		// the client's peer is our own server, so a package queued on the service comes back as nusOver
		int port = freePort();
		// The activator looks for its ini under user.dir at system/global/extsocket.ini, which is
		// why user.dir is redirected below; both ports are the same one.
		writeIni(new File(dir.toFile(), "system/global/extsocket.ini"), port, port);
		Object[] registered = new Object[1];
		// The proxy answers every BundleContext call with null and keeps the second argument of
		// registerService, the service object.
		BundleContext ctx = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BundleContext.class }, (p, m, a) -> {
					if (m.getName().equals("registerService")) {
						registered[0] = a[1];
					}
					return null;
				});
		String userDir = System.getProperty("user.dir");
		// user.dir is a JVM-wide property, so it is changed only around start and restored in
		// finally even if start throws.
		System.setProperty("user.dir", dir.toString());
		Activator activator = new Activator();
		try {
			activator.start(ctx);
		} finally {
			System.setProperty("user.dir", userDir);
		}
		try {
			IExtsocket service = (IExtsocket) registered[0];
			// A nus_dl package of pipe-separated fields; the test only checks that it comes back
			// unchanged on nusOver.
			String pkg = "nus_dl|/data/nus/nusfid|/data/nus/nusfid_rec|/ws|64|3|1024-64-32|2|2|25";
			assertTrue(service.addClientPackage(pkg));
			assertEquals(pkg, nusOver.poll(10, TimeUnit.SECONDS));

			// The reply text is compared verbatim against the server's fixed answer.
			assertEquals("java Sever over", exchange(port, "status|ok"));
			assertEquals(null, nusOver.poll(200, TimeUnit.MILLISECONDS)); // only nus_dl packages are fired
		} finally {
			activator.stop(ctx);
		}
	}

	@Test
	void nusPackageToAbsentPeerReportsSendError() throws Exception {
		Extsocket ext = new Extsocket();
		File ini = new File(dir.toFile(), "extsocket.ini");
		writeIni(ini, freePort(), freePort()); // nobody listens on the peer port
		ext.config(ini.getAbsolutePath());
		ext.clientStart(PASSWORD);
		try {
			ext.addClientPackage("nus_dl|/data/nus/nusfid");
			// Waits up to 15 seconds for the connect failure; the fired value is the nus_dl type
			// followed by an error marker.
			assertEquals("nus_dl|javaSendPkgError", nusOver.poll(15, TimeUnit.SECONDS));
		} finally {
			ext.clientStop();
			// clientStop does not wait, so joining for up to 5 seconds keeps the client thread
			// from outliving the test.
			ext.client.join(5000);
		}
	}

	@Test
	void clientGoesOnWhenPeerNeverReplies() throws Exception {
		// The peer accepts but never writes, so the client's wait for a reply can only end through
		// the ini timeout.
		try (ServerSocket peer = new ServerSocket(0)) {
			peer.setSoTimeout(5000);
			Extsocket ext = new Extsocket();
			File ini = new File(dir.toFile(), "extsocket.ini");
			writeIni(ini, freePort(), peer.getLocalPort());
			ext.config(ini.getAbsolutePath());
			ext.clientStart(PASSWORD);
			try {
				ext.addClientPackage("status|ok");
				// A second accept within the 5 second accept timeout shows the client gave up on
				// the silent connection; otherwise accept throws SocketTimeoutException and the
				// test fails.
				try (Socket silent = peer.accept(); Socket next = peer.accept()) {
					// the first connection got no reply, and the client went on to the next
				}
			} finally {
				ext.clientStop();
				ext.client.join(5000);
			}
		}
	}

	/** Starts the server on a free port and waits until it accepts connections; returns the port. */
	private static int startServer(Extsocket ext, File ini) throws Exception {
		int port = freePort();
		writeIni(ini, port, freePort());
		ext.config(ini.getAbsolutePath());
		ext.serverStart(PASSWORD);
		// Tries up to 50 connects 50 ms apart, about 2.5 seconds, then returns the port anyway, so
		// a server that never bound shows up as a failure in the caller.
		for (int i = 0; i < 50; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				return port;
			} catch (java.net.ConnectException e) {
				Thread.sleep(50);
			}
		}
		return port;
	}

	@Test
	void serverStopsWhileWaitingForAConnection() throws Exception {
		Extsocket ext = new Extsocket();
		int port = startServer(ext, new File(dir.toFile(), "extsocket.ini"));
		Thread.sleep(200); // the server is back in accept
		ext.serverStop();
		ext.server.join(5000);
		assertFalse(ext.server.isAlive());
		// Binding the same address and port succeeds only if the server closed its listening
		// socket.
		new ServerSocket(port, 1, java.net.InetAddress.getByName("127.0.0.1")).close(); // the port is free again
	}

	@Test
	void serverAnswersOthersWhileAPeerSendsNothing() throws Exception {
		Extsocket ext = new Extsocket();
		int port = startServer(ext, new File(dir.toFile(), "extsocket.ini"));
		// The silent connection stays open while exchange runs, so a server that handled one
		// connection at a time would hang here until the test timeout.
		try (Socket silent = new Socket("127.0.0.1", port)) {
			assertEquals("java Sever over", exchange(port, "status|ok"));
		} finally {
			ext.serverStop();
			ext.server.join(5000);
		}
	}

	@Test
	void serverKeepsServingAfterPeerClosesWithoutSending() throws Exception {
		Extsocket ext = new Extsocket();
		File ini = new File(dir.toFile(), "extsocket.ini");
		int port = freePort();
		writeIni(ini, port, freePort());
		ext.config(ini.getAbsolutePath());
		ext.serverStart(PASSWORD);
		try {
			Socket probe = null;
			for (int i = 0; i < 50 && probe == null; i++) { // wait for the server thread to bind
				try {
					probe = new Socket("127.0.0.1", port);
				} catch (java.net.ConnectException e) {
					Thread.sleep(50);
				}
			}
			// If none of the 50 tries connected, probe is still null and this throws, failing the
			// test.
			probe.close(); // closed before sending anything

			String reply = null;
			for (int i = 0; i < 3 && reply == null; i++) { // the server may still be closing the probe
				try {
					reply = exchange(port, "nus_dl|done");
				} catch (java.net.SocketException e) {
					Thread.sleep(200);
				}
			}
			assertEquals("java Sever over", reply);
			// A nus_dl package sent straight to the server is fired on nusOver, unlike status|ok
			// in the activator test.
			assertEquals("nus_dl|done", nusOver.poll(5, TimeUnit.SECONDS));
		} finally {
			ext.serverStop();
			try {
				exchange(port, "over"); // wakes the accept loop so it sees stop
			} catch (java.net.SocketException e) {
				// only the wake-up matters
			}
			ext.server.join(5000);
		}
	}
}
