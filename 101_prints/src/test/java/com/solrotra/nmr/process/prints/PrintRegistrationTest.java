/*
 * Checks this bundle's plugin.xml against the command, editor, view, action, script module and
 * guide ids and classes the code relies on. Most tests read the XML directly through elements(),
 * which parses plugin.xml from the test class path and returns the named elements under each
 * extension with a given point attribute. The popup action test instead builds a private extension
 * registry from two plugin.xml files through add(), so the actions can be created the way the
 * registry creates them. That test is skipped when no DISPLAY variable is set.
 */
package com.solrotra.nmr.process.prints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.common.interfaces.IAutoDataPrint;
import com.solrotra.nmr.common.interfaces.INMRGuideProcess;
import com.solrotra.nmr.process.custom.extensions.constants.PopupActionConstants;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.prints.handlers.PrintDosyHandler;
import com.solrotra.nmr.process.prints.handlers.PrintDosyHandler1;
import com.solrotra.nmr.process.prints.handlers.PrintHandler;
import com.solrotra.nmr.process.prints.handlers.SaveTemplateHanler;
import com.solrotra.nmr.process.prints.specvisual.handler.PrintMoveHandler;
import com.solrotra.nmr.process.prints.view.PrintTraceView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IEditorPart;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This part's plugin.xml against the ids its own code and the other parts use.
 */
class PrintRegistrationTest {

	@Test
	void commandsOthersRunHaveTheirHandlers() throws Exception {
		// Maps each command id to the class attribute of its handler; if two handlers name the
		// same command, the later one replaces the earlier one in the map.
		Map<String, String> handlers = new HashMap<>();
		for (Element e : elements("org.eclipse.ui.handlers", "handler")) {
			handlers.put(e.getAttribute("commandId"), e.getAttribute("class"));
		}
		for (Element e : elements("org.eclipse.ui.commands", "command")) {
			// Matched by substring, so any command id containing .popupactions. anywhere is exempt
			// from the handler check.
			if (e.getAttribute("id").contains(".popupactions.")) {
				continue; // definition ids of the popup actions, run through the actions themselves
			}
			String cls = handlers.get(e.getAttribute("id"));
			assertNotNull(cls, e.getAttribute("id"));
			// A class attribute may carry initialization data after a colon, as in class:data;
			// only the part before the first colon is loaded, and Class.forName throws if no class
			// has that name.
			assertTrue(IHandler.class.isAssignableFrom(Class.forName(cls.split(":")[0])), cls);
		}
		// run by 007 FitView, 008 SiltAlgorithm/ExponentialFittingUI3 and the template action id
		assertEquals(PrintDosyHandler.class.getName(), handlers.get("com.solrotra.nmr.process.prints.handlers.printdosy"));
		assertEquals(PrintDosyHandler1.class.getName(), handlers.get("com.solrotra.nmr.process.prints.handlers.printdosy1"));
		assertEquals(SaveTemplateHanler.class.getName(), handlers.get(SaveTemplateHanler.ID));
		// the four step moves share one handler class; the class data gives the orient
		int[] orients = new int[4];
		String[] moves = { "moveleft", "moveright", "moveup", "movedown" };
		for (int i = 0; i < 4; i++) {
			// Splits class:data; cls[1] throws if a move's entry has no data part, and the lookup
			// returns null, so split throws, if the command has no handler.
			String[] cls = handlers.get("com.solrotra.nmr.da.commands.print." + moves[i]).split(":");
			PrintMoveHandler handler = (PrintMoveHandler) Class.forName(cls[0]).getDeclaredConstructor().newInstance();
			// Passes the data string as the registry would for a class:data attribute, so
			// getOrient reflects what plugin.xml configures.
			handler.setInitializationData(null, "class", cls[1]);
			orients[i] = handler.getOrient();
		}
		// The moves are read in the order left, right, up, down, and must yield orients 10, 11, 12
		// and 13 in that order.
		assertEquals("[10, 11, 12, 13]", java.util.Arrays.toString(orients));
	}

	@Test
	void printWindowPartsHaveTheIdsTheHandlersOpen() throws Exception {
		// Only the first element under each point is checked; get(0) throws if plugin.xml declares
		// none.
		Element perspective = elements("org.eclipse.ui.perspectives", "perspective").get(0);
		assertEquals("com.solrotra.nmr.process.prints.perspective", perspective.getAttribute("id"));
		assertTrue(IPerspectiveFactory.class.isAssignableFrom(Class.forName(perspective.getAttribute("class"))));
		List<String> editors = new ArrayList<>();
		for (Element e : elements("org.eclipse.ui.editors", "editor")) {
			assertTrue(IEditorPart.class.isAssignableFrom(Class.forName(e.getAttribute("class"))));
			editors.add(e.getAttribute("id"));
		}
		// The editors must appear in plugin.xml in this order, since the list is compared element
		// by element, not as a set.
		assertEquals(List.of(PrintGraphicalEditor.ID, PrintDosyGraphicalEditor.ID, PrintDosySubSpectrumEditor.ID), editors);
		Element view = elements("org.eclipse.ui.views", "view").get(0);
		assertEquals(PrintTraceView.ID, view.getAttribute("id"));
		assertTrue(IViewPart.class.isAssignableFrom(Class.forName(view.getAttribute("class"))));
		Element page = elements("org.eclipse.ui.preferencePages", "page").get(0);
		assertTrue(IWorkbenchPreferencePage.class.isAssignableFrom(Class.forName(page.getAttribute("class"))));
	}

