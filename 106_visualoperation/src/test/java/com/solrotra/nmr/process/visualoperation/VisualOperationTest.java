/*
 * Checks that the visual-operation part's contributions resolve and that its activator registers
 * its service, with no OSGi framework running. A registry created with a shared token receives the
 * plugin.xml files of the custom-extensions and EASE bundles and of this part. It then becomes the
 * default registry, so PopupActionProvider reads from it. Handler classes are read from the file
 * with DOM and instantiated, and a BundleContext proxy records the services registered when the
 * Activator starts. The second test checks that each display-range handler leaves work on the SWT
 * event queue rather than finishing all of it within execute.
 */
package com.solrotra.nmr.process.visualoperation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.solrotra.nmr.common.interfaces.ISpecFidShow;
import com.solrotra.nmr.process.custom.extensions.beans.PopupActionBean;
import com.solrotra.nmr.process.custom.extensions.provider.PopupActionProvider;
import com.solrotra.nmr.process.visualoperation.controller.SpecFidShowImp;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;

/**
 * The part as the program joins it: its plugin.xml in a registry built outside OSGi (with 087's
 * popup action point), its handler classes and its started Activator.
 */
class VisualOperationTest {

	@Test
	void pluginXmlAndActivatorJoinHandlersPopupActionsModulesAndService() throws Exception {
		// The same token creates the registry and is presented by every addContribution, which is
		// what lets these contributions in.
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		add(registry, pluginXml(PopupActionProvider.class), "com.solrotra.nmr.process.custom.extensions", token);
		add(registry, pluginXml(org.eclipse.ease.modules.ModuleDefinition.class), "org.eclipse.ease", token);
		add(registry, VisualOperationTest.class.getResource("/plugin.xml"), Activator.PLUGIN_ID, token);
		// From here on, lookups through RegistryFactory get this registry, which is how the
		// provider below sees the popup actions.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);

		List<PopupActionBean> beans = PopupActionProvider.getInstance().loadExtensions("category.main");
		assertEquals(2, beans.size());
		for (PopupActionBean bean : beans) {
			// Each bean carries the id of the action built for it.
			assertEquals(bean.getId(), bean.getAction().getId());
		}
		// org.eclipse.ui.handlers is not declared outside the workbench: read the handler classes from the file
		org.w3c.dom.NodeList handlers = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(VisualOperationTest.class.getResource("/plugin.xml").toString()).getElementsByTagName("handler");
		// Each of the 19 handler classes must load, have a public no-argument constructor and
		// implement IHandler.
		assertEquals(19, handlers.getLength());
		for (int i = 0; i < handlers.getLength(); i++) {
			String cls = ((org.w3c.dom.Element) handlers.item(i)).getAttribute("class");
			assertInstanceOf(IHandler.class, Class.forName(cls).getDeclaredConstructor().newInstance());
		}
		List<String> modules = new ArrayList<>();
		for (IConfigurationElement m : registry.getConfigurationElementsFor("org.eclipse.ease.modules")) {
			modules.add(m.getAttribute("name"));
		}
		assertEquals(List.of("SaveDisp", "ApplyDisp"), modules);

		Map<String, Object> registered = new HashMap<>();
		BundleContext context = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BundleContext.class }, (p, m, a) -> {
					// Records service name to service object. The first argument is cast to
					// String, so only the overloads that take the name as a String can be
					// recorded.
					if (m.getName().equals("registerService")) {
						registered.put((String) a[0], a[1]);
					}
					return null;
				});
		// the js module load goes through 024's context; with no script engine it is skipped
		java.lang.reflect.Field common = com.solrotra.nmr.common.Activator.class.getDeclaredField("context");
		common.setAccessible(true);
		common.set(null, context);
		new Activator().start(context);
		assertInstanceOf(SpecFidShowImp.class, registered.get(ISpecFidShow.class.getName()));
	}

	/** The View menu's save/apply display range commands run the script commands' work. */
	@Test
	void saveAndApplyDisplayRangeCommandsQueueTheirWork() throws Exception {
		org.eclipse.swt.widgets.Display display = org.eclipse.swt.widgets.Display.getDefault();
		for (IHandler handler : new IHandler[] { new com.solrotra.nmr.process.visualoperation.handlers.SaveDispHandler(),
				new com.solrotra.nmr.process.visualoperation.handlers.ApplyDispHandler() }) {
			// Pending events are drained first, so a true from the readAndDispatch after execute
			// can only come from work that execute queued.
			while (display.readAndDispatch()) {
			}
			handler.execute(null);
			// readAndDispatch returns true only when it dispatched something; the handler's simple
			// name labels a failure.
			assertEquals(true, display.readAndDispatch(), handler.getClass().getSimpleName());
		}
	}

	/**
	 * Finds the plugin.xml beside the class. Inside a jar this is the jar entry, in the form
	 * jar:file:/x.jar!/plugin.xml; for a class folder it is the folder URL resolved against
	 * plugin.xml.
	 */
	private static URL pluginXml(Class<?> inBundle) throws Exception {
		URL location = inBundle.getProtectionDomain().getCodeSource().getLocation();
		return location.getPath().endsWith(".jar") ? new URL("jar:" + location + "!/plugin.xml")
				: new URL(location, "plugin.xml");
	}

	private static void add(IExtensionRegistry registry, URL file, String contributor, Object token) throws Exception {
		// The stream is closed once the contribution is parsed; false adds it as non-persistent.
		try (InputStream in = file.openStream()) {
			registry.addContribution(in, ContributorFactorySimple.createContributor(contributor), false,
					file.toString(), null, token);
		}
	}
}
