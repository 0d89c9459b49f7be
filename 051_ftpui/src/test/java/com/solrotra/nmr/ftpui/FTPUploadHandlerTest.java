/*
 * Starts the database, FTP and ftpui activators in that order against a proxy BundleContext that
 * puts registered services in the static services map and hands them back to later lookups.
 * Between the first two, the Global ftpconfig row is given the credentials that MiniFtpServer is
 * built with. Each test runs FTPUploadHandler on a proxy workspace file and polls the singleton
 * FTP4JDeque until it is empty. The started bundles, the map and these singletons are shared by
 * all tests.
 */
package com.solrotra.nmr.ftpui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.common.interfaces.INMRDataBase;
import com.solrotra.nmr.database.H2.H2ConnManager;
import com.solrotra.nmr.ftp.FTP4JDeque;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * The upload job as the program joins it: 039 registers the database (ftpconfig "Global" row
 * pointing at 127.0.0.1), 050 registers the FTP service (always port 21), 051's Activator reads
 * the settings, and FTPUploadHandler runs on a selected workspace file.
 */
class FTPUploadHandlerTest {
	/**
	 * Static so one directory serves all tests; user.dir is pointed at it before any bundle
	 * starts.
	 */
	@TempDir
	static Path home;

	/**
	 * Keyed by the class-name string given to registerService; getServiceReference and getService
	 * read it back.
	 */
	static final Map<String, Object> services = new HashMap<String, Object>();
	static INMRDataBase db;
	static com.solrotra.nmr.ftp.Activator ftpBundle = new com.solrotra.nmr.ftp.Activator();

	@BeforeAll
	static void startBundles() throws Exception {
		System.setProperty("user.dir", home.toString());
		new com.solrotra.nmr.database.Activator().start(context());
		db = (INMRDataBase) services.get(INMRDataBase.class.getName());
		// Must match the user and password that startServer passes to MiniFtpServer; the assertion
		// requires the update to succeed.
		assertTrue(db.executeSql("update ftpconfig set userName='nmr', password='secret', connectTime='5', useFTP='true' where typeName='Global'", "Global"));
		ftpBundle.start(context());
		new Activator().start(context());
	}

	@AfterAll
	static void stopBundles() throws Exception {
		// Stopped with a null context, after which the H2 connection is closed through its
		// singleton.
		ftpBundle.stop(null);
		H2ConnManager.getInstance().closeConn();
	}

	@Test
	void selectedFileReachesTheGlobalServer() throws Exception {
		Path root = Files.createDirectory(home.resolve("server"));
		File fid = dataFile("a.fid");
		// Aborts rather than fails when port 21 cannot be bound; try-with-resources closes the
		// control socket afterwards.
		try (MiniFtpServer server = startServer(root)) {
			upload(fid, "/proj/data/a.fid");
			waitForEmptyQueue();
			// Reads the file under the server root at the selected full path and expects the "fid"
			// text that dataFile wrote.
			assertEquals("fid", Files.readString(root.resolve("proj/data/a.fid")));
		}
	}

	@Test
	void ftpDisabledInSettingsQueuesNothing() throws Exception {
		File fid = dataFile("b.fid");
		assertTrue(db.executeSql("update ftpconfig set useFTP='false' where typeName='Global'", "Global"));
		try {
			// initFTP is called after changing the row so the manager takes up the new setting;
			// the finally block restores useFTP and re-initialises, so later tests run with FTP
			// enabled.
			FTP4JUIManager.getInstance().initFTP();
			upload(fid, "/proj/data/b.fid");
			assertNull(FTP4JDeque.getInstance().getFTPInfo());
			assertFalse(FTP4JUIManager.getInstance().addToFTPDeque("Global", fid, "proj/data", "upload"));
		} finally {
			db.executeSql("update ftpconfig set useFTP='true' where typeName='Global'", "Global");
			FTP4JUIManager.getInstance().initFTP();
		}
	}

	@Test
	void failedUploadWhenNoServerListensIsDroppedSoItCanBeQueuedAgain() throws Exception {
		File fid = dataFile("c.fid");
		upload(fid, "/proj/data/c.fid");
		waitForEmptyQueue();
		assertTrue(FTP4JUIManager.getInstance().addToFTPDeque("Global", fid, "proj/data", "upload"));
		waitForEmptyQueue();
	}

	private static File dataFile(String name) throws IOException {
		// createDirectories tolerates an existing directory, so every test can put its file in the
		// same folder.
		Path dir = Files.createDirectories(home.resolve("workspace/proj/data"));
		return Files.writeString(dir.resolve(name), "fid").toFile();
	}

	/** Runs the handler with a workspace file selected, as the navigator's popup menu does. */
	private static void upload(File file, String fullPath) throws Exception {
		// Only getLocation and toString are answered, e.g. toString gives "L/proj/data/a.fid";
		// every other IResource method returns null.
		IResource resource = (IResource) Proxy.newProxyInstance(FTPUploadHandlerTest.class.getClassLoader(),
				new Class<?>[] { IResource.class }, (proxy, method, args) -> switch (method.getName()) {
				case "getLocation" -> new org.eclipse.core.runtime.Path(file.getAbsolutePath());
				case "toString" -> "L" + fullPath;
				default -> null;
				});
		EvaluationContext selection = new EvaluationContext(null, new Object());
		selection.addVariable("selection", new StructuredSelection(resource));
		// The selection travels as the "selection" variable of the application context, and
		// execute must return null.
		assertNull(new FTPUploadHandler().execute(new ExecutionEvent(null, Collections.emptyMap(), null, selection)));
	}

	private static void waitForEmptyQueue() throws InterruptedException {
		// Polls at most 300 times at 50 ms, about 15 seconds, before asserting that the deque head
		// is null.
		for (int i = 0; i < 300 && FTP4JDeque.getInstance().getFTPInfo() != null; i++) {
			Thread.sleep(50);
		}
		assertNull(FTP4JDeque.getInstance().getFTPInfo());
	}

	private static MiniFtpServer startServer(Path root) {
		try {
			return new MiniFtpServer(root, "nmr", "secret");
		} catch (IOException e) {
			// abort throws, so this return only satisfies the compiler, and the test is reported
			// as skipped.
			return Assumptions.abort("127.0.0.1:21 cannot be served: " + e);
		}
	}

	/** A bundle context holding the services registered into it, as the framework would. */
	private static BundleContext context() {
		return (BundleContext) Proxy.newProxyInstance(FTPUploadHandlerTest.class.getClassLoader(),
				new Class<?>[] { BundleContext.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "registerService":
						// Only the form taking a class-name string works here, since args[0] is
						// cast to String.
						services.put((String) args[0], args[1]);
						return stub(ServiceRegistration.class, null);
					case "getServiceReference":
						// The reference's toString is the class name, which getService uses to
						// look the object up again; unknown names get no reference.
						return services.containsKey(args[0]) ? stub(ServiceReference.class, args[0]) : null;
					case "getService":
						return services.get(args[0].toString());
					case "getBundle":
						return stub(Bundle.class, null);
					case "ungetService":
						return true;
					default:
						return null;
					}
				});
	}

	/** A stub whose toString is name (service references carry their class name). */
	private static <T> T stub(Class<T> type, Object name) {
		// Every method other than toString returns null.
		return type.cast(Proxy.newProxyInstance(FTPUploadHandlerTest.class.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> method.getName().equals("toString") ? String.valueOf(name) : null));
	}
}
