/*
 * Parses plugin.xml once per class, indexing every element by its id attribute, then checks that
 * each id the code refers to names an element whose class attribute loads and has the expected
 * type. Two tests also read Java source files as plain text to tie the ids written there to
 * plugin.xml. All paths are relative, so the tests must run from the module root.
 */
package com.solrotra.nmr.automation;

import static org.junit.jupiter.api.Assertions.*;

import com.solrotra.nmr.automation.view.AutomationView;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.part.ViewPart;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * plugin.xml registers what the code opens by id or name: the automation view, the preference
 * pages (the shim-after page GeneralConfigTabItem opens), the initializer and the script module
 * the Activator loads.
 */
class PluginXmlTest {
	/**
	 * Elements lacking an id collide under one key and later duplicates overwrite earlier ones, so
	 * only lookups of real ids are meaningful.
	 */
	private static final Map<String, Element> byId = new HashMap<>();
	private static NodeList all;

	@BeforeAll
	static void parse() throws Exception {
		// getElementsByTagName("*") lists every element in document order, so all.item(0) is the
		// root element.
		all = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/resources/plugin.xml")).getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element e = (Element) all.item(i);
			byId.put(e.getAttribute("id"), e);
		}
	}

	private static Class<?> classOf(String id) throws Exception {
		// An unknown id gives a null element and so a NullPointerException, and an unloadable
		// class gives ClassNotFoundException; either fails the test.
		return Class.forName(byId.get(id).getAttribute("class"));
	}

	@Test
	void viewsAndHandler() throws Exception {
		assertEquals(AutomationView.class, classOf(AutomationView.ID));
		assertTrue(ViewPart.class.isAssignableFrom(classOf("com.solrotra.nmr.automation.configview.ConfigView")));
		// The handler is the first handler element of the whole document, reached through the
		// command element's owner document.
		Element handler = (Element) byId.get("com.solrotra.nmr.automation.commands.automation")
				.getOwnerDocument().getElementsByTagName("handler").item(0);
		assertEquals("com.solrotra.nmr.automation.commands.automation", handler.getAttribute("commandId"));
		Class.forName(handler.getAttribute("class"));
	}

	@Test
	void preferencePagesAndInitializer() throws Exception {
		String source = Files.readString(new File(
				"src/main/java/com/solrotra/nmr/automation/configview/GeneralConfigTabItem.java").toPath());
		// Guards that the shim-after page id is still written in GeneralConfigTabItem as this
		// exact string literal.
		assertTrue(source.contains("\"com.solrotra.nmr.automation.page.shimafter\""));
		for (String page : new String[] { "com.solrotra.nmr.automation.page.shimafter",
				"com.solrotra.nmr.automation.pref.AutomationPrefPage", "com.solrotra.nmr.automation.pref.UserConfigPrefPage",
				"com.solrotra.nmr.automation.pref.UserManagerPref" }) {
			assertTrue(IWorkbenchPreferencePage.class.isAssignableFrom(classOf(page)), page);
		}
		// Takes the first initializer element of the document.
		Element init = (Element) all.item(0).getOwnerDocument().getElementsByTagName("initializer").item(0);
		assertTrue(AbstractPreferenceInitializer.class.isAssignableFrom(Class.forName(init.getAttribute("class"))));
	}

	@Test
	void scriptModuleMatchesTheActivatorsLoadModule() throws Exception {
		String activator = Files.readString(new File("src/main/java/com/solrotra/nmr/automation/Activator.java").toPath());
		Element module = byId.get("com.solrotra.nmr.automation.module.automationcommand");
		// The module's category attribute is an id; that element's name, together with the module
		// name, forms the path the Activator source must pass to loadModule.
		String category = byId.get(module.getAttribute("category")).getAttribute("name");
		assertTrue(activator.contains("loadModule('/" + category + "/" + module.getAttribute("name") + "')"));
		// The module class must expose ctrltemp(double) annotated with WrapToScript.
		assertNotNull(classOf(module.getAttribute("id")).getMethod("ctrltemp", double.class).getAnnotation(WrapToScript.class));
	}
}
