/*
 * Builds a private extension registry from two sources: the provider part's plugin.xml, which
 * declares the extension point, and this part's plugin.xml, which contributes to it. It then makes
 * that registry the default, so that PopupActionProvider reads from it. Finally it checks the ids,
 * order and texts of the loaded popup actions.
 */
package com.solrotra.nmr.analysis.traceshow;

import static org.junit.jupiter.api.Assertions.assertEquals;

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

/**
 * The spectrum editors' context menus get this part's actions from 087's PopupActionProvider,
 * which reads a registry holding 087's extension point and this part's plugin.xml.
 */
class PopupActionsTest {

	@Test
	void popupActionsLoadUnderTheirOwnIds() throws Exception {
		// The same master token must be passed to every addContribution call on this registry.
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// 087's jar holds the extension point; this part's plugin.xml is on the class path
		URL ext = new URL("jar:" + PopupActionProvider.class.getProtectionDomain().getCodeSource().getLocation()
				+ "!/plugin.xml");
		// The provider's code source is its jar, so the jar: URL with !/plugin.xml reads the
		// extension point declaration from inside it.
		try (InputStream in = ext.openStream()) {
			registry.addContribution(in, ContributorFactorySimple.createContributor(
					"com.solrotra.nmr.process.custom.extensions"), false, "087", null, token);
		}
		try (InputStream in = Activator.class.getClassLoader().getResourceAsStream("plugin.xml")) {
			registry.addContribution(in, ContributorFactorySimple.createContributor(Activator.PLUGIN_ID),
					false, "017", null, token);
		}
		// From here RegistryFactory.getRegistry returns this registry, which is what the provider
		// reads.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);

		List<PopupActionBean> beans = PopupActionProvider.getInstance().loadExtensions("category.main");
		List<String> ids = beans.stream().map(PopupActionBean::getId).collect(Collectors.toList());
		// The order is the contribution order; exportProjection sits under a different id prefix
		// but is still expected fourth.
		assertEquals(List.of("com.solrotra.nmr.analysis.traceshow.popupactions.F1",
				"com.solrotra.nmr.analysis.traceshow.popupactions.F2",
				"com.solrotra.nmr.analysis.traceshow.popupactions.F3",
				"com.solrotra.nmr.analysis.popupactions.exportProjection",
				"com.solrotra.nmr.analysis.traceshow.popupactions.ZoomIn"), ids);
		for (PopupActionBean b : beans) {
			// Each action must carry the same id as its bean.
			assertEquals(b.getId(), b.getAction().getId());
		}
		// Index 4 is the ZoomIn action.
		assertEquals("Zoom In", beans.get(4).getAction().getText());
	}
}
