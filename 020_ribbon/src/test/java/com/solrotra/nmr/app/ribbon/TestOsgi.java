package com.solrotra.nmr.app.ribbon;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.PropertyResourceBundle;
import java.util.jar.Manifest;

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

	private static IExtensionRegistry partRegistry;

	/** The registry the default provider hands out; the provider can be set once per JVM only. */
	private static volatile IExtensionRegistry current;

	private static void use(IExtensionRegistry registry) throws Exception {
		if (current == null) {
			RegistryFactory.setDefaultRegistryProvider(() -> current);
		}
		current = registry;
	}

	/**
	 * Makes the default extension registry one holding this bundle's plugin.xml (translated with
	 * its bundle.properties, as Equinox does) and /ribbon-contribution.xml from a second
	 * contributor, com.solrotra.nmr.test.
	 */
	public static synchronized void installRegistry() throws Exception {
		if (partRegistry == null) {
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
			partRegistry = registry;
		}
		use(partRegistry);
	}

	/**
	 * Makes the default extension registry one holding the given parts' plugin.xml files
	 * (NNN_x/src/main/resources/plugin.xml), each under its bundle's symbolic name and translated
	 * with its OSGI-INF/l10n/bundle.properties where it has one.
	 */
	public static synchronized void installProductRegistry(List<Path> pluginXmls) throws Exception {
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		for (Path xml : pluginXmls) {
			Path part = xml.getParent().getParent().getParent().getParent();
			String name;
			try (InputStream mf = Files.newInputStream(part.resolve("META-INF/MANIFEST.MF"))) {
				name = new Manifest(mf).getMainAttributes().getValue("Bundle-SymbolicName").split(";")[0].trim();
			}
			Path props = xml.resolveSibling("OSGI-INF/l10n/bundle.properties");
			try (InputStream in = Files.newInputStream(xml);
					InputStream l10n = Files.exists(props) ? Files.newInputStream(props) : null) {
				registry.addContribution(in, ContributorFactorySimple.createContributor(name), false,
						xml.toString(), l10n != null ? new PropertyResourceBundle(l10n) : null, token);
			}
		}
		use(registry);
	}

	static Map<String, Object> services(String name, Object service) {
		Map<String, Object> m = new HashMap<>();
		m.put(name, service);
		return m;
	}
}
