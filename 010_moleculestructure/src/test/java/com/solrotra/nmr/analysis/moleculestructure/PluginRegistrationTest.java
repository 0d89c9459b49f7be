/*
 * Parses the bundle's plugin.xml from the test classpath and checks that its one handler, one
 * popup action and one editor page each name a class of the type expected for that kind. For the
 * popup action and the editor page, the contribution id must equal the class's public static ID
 * field. The editor page id must also be NMREditor's molecule structure id.
 */
package com.solrotra.nmr.analysis.moleculestructure;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.IEditorPart;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

/** The jobs as plugin.xml joins them: classes of the readers' types, ids the code looks up. */
class PluginRegistrationTest {

	/**
	 * Passing false loads the class without running its static initialisers, so only the type is
	 * checked.
	 */
	private static Class<?> load(String cls) throws Exception {
		return Class.forName(cls, false, PluginRegistrationTest.class.getClassLoader());
	}

	@Test
	void contributionsMatchTheirReadersAndTheIdsInCode() throws Exception {
		Document doc;
		try (InputStream in = getClass().getResourceAsStream("/plugin.xml")) {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		// Each pair is an element name and the type its class attribute must implement or extend.
		String[][] kinds = { { "handler", IHandler.class.getName() }, { "popupaction", DPAbstractAction.class.getName() },
				{ "editorpage", IEditorPart.class.getName() } };
		for (String[] kind : kinds) {
			NodeList list = doc.getElementsByTagName(kind[0]);
			// Exactly one element of each kind is required; the kind name is the failure message.
			assertEquals(1, list.getLength(), kind[0]);
			Element e = (Element) list.item(0);
			Class<?> c = load(e.getAttribute("class"));
			assertTrue(load(kind[1]).isAssignableFrom(c), c.getName());
			if (!kind[0].equals("handler")) {
				// getField fails the test unless the class has a public ID field; the null
				// receiver reads it as a static.
				assertEquals(e.getAttribute("id"), c.getField("ID").get(null), c.getName());
			}
		}
		assertEquals(NMREditor.MOLECULESTRUCTURE_ID, ((Element) doc.getElementsByTagName("editorpage").item(0)).getAttribute("id"));
	}
}
