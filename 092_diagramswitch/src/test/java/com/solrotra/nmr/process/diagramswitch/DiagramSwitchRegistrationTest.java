/*
 * Builds a private Eclipse extension registry from three plugin.xml contributions: the
 * custom-extensions bundle's, EASE's, and this part's from the test classpath. It installs that
 * registry as the default, so PopupActionProvider and ModuleDefinition load from it. The registry
 * is built once in @BeforeAll and shared by both tests. One test checks the popup actions: that
 * bean and action ids agree, how many actions there are, their submenu labels after %key lookup,
 * and the values one action carries. The other checks the scripting module registered at
 * /Process/DiagramSwitch and its function names.
 */
package com.solrotra.nmr.process.diagramswitch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.process.custom.extensions.beans.PopupActionBean;
import com.solrotra.nmr.process.custom.extensions.provider.PopupActionProvider;
import com.solrotra.nmr.process.diagramswitch.actions.ShowFidSpecAction;
import com.solrotra.nmr.process.diagramswitch.jscommands.JsDiagSwitchCommand;
import com.solrotra.nmr.process.diagramswitch.others.Messages;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.ease.modules.ModuleDefinition;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** This part's plugin.xml read through a registry that holds 087's and EASE's extension points. */
class DiagramSwitchRegistrationTest {

	private static IExtensionRegistry registry;

	@BeforeAll
	static void registry() throws Exception {
		// The same object is passed to createRegistry as the master token and to every
		// addContribution call; a registry accepts contributions only when given its token.
		Object token = new Object();
		registry = RegistryFactory.createRegistry(null, token, null);
		add(pluginXml(PopupActionProvider.class), "com.solrotra.nmr.process.custom.extensions", token);
		add(pluginXml(ModuleDefinition.class), "org.eclipse.ease", token);
		// Contributor names are the bundle ids under which the extension points and this part's
		// extensions are resolved.
		add(DiagramSwitchRegistrationTest.class.getResource("/plugin.xml"), Activator.PLUGIN_ID, token);
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
	}

	@Test
	void popupActionsLoadWithTheirIdsAndSubmenus() throws Exception {
		// the registry of the program resolves the %keys through the bundle's localization
		java.util.Properties l10n = new java.util.Properties();
		// The menu attributes hold %keys, so the test loads the localization file to resolve them
		// itself.
		try (InputStream in = getClass().getResourceAsStream("/OSGI-INF/l10n/bundle.properties")) {
			l10n.load(in);
		}
		List<PopupActionBean> beans = PopupActionProvider.getInstance().loadExtensions();
		Map<String, PopupActionBean> byId = new HashMap<>();
		for (PopupActionBean b : beans) {
			assertEquals(b.getId(), b.getAction().getId());
			byId.put(b.getId(), b);
		}
		// The map collapses duplicate ids, so this count checks for six distinct ids.
		assertEquals(6, byId.size());
		// the FID/spectrum submenus are the ones the actions mark through setSubMenuChecked
		for (String id : new String[] { "fid.real", "fid.imag", "fid.showall", "spec.real", "spec.imag" }) {
			PopupActionBean b = byId.get("com.solrotra.nmr.process.diagramswitch.popupactions." + id);
			// substring(1) drops the leading '%' of the menu attribute to get the key. Ids that
			// start with fid must map to the FID label, and the rest to the spectrum label.
			assertEquals(id.startsWith("fid") ? Messages.fid : Messages.spec, l10n.getProperty(b.getMenu().substring(1)));
		}
		ShowFidSpecAction specImag = (ShowFidSpecAction) byId
				.get("com.solrotra.nmr.process.diagramswitch.popupactions.spec.imag").getAction();
		// These pin the numeric settings this action carries; the test does not rely on what they
		// stand for.
		assertEquals(1, specImag.getShowFidSpec());
		assertEquals(3, specImag.getShowRealImage());
		assertEquals(Messages.image, specImag.getText());
	}

	@Test
	void diagramSwitchModuleIsAtTheActivatorsPath() {
		// Takes the first definition with that exact path, or null when none is registered.
		ModuleDefinition def = ModuleDefinition.getDefinitions().stream()
				.filter(d -> "/Process/DiagramSwitch".equals(d.getPath())).findFirst().orElse(null);
		assertNotNull(def);
		assertTrue(def.createModuleInstance() instanceof JsDiagSwitchCommand);
		// Collects every name under which each wrapped method is exposed, so aliases such as
		// showfid count alongside showFid.
		List<String> names = ModuleDefinition.getWrappedMethods(JsDiagSwitchCommand.class).stream()
				.flatMap(m -> ModuleDefinition.getFunctionNames(m).stream()).toList();
		assertTrue(names.containsAll(List.of("showFid", "showfid", "showSpec", "showspec")), names.toString());
	}

	/**
	 * A code source is either a jar, which needs a jar URL to the entry (for example
	 * jar:file:/x.jar!/plugin.xml), or a classes directory, whose URL ends in '/' so the relative
	 * name resolves inside it.
	 */
	private static URL pluginXml(Class<?> of) throws Exception {
		URL at = of.getProtectionDomain().getCodeSource().getLocation();
		return at.getPath().endsWith(".jar") ? new URL("jar:" + at + "!/plugin.xml") : new URL(at, "plugin.xml");
	}

	/**
	 * The try block closes the stream. The contribution is not persisted and has no translation
	 * bundle, and the URL text names it in registry messages.
	 */
	private static void add(URL file, String contributor, Object token) throws Exception {
		try (InputStream in = file.openStream()) {
			registry.addContribution(in, ContributorFactorySimple.createContributor(contributor), false,
					file.toString(), null, token);
		}
	}
}
