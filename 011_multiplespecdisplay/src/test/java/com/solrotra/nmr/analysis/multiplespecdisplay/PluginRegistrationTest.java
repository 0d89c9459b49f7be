/*
 * Reads plugin.xml and checks that there are exactly three handlers, each naming an IHandler class
 * and a commandId that some command element both defines and places in a menu. It also pins the
 * three menu contribution locations in document order. Each of the three popup actions is then
 * built through its no-argument constructor, and its runtime id and action definition id are
 * compared with the declared ids.
 */
package com.solrotra.nmr.analysis.multiplespecdisplay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.commands.IHandler;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The three handlers with their Analysis menu and NMR Explorer entries, and the popup actions, whose
 * ids and definition ids the spectrum page's context menu and the command service look up.
 */
class PluginRegistrationTest {

	/**
	 * Collects one attribute from every element with the given tag, in document order, so callers
	 * can compare order as well as content.
	 */
	private static List<String> attrs(Document doc, String tag, String attr) {
		List<String> list = new ArrayList<>();
		NodeList nodes = doc.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++) {
			list.add(((Element) nodes.item(i)).getAttribute(attr));
		}
		return list;
	}

	@Test
	void handlersHaveMenuEntriesAndActionIdsAreDeclared() throws Exception {
		Document doc;
		try (InputStream in = getClass().getResourceAsStream("/plugin.xml")) {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		// Both lists read command elements: the ones that define a command carry id, and the ones
		// that place it in a menu carry commandId, so each list gathers one role.
		List<String> commands = attrs(doc, "command", "id");
		List<String> menuEntries = attrs(doc, "command", "commandId");
		NodeList handlers = doc.getElementsByTagName("handler");
		assertEquals(3, handlers.getLength());
		for (int i = 0; i < handlers.getLength(); i++) {
			Element h = (Element) handlers.item(i);
			// Class.forName with one argument also initialises the class, so a failing static
			// initialiser fails the test here.
			assertTrue(IHandler.class.isAssignableFrom(Class.forName(h.getAttribute("class"))));
			assertTrue(commands.contains(h.getAttribute("commandId")));
			assertTrue(menuEntries.contains(h.getAttribute("commandId")), h.getAttribute("commandId"));
		}
		// List equality checks both order and count, so adding or reordering a menu contribution
		// fails this assertion.
		assertEquals(List.of("menu:NMR_MENU_ANALYSIS?after=additions",
				"popup:com.solrotra.nmr.navigator.ui.views.NMRExplorer?after=additions", "ribbon:menu"),
				attrs(doc, "menuContribution", "locationURI"));

		NodeList actions = doc.getElementsByTagName("popupaction");
		assertEquals(3, actions.getLength());
		for (int i = 0; i < actions.getLength(); i++) {
			Element a = (Element) actions.item(i);
			// Needs a public no-argument constructor; the cast fails if the class is not a
			// DPAbstractAction.
			DPAbstractAction action = (DPAbstractAction) Class.forName(a.getAttribute("class")).getConstructor().newInstance();
			assertEquals(a.getAttribute("id"), action.getId());
			// The definition id must be one of the command ids collected above, not just any
			// string.
			assertTrue(commands.contains(action.getActionDefinitionId()), action.getActionDefinitionId());
		}
	}
}
