/*
 * Parses plugin.xml and checks the two handlers against the first menu contribution, which must be
 * the Analysis menu. The i-th handler's commandId must equal the i-th command entry's, so the menu
 * lists the entries in handler order. It also requires seven popup actions, each a
 * DPAbstractAction subclass whose public static ID equals its contribution id.
 */
package com.solrotra.nmr.analysis.multiplets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.commands.IHandler;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The handlers and popup actions as plugin.xml joins them to the Analysis menu and the spectrum page. */
class PluginRegistrationTest {

	/**
	 * Loads without running static initialisers; only the type and the ID constant are needed.
	 */
	private static Class<?> load(String cls) throws Exception {
		return Class.forName(cls, false, PluginRegistrationTest.class.getClassLoader());
	}

	@Test
	void handlersHaveMenuEntriesAndPopupActionIdsAreTheActionsOwn() throws Exception {
		Document doc;
		try (InputStream in = getClass().getResourceAsStream("/plugin.xml")) {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		NodeList handlers = doc.getElementsByTagName("handler");
		assertEquals(2, handlers.getLength());
		// Only the first menuContribution in the document is examined.
		Element menu = (Element) doc.getElementsByTagName("menuContribution").item(0);
		assertEquals("menu:NMR_MENU_ANALYSIS?after=additions", menu.getAttribute("locationURI"));
		// getElementsByTagName on an element searches only its descendants, so command elements
		// elsewhere in the file are not included.
		NodeList entries = menu.getElementsByTagName("command");
		for (int i = 0; i < handlers.getLength(); i++) {
			Element h = (Element) handlers.item(i);
			assertTrue(IHandler.class.isAssignableFrom(load(h.getAttribute("class"))));
			// Order-sensitive: swapping two menu entries fails even when both ids are present.
			assertEquals(h.getAttribute("commandId"), ((Element) entries.item(i)).getAttribute("commandId"));
		}
		NodeList actions = doc.getElementsByTagName("popupaction");
		assertEquals(7, actions.getLength());
		for (int i = 0; i < actions.getLength(); i++) {
			Element a = (Element) actions.item(i);
			Class<?> c = load(a.getAttribute("class"));
			assertTrue(DPAbstractAction.class.isAssignableFrom(c), c.getName());
			// the context menu finds the action by this id in the editor's action registry
			assertEquals(a.getAttribute("id"), c.getField("ID").get(null), c.getName());
		}
	}
}
