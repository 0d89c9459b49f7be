/*
 * Tests the FTP upload manager against a MiniFtpServer rooted in a temporary directory that
 * accepts the nmr/secret login. One test goes through the activator: the service it registers in a
 * map-backed BundleContext queues a file and a folder tree, and the test waits for the shared
 * FTP4JDeque to drain before reading the files on the server side. The other tests use a manager
 * whose worker thread is stopped, so upload runs directly and its false result is checked for a
 * missing server, a wrong password, a missing local file and an SFTP port with no listener. Tests
 * that cannot get port 21 as needed are aborted rather than failed.
 */
package com.solrotra.nmr.ftp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.consolecomm.interfaces.IFTPInterf;
import com.solrotra.nmr.consolecomm.params.FTP4JFileInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * FTP4JManager always connects to port 21, so the FTP tests serve 127.0.0.1:21 (root can bind it)
 * and are skipped where that port cannot be had.
 */
class FTP4JManagerTest {
	@TempDir
	Path tmp;

	@Test
	void registeredServiceUploadsQueuedFileAndFolder() throws Exception {
		Path root = Files.createDirectory(tmp.resolve("server"));
		// writeString returns the path, so the local file is created and turned into a File in one
		// step.
		File fid = Files.writeString(tmp.resolve("a.fid"), "fid").toFile();
		Files.createDirectories(tmp.resolve("run1/sub"));
		Files.writeString(tmp.resolve("run1/acqu.par"), "par");
		Files.writeString(tmp.resolve("run1/sub/b.txt"), "b");
		try (MiniFtpServer server = startServer(root)) {
			Map<String, Object> registry = new HashMap<String, Object>();
			Activator activator = new Activator();
			activator.start(context(registry));
			try {
				IFTPInterf ftp = (IFTPInterf) registry.get(IFTPInterf.class.getName());
				// Registers the connection under the name Global, which each queued upload names;
				// the connect time is passed as text.
				ftp.initFTP("Global", "127.0.0.1", "nmr", "secret", "5");
				assertTrue(ftp.addToFTPDeque(upload(fid, "data/2024")));
				// The folder keeps its name on the server, so run1 and its sub folder land under
				// data/2024/run1.
				assertTrue(ftp.addToFTPDeque(upload(tmp.resolve("run1").toFile(), "data/2024")));
				// Waits up to 300 × 50 ms, 15 seconds, for the queue to report no pending entry;
				// if it never drains, the reads below fail.
				for (int i = 0; i < 300 && FTP4JDeque.getInstance().getFTPInfo() != null; i++) {
					Thread.sleep(50);
				}
				assertEquals("fid", Files.readString(root.resolve("data/2024/a.fid")));
				assertEquals("par", Files.readString(root.resolve("data/2024/run1/acqu.par")));
				assertEquals("b", Files.readString(root.resolve("data/2024/run1/sub/b.txt")));
			} finally {
				activator.stop(null);
			}
		}
	}

	@Test
	void uploadFailsWhenNoServerListens() throws Exception {
		try (ServerSocket probe = new ServerSocket()) {
			// Binding port 21 briefly shows that nothing listens there; if it cannot be bound, the
			// test is skipped, because a server there could accept the upload.
			probe.bind(new InetSocketAddress("127.0.0.1", 21));
		} catch (IOException e) {
			Assumptions.abort("127.0.0.1:21 is taken: " + e);
		}
		FTP4JManager manager = quietManager();
		manager.initFTP("Global", "127.0.0.1", "nmr", "secret", "2");
		assertFalse(manager.upload("Global", Files.writeString(tmp.resolve("a.fid"), "fid").toFile(), "data"));
		// A failed connect leaves the FTP status false.
		assertFalse(manager.getFtpStatus());
	}

	@Test
	void wrongLoginUploadsNothing() throws Exception {
		Path root = Files.createDirectory(tmp.resolve("server"));
		try (MiniFtpServer server = startServer(root)) {
			FTP4JManager manager = quietManager();
			// The server accepts only the password secret, so login fails.
			manager.initFTP("Global", "127.0.0.1", "nmr", "wrong", "5");
			assertFalse(manager.upload("Global", Files.writeString(tmp.resolve("a.fid"), "fid").toFile(), "data"));
			manager.logout("Global");
			// No data directory on the server shows the failed login created nothing.
			assertFalse(Files.exists(root.resolve("data")));
		}
	}

	@Test
	void uploadOfAMissingLocalFileFails() throws Exception {
		Path root = Files.createDirectory(tmp.resolve("server"));
		try (MiniFtpServer server = startServer(root)) {
			FTP4JManager manager = quietManager();
			manager.initFTP("Global", "127.0.0.1", "nmr", "secret", "5");
			// gone.fid is never created, so the local file is missing.
			assertFalse(manager.upload("Global", tmp.resolve("gone.fid").toFile(), "data"));
			manager.logout("Global");
		}
	}

	@Test
	void sftpUploadFailsWhenNothingListens() throws Exception {
		int port;
		// The probe is closed before use, leaving a port with no listener.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = s.getLocalPort();
		}
		FTP4JManager manager = quietManager();
		// Unlike initFTP, initSFTP takes an explicit port.
		manager.initSFTP("Sftp", "127.0.0.1", "nmr", "secret", "2", port);
		assertFalse(manager.upload("Sftp", Files.writeString(tmp.resolve("a.fid"), "fid").toFile(), "data"));
		assertFalse(manager.getFtpStatus());
	}

	/** A manager whose queue worker is stopped at once (no OSGi context here). */
	private static FTP4JManager quietManager() {
		FTP4JManager manager = new FTP4JManager();
		manager.stopThread();
		return manager;
	}

	private static MiniFtpServer startServer(Path root) {
		try {
			return new MiniFtpServer(root, "nmr", "secret");
		} catch (IOException e) {
			// abort throws TestAbortedException, which marks the test skipped; its generic return
			// type lets it appear in the return statement.
			return Assumptions.abort("127.0.0.1:21 cannot be served: " + e);
		}
	}

	private static FTP4JFileInfo upload(File file, String dir) {
		FTP4JFileInfo info = new FTP4JFileInfo();
		info.ftpName = "Global";
		info.file = file;
		info.dir = dir;
		info.operator = "upload";
		return info;
	}

	/** A bundle context holding the services registered into it, as the framework would. */
	private static BundleContext context(Map<String, Object> registry) {
		return (BundleContext) Proxy.newProxyInstance(FTP4JManagerTest.class.getClassLoader(),
				new Class<?>[] { BundleContext.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "registerService":
						registry.put((String) args[0], args[1]);
						// registerService returns a registration proxy whose methods all return
						// null.
						return stub(ServiceRegistration.class);
					case "getServiceReference":
						// Any reference will do, because getService below ignores its argument and
						// returns the IFTPInterf entry.
						return registry.containsKey(args[0]) ? stub(ServiceReference.class) : null;
					case "getService":
						return registry.get(IFTPInterf.class.getName());
					case "ungetService":
						return true;
					default:
						return null;
					}
				});
	}

	private static Object stub(Class<?> type) {
		// Every method of the stub returns null, so a call returning a primitive would throw
		// NullPointerException.
		return Proxy.newProxyInstance(FTP4JManagerTest.class.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> null);
	}
}