	@Test
	void popupActionIdsEqualTheActionsIds() throws Exception {
		// Skipped rather than failed where no X display is available.
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		Object token = new Object();
		// A fresh registry owned by a private token, kept apart from any running platform
		// registry; the same token must be passed to every addContribution call.
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// The bundle holding DPAbstractAction is either a jar, whose plugin.xml is read through a
		// jar: URL, or a class folder, where plugin.xml is resolved relative to the folder URL.
		URL at = DPAbstractAction.class.getProtectionDomain().getCodeSource().getLocation();
		add(registry, token, at.getPath().endsWith(".jar") ? new URL("jar:" + at + "!/plugin.xml") : new URL(at, "plugin.xml"),
				"com.solrotra.nmr.process.custom.extensions");
		// This bundle's plugin.xml is added second, with Activator.PLUGIN_ID as its contributor
		// name.
		add(registry, token, PrintRegistrationTest.class.getResource("/plugin.xml"), Activator.PLUGIN_ID);
		IConfigurationElement[] actions = registry.getConfigurationElementsFor(PopupActionConstants.EXTENSION_ID);
		// Exactly 14 popup action elements are expected across both contributions.
		assertEquals(14, actions.length);
		for (IConfigurationElement e : actions) {
			assertEquals(PopupActionConstants.CATEGORY_PRINT, e.getAttribute("category"));
			// createExecutableExtension instantiates the class attribute; the new action's own
			// getId must match the id written in plugin.xml.
			DPAbstractAction action = (DPAbstractAction) e.createExecutableExtension("class");
			assertEquals(e.getAttribute("id"), action.getId());
		}
	}

	@Test
	void printScriptModuleGuideStepAndAutomationEntry() throws Exception {
		// Activator: loadModule('/Process/Print'); 084_common declares the category named "Process"
		Element module = elements("org.eclipse.ease.modules", "module").get(0);
		assertEquals("Print", module.getAttribute("name"));
		assertEquals("com.solrotra.nmr.script.category.process", module.getAttribute("category"));
		assertEquals(PrintHandler.class.getName(), module.getAttribute("class"));
		// getMethod finds only public methods; if jsPrint has no WrapToScript annotation,
		// getAnnotation returns null and this line throws a NullPointerException.
		assertEquals("print", PrintHandler.class.getMethod("jsPrint").getAnnotation(WrapToScript.class).alias());
		// 053 runs the step named "Plot Spectrum"
		Element guide = elements("com.solrotra.nmr.common.extension.guide", "guide").get(0);
		assertEquals("Plot Spectrum", guide.getAttribute("name"));
		assertTrue(INMRGuideProcess.class.isAssignableFrom(Class.forName(guide.getAttribute("class"))));
		// 021 AutoDataProcess loads the automatic print by this name
		Object auto = Class.forName("com.solrotra.nmr.process.prints.auto.AutoPrintHandler").getDeclaredConstructor()
				.newInstance();
		// The class is loaded by its name as a string, so this checks that a class exists under
		// exactly that name and implements IAutoDataPrint.
		assertTrue(auto instanceof IAutoDataPrint);
	}

	/**
	 * Feeds one plugin.xml into the test registry under the given contributor name;
	 * file.toString() is the contribution name, persist is false, and the stream is closed after
	 * the call.
	 */
	private static void add(IExtensionRegistry registry, Object token, URL file, String contributor) throws Exception {
		try (InputStream in = file.openStream()) {
			registry.addContribution(in, ContributorFactorySimple.createContributor(contributor), false,
					file.toString(), null, token);
		}
	}

	/** Contributions to points not declared in a test registry, read from plugin.xml. */
	static List<Element> elements(String point, String name) throws Exception {
		Document doc;
		// plugin.xml is parsed again on every call; if the resource is absent the stream is null
		// and parse throws IllegalArgumentException.
		try (InputStream in = PrintRegistrationTest.class.getResourceAsStream("/plugin.xml")) {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		List<Element> out = new ArrayList<>();
		NodeList exts = doc.getElementsByTagName("extension");
		for (int i = 0; i < exts.getLength(); i++) {
			Element ext = (Element) exts.item(i);
			// Extensions are matched by exact point id, and document order is kept, which the
			// editor order assertion depends on.
			if (point.equals(ext.getAttribute("point"))) {
				// getElementsByTagName searches all descendants, not only direct children, so
				// nested elements of the same name are included too.
				NodeList children = ext.getElementsByTagName(name);
				for (int j = 0; j < children.getLength(); j++)
					out.add((Element) children.item(j));
			}
		}
		return out;
	}
}
