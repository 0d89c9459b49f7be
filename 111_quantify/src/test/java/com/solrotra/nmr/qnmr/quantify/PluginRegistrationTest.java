/*
 * Checks that plugin.xml, read from the test classpath, ties each extension to a loadable class of
 * the expected type. Handler classes must implement IHandler, and the command ids under the first
 * menuContribution must match the handler command ids one to one. There must be exactly three
 * popup actions, each extending DPAbstractAction and exposing a public static ID equal to the id
 * it is declared under.
 */
package com.solrotra.nmr.qnmr.quantify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.commands.IHandler;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The jobs as plugin.xml joins them: handlers behind menu commands, popup actions under the ids they declare. */
class PluginRegistrationTest {

	private static Class<?> load(String cls) throws Exception {
		// Passing false loads the class without running its static initializers, which the
		// assignability check does not need.
		return Class.forName(cls, false, PluginRegistrationTest.class.getClassLoader());
	}

	private static NodeList nodes(Document doc, String tag) {
		NodeList list = doc.getElementsByTagName(tag);
		// Failing on an absent tag keeps the loops below from passing with nothing to check.
		assertTrue(list.getLength() > 0, tag);
		return list;
	}

	@Test
	void menuCommandsHaveHandlersAndPopupActionsTheirOwnIds() throws Exception {
		Document doc;
		try (InputStream in = getClass().getResourceAsStream("/plugin.xml")) {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		// Duplicate command ids collapse here; each menu command then removes one id. A command
		// without a handler, or one listed twice, makes remove return false, and any id left over
		// is a handler whose command is not on the menu.
		Set<String> handled = new HashSet<>();
		NodeList handlers = nodes(doc, "handler");
		for (int i = 0; i < handlers.getLength(); i++) {
			Element e = (Element) handlers.item(i);
			assertTrue(IHandler.class.isAssignableFrom(load(e.getAttribute("class"))), e.getAttribute("class"));
			handled.add(e.getAttribute("commandId"));
		}
		NodeList menu = nodes(doc, "menuContribution");
		assertEquals("menu:NMR_MENU_ANALYSIS?after=additions", ((Element) menu.item(0)).getAttribute("locationURI"));
		NodeList commands = ((Element) menu.item(0)).getElementsByTagName("command");
		for (int i = 0; i < commands.getLength(); i++) {
			assertTrue(handled.remove(((Element) commands.item(i)).getAttribute("commandId")));
		}
		assertTrue(handled.isEmpty(), handled.toString());

		NodeList actions = nodes(doc, "popupaction");
		assertEquals(3, actions.getLength());
		for (int i = 0; i < actions.getLength(); i++) {
			Element e = (Element) actions.item(i);
			Class<?> c = load(e.getAttribute("class"));
			assertTrue(DPAbstractAction.class.isAssignableFrom(c), c.getName());
			// getField finds only a public field, and get(null) works only if ID is static.
			assertEquals(e.getAttribute("id"), c.getField("ID").get(null), c.getName());
		}
	}
}
