/*
 * Gives 035's tests a temp program folder and a fake BundleContext backed by the static services
 * map. registerService stores a service under its class-name string. getServiceReference returns a
 * reference whose getProperty yields that name, and getService reads the map with it, so anything
 * registered is found by name. Nothing here clears the map, so tests add or remove entries
 * themselves.
 */
package com.solrotra.nmr.core.python.py4j;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * Test fixture: a temporary program folder (user.dir, where system/global/pyconfig.ini lives) and a
 * minimal service registry standing in for the OSGi framework, as 035's Activator and spinspj use it.
 */
final class TestOsgi {
	/**
	 * Shared by every context this class creates and by the tests that edit it directly.
	 */
	static final Map<String, Object> services = new HashMap<>();

	private TestOsgi() {
	}

	static File programFolder() throws Exception {
		File base = Files.createTempDirectory("py4j035").toFile();
		// Each call makes a new folder and its own hook; reverse order deletes files before the
		// folders that hold them.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try (var paths = Files.walk(base.toPath())) {
				paths.sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
			} catch (Exception e) {
				// left for the system's temp cleanup
			}
		}));
		// Replaced for the rest of the JVM, since later calls set it again to their own folder.
		System.setProperty("user.dir", base.getAbsolutePath());
		return base;
	}

	static BundleContext context() {
		// The bundle answers only its symbolic name, id 35 and ACTIVE state; other calls return
		// null.
		Bundle bundle = (Bundle) Proxy.newProxyInstance(TestOsgi.class.getClassLoader(), new Class<?>[] { Bundle.class },
				(p, m, a) -> switch (m.getName()) {
				case "getSymbolicName" -> Activator.PLUGIN_ID;
				case "getBundleId" -> 35L;
				case "getState" -> Bundle.ACTIVE;
				case "hashCode" -> 35;
				case "equals" -> p == a[0];
				default -> null;
				});
		return (BundleContext) Proxy.newProxyInstance(TestOsgi.class.getClassLoader(),
				new Class<?>[] { BundleContext.class }, (p, m, a) -> switch (m.getName()) {
				case "getBundle" -> bundle;
				case "registerService" -> {
					// Stored by the class-name string passed first, replacing any earlier service
					// of that name; the returned registration ignores every call.
					services.put((String) a[0], a[1]);
					yield Proxy.newProxyInstance(TestOsgi.class.getClassLoader(),
							new Class<?>[] { ServiceRegistration.class }, (p2, m2, a2) -> null);
				}
				case "getServiceReference" -> {
					// Accepts either a Class or its name, e.g. IPy4jManager.class and its
					// getName() string find the same entry.
					String name = a[0] instanceof Class ? ((Class<?>) a[0]).getName() : (String) a[0];
					yield services.containsKey(name) ? Proxy.newProxyInstance(TestOsgi.class.getClassLoader(),
							new Class<?>[] { ServiceReference.class }, (p2, m2, a2) -> m2.getName().equals("toString") ? name
									: m2.getName().equals("getProperty") ? name : null)
							: null;
				}
				// The reference's getProperty returns the service name for any key, so "name"
				// recovers the map key.
				case "getService" -> services.get((String) ((ServiceReference<?>) a[0]).getProperty("name"));
				case "ungetService" -> true;
				case "hashCode" -> 1;
				case "equals" -> p == a[0];
				default -> null;
				});
	}
}
