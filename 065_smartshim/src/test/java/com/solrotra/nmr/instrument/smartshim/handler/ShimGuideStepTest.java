/*
 * Builds a private extension registry from the plugin.xml of the guide bundle and of the smart
 * shim bundle, and installs it as the platform default. It then checks that GuideProcessManager
 * maps the fourth entries of EXP_NAME and NO_D_INTERNAL_NAME to SmartShimHandler instances.
 */
package com.solrotra.nmr.instrument.smartshim.handler;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.guide.util.ExtensionConstances;
import com.solrotra.nmr.guide.util.GuideProcessManager;

import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.Test;

/** The Shim step of the 1D and No-D experiment guides is the smart shim step this part contributes. */
class ShimGuideStepTest {

	@Test
	void guidesFindTheSmartShimStepUnderTheNameTheyLookUp() throws Exception {
		// The same token is the registry's master token and is passed again to every
		// addContribution call below.
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		add(registry, com.solrotra.nmr.guide.Activator.class, com.solrotra.nmr.guide.Activator.PLUGIN_ID, token);
		add(registry, SmartShimHandler.class, "com.solrotra.instrument.smartshim", token);
		// Eclipse accepts a default registry provider only once per JVM and throws if one is
		// already set.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);

		// The guide manager is obtained only after both contributions are added and the registry
		// is installed.
		GuideProcessManager guides = GuideProcessManager.getInstance();
		assertTrue(guides.getExpGuideMap().get(ExtensionConstances.EXP_NAME[3]) instanceof SmartShimHandler);
		assertTrue(guides.getExpGuideMap().get(ExtensionConstances.NO_D_INTERNAL_NAME[3]) instanceof SmartShimHandler);
	}

	/** The plugin.xml of the part that holds this class, as the platform registry reads it. */
	private static void add(IExtensionRegistry registry, Class<?> part, String id, Object token) throws Exception {
		URL root = part.getProtectionDomain().getCodeSource().getLocation();
		// A jar location needs the jar: form with !/ to reach the entry; a class directory
		// location ends with a slash, so plugin.xml resolves inside it.
		URL xml = root.getPath().endsWith(".jar") ? new URL("jar:" + root + "!/plugin.xml") : new URL(root, "plugin.xml");
		try (InputStream in = xml.openStream()) {
			// The contributor id names the bundle that the contribution belongs to, and false
			// marks it as not persisted.
			registry.addContribution(in, ContributorFactorySimple.createContributor(id), false, xml.toString(), null, token);
		}
	}
}
