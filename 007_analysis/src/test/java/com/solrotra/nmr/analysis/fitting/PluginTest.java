/*
 * Builds a private Eclipse extension registry from two plugin.xml files: the one in the jar that
 * holds PopupActionProvider, and this bundle's own. It then makes that registry the default one
 * and checks what PopupActionProvider loads for category.main. Two actions must come back in
 * order. Each must have a bean id equal to its action id and a definition id declared as a command
 * in this bundle's plugin.xml, and the second must carry the menu text "Delete Array Peaks".
 */
package com.solrotra.nmr.analysis.fitting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.analysis.fitting.action.ClearArrayIntegrationsAction;
import com.solrotra.nmr.analysis.fitting.action.ClearArrayPeaksAction;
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

/** The spectrum pages' context menu gets the two actions from 087's PopupActionProvider. */
class PluginTest {

	@Test
	void popupActionsLoadUnderTheirIdsWhichAreDeclaredCommands() throws Exception {
		// The same token object is passed to createRegistry and to each addContribution call,
		// which the registry needs before it accepts a contribution.
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// The provider's code source location must be a jar for this jar: URL to open.
		URL ext = new URL("jar:" + PopupActionProvider.class.getProtectionDomain().getCodeSource().getLocation()
				+ "!/plugin.xml");
		try (InputStream in = ext.openStream()) {
			registry.addContribution(in, ContributorFactorySimple.createContributor(
					"com.solrotra.nmr.process.custom.extensions"), false, "087", null, token);
		}
		String xml;
		// The file is read twice, because the text search and the registry each need a fresh
		// stream.
		try (InputStream in = getClass().getResourceAsStream("/plugin.xml")) {
			xml = new String(in.readAllBytes(), "UTF-8");
		}
		try (InputStream in = getClass().getResourceAsStream("/plugin.xml")) {
			registry.addContribution(in, ContributorFactorySimple.createContributor(Activator.PLUGIN_ID), false,
					"007", null, token);
		}
		// Made the default because loadExtensions gets no registry argument; without this it would
		// not see the two contributions above.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);

		List<PopupActionBean> beans = PopupActionProvider.getInstance().loadExtensions("category.main");
		// The order matters: the integrations action comes before the peaks action.
		assertEquals(List.of(ClearArrayIntegrationsAction.DP_CLEAR_ARRAY_INTEGRATION, ClearArrayPeaksAction.DP_CLEAR_ARRAY_Peak),
				beans.stream().map(PopupActionBean::getId).collect(Collectors.toList()));
		for (PopupActionBean b : beans) {
			assertEquals(b.getId(), b.getAction().getId());
			// JFace logs "command undefined" for an action whose definition id names no command
			assertTrue(xml.contains("<command id=\"" + b.getAction().getActionDefinitionId() + "\""), b.getId());
		}
		// Index 1 is ClearArrayPeaksAction, given the id order checked above.
		assertEquals("Delete Array Peaks", beans.get(1).getAction().getText());
	}
}
