/*
 * Builds one in-memory Eclipse extension registry per JVM and makes it the default registry. It
 * loads the plugin.xml found beside the popup-action provider class, the one beside the guide
 * manager class, and this module's own. It then starts an Activator whose bundle and context are
 * dynamic proxies and whose preference store is a plain PreferenceStore, and writes the
 * initializer's defaults into that store. start is synchronized and returns at once after the
 * first run. contribute needs start to have run first, because both use the same registry and
 * token.
 */
package com.solrotra.nmr.process.common.editor;

import com.solrotra.nmr.guide.util.GuideProcessManager;
import com.solrotra.nmr.process.common.editor.pref.DPPrefInitializer;
import com.solrotra.nmr.process.custom.extensions.provider.PopupActionProvider;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * What the program gives this part, once for all its tests: an extension registry holding 087's
 * plugin.xml (popupaction point), 053's (guide point) and this part's own, and the started
 * Activator with the initializer's defaults (on a plain store: the instance scope needs OSGi).
 */
public final class TestPlatform {

	private static IExtensionRegistry registry;
	/**
	 * The same key object is passed to createRegistry and to every addContribution, because the
	 * registry takes contributions only with its matching key.
	 */
	private static final Object token = new Object();

	private TestPlatform() {
	}

	public static synchronized void start() throws Exception {
		// A set registry means start has already run, so contributions, the default provider and
		// the activator are not set up twice.
		if (registry != null) {
			return;
		}
		registry = RegistryFactory.createRegistry(null, token, null);
		add(pluginXml(PopupActionProvider.class), "com.solrotra.nmr.process.custom.extensions");
		add(pluginXml(GuideProcessManager.class), "com.solrotra.nmr.guide");
		add(TestPlatform.class.getResource("/plugin.xml"), Activator.PLUGIN_ID);
		// Code that asks RegistryFactory for the default registry now gets this one.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);

		// The bundle answers getSymbolicName with the plug-in id and every other call with null;
		// the context below answers only getBundle.
		Bundle bundle = (Bundle) Proxy.newProxyInstance(TestPlatform.class.getClassLoader(),
				new Class<?>[] { Bundle.class },
				(p, m, a) -> m.getName().equals("getSymbolicName") ? Activator.PLUGIN_ID : null);
		BundleContext context = (BundleContext) Proxy.newProxyInstance(TestPlatform.class.getClassLoader(),
				new Class<?>[] { BundleContext.class }, (p, m, a) -> m.getName().equals("getBundle") ? bundle : null);
		PreferenceStore store = new PreferenceStore();
		// The override routes the activator's preferences to the plain store, which needs no OSGi
		// instance scope.
		new Activator() {
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		}.start(context);
		new DPPrefInitializer().initializeDefaultPreferences();
	}

	/** Contributions of another plug-in, added to the running registry. */
	public static void contribute(String resource) throws Exception {
		// Every contribution added through this method shares one contributor name.
		add(TestPlatform.class.getResource(resource), "com.solrotra.nmr.test");
	}

	private static URL pluginXml(Class<?> of) throws Exception {
		// The code source location is either a jar file or a classes directory.
		URL at = of.getProtectionDomain().getCodeSource().getLocation();
		// A jar such as file:/lib/x.jar becomes jar:file:/lib/x.jar!/plugin.xml. A directory URL
		// such as file:/build/classes/ resolves to file:/build/classes/plugin.xml.
		return at.getPath().endsWith(".jar") ? new URL("jar:" + at + "!/plugin.xml") : new URL(at, "plugin.xml");
	}

	private static void add(URL file, String contributor) throws Exception {
		// persist is false and the URL text is used as the contribution name; try-with-resources
		// closes the stream.
		try (InputStream in = file.openStream()) {
			registry.addContribution(in, ContributorFactorySimple.createContributor(contributor), false,
					file.toString(), null, token);
		}
	}
}
