/*
 * Builds a private extension registry holding the popup-action provider's plugin.xml and this
 * plugin's own, then makes it the default. It checks that PopupActionProvider loads the three pick
 * actions for category.main in order. Each action must match its bean's id and have its definition
 * id declared as a command.
 */
package com.solrotra.nmr.analysis.exponentialfitting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.analysis.exponentialfitting.action.PickNegativePeakAction;
import com.solrotra.nmr.analysis.exponentialfitting.action.PickPeakAction;
import com.solrotra.nmr.analysis.exponentialfitting.action.PickPositivePeakAction;
import com.solrotra.nmr.process.custom.extensions.beans.PopupActionBean;
import com.solrotra.nmr.process.custom.extensions.provider.PopupActionProvider;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.Test;

/** The spectrum page's context menu gets the three pick actions from 087's PopupActionProvider. */
class PluginTest {

	@Test
	void pickActionsLoadUnderTheirIdsWhichAreDeclaredCommands() throws Exception {
		Object token = new Object();
		// The token acts as the master key, and each addContribution below must pass this same
		// object.
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// This reads plugin.xml out of the jar PopupActionProvider was loaded from, so that code
		// source must be a jar.
		URL ext = new URL("jar:" + PopupActionProvider.class.getProtectionDomain().getCodeSource().getLocation()
				+ "!/plugin.xml");
		try (InputStream in = ext.openStream()) {
			registry.addContribution(in, ContributorFactorySimple.createContributor(
					"com.solrotra.nmr.process.custom.extensions"), false, "087", null, token);
		}
		String xml;
		// The text is kept for the command lookup below. The stream is opened again afterwards
		// because this one has been consumed.
		try (InputStream in = getClass().getResourceAsStream("/plugin.xml")) {
			xml = new String(in.readAllBytes(), "UTF-8");
		}
		try (InputStream in = getClass().getResourceAsStream("/plugin.xml")) {
			registry.addContribution(in, ContributorFactorySimple.createContributor(Activator.PLUGIN_ID), false,
					"008", null, token);
		}
		// PopupActionProvider reads the default registry, so this makes both contributions visible
		// to it.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);

		List<PopupActionBean> beans = PopupActionProvider.getInstance().loadExtensions("category.main");
		assertEquals(List.of(PickPeakAction.ID, PickPositivePeakAction.ID, PickNegativePeakAction.ID),
				beans.stream().map(PopupActionBean::getId).collect(Collectors.toList()));
		for (PopupActionBean b : beans) {
			assertEquals(b.getId(), b.getAction().getId());
			// JFace logs "command undefined" for an action whose definition id names no command
			assertTrue(xml.contains("<command id=\"" + b.getAction().getActionDefinitionId() + "\""), b.getId());
		}
		assertEquals("Pick Negative Peaks", beans.get(2).getAction().getText());
	}
}
