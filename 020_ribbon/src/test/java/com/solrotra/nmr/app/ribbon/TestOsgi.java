package com.solrotra.nmr.app.ribbon;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.connect.FrameworkUtilHelper;

/**
 * Test scaffolding: the OSGi bits the ribbon code reaches without a running framework. As a
 * FrameworkUtilHelper (META-INF/services) it answers FrameworkUtil.getBundle while {@link #bundle}
 * is set; {@link #context} records registrations; {@link #installRegistry()} makes the default
 * extension registry hold this part's plugin.xml and a test contribution.
 */
public class TestOsgi implements FrameworkUtilHelper {

	public static volatile Bundle bundle;

	@Override
	public Optional<Bundle> getBundle(Class<?> classFromBundle) {
		return Optional.ofNullable(bundle);
	}

	/** One recorded registerService call. */
	public static class Registration {
		public final String name;
		public final Object service;
		public final Dictionary<String, ?> props;
		public boolean unregistered;

		Registration(String name, Object service, Dictionary<String, ?> props) {
			this.name = name;
			this.service = service;
			this.props = props;
		}
	}

	public static final List<Registration> registrations = new ArrayList<>();

	/** A bundle context offering the given services (by interface name) and recording registrations. */
	public static BundleContext context(Map<String, Object> services) {
		return proxy(BundleContext.class, (p, m, a) -> {
			switch (m.getName()) {
			case "registerService": {
				String name = a[0] instanceof Class ? ((Class<?>) a[0]).getName() : (String) a[0];
				@SuppressWarnings("unchecked")
				Registration r = new Registration(name, a[1], (Dictionary<String, ?>) a[2]);
				registrations.add(r);
				return proxy(ServiceRegistration.class, (p2, m2, a2) -> {
					if (m2.getName().equals("unregister")) r.unregistered = true;
					return null;
				});
			}
			case "getServiceReference": {
				String name = a[0] instanceof Class ? ((Class<?>) a[0]).getName() : (String) a[0];
				if (!services.containsKey(name)) return null;
				return proxy(ServiceReference.class, (p2, m2, a2) -> m2.getName().equals("toString") ? name : null);
			}
			case "getService":
				return services.get(a[0].toString());
			case "getBundles":
				return new Bundle[0];
			default:
				return null;
			}
		});
	}

	public static Bundle bundle(BundleContext ctx) {
		return proxy(Bundle.class, (p, m, a) -> switch (m.getName()) {
			case "getBundleContext" -> ctx;
			case "getSymbolicName" -> "com.solrotra.nmr.app.ribbon";
			default -> m.getReturnType() == long.class ? 0L : m.getReturnType() == int.class ? 0 : null;
		});
	}

	@SuppressWarnings("unchecked")
	static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler h) {
		return (T) Proxy.newProxyInstance(TestOsgi.class.getClassLoader(), new Class<?>[] { type }, h);
	}

	private static boolean registryInstalled;

	/**
	 * Installs, once per JVM, a default extension registry holding this bundle's plugin.xml
	 * (translated with its bundle.properties, as Equinox does) and /ribbon-contribution.xml from a
	 * second contributor, com.solrotra.nmr.test.
	 */
	public static synchronized void installRegistry() throws Exception {
		if (registryInstalled) return;
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		try (InputStream xml = TestOsgi.class.getResourceAsStream("/plugin.xml");
				InputStream props = TestOsgi.class.getResourceAsStream("/OSGI-INF/l10n/bundle.properties")) {
			registry.addContribution(xml, ContributorFactorySimple.createContributor("com.solrotra.nmr.app.ribbon"),
					false, "plugin.xml", new PropertyResourceBundle(props), token);
		}
		try (InputStream xml = TestOsgi.class.getResourceAsStream("/ribbon-contribution.xml")) {
			registry.addContribution(xml, ContributorFactorySimple.createContributor("com.solrotra.nmr.test"),
					false, "ribbon-contribution.xml", null, token);
		}
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		registryInstalled = true;
	}

	static Map<String, Object> services(String name, Object service) {
		Map<String, Object> m = new HashMap<>();
		m.put(name, service);
		return m;
	}
}
