/*
 * Checks plugin.xml contributions of five kinds: every handler, guide, popup action, editor page
 * and preference page must name a class of the expected type, and each kind must occur at least
 * once. Popup actions and editor pages must also use their class's ID constant as id. The test
 * then requires seven popup actions and the peak list page id from NMREditor. It also reads two
 * source files relative to the working directory: plugin.xml must declare the manual peak command,
 * and the Activator source must contain a loadModule call for the module named in plugin.xml.
 */
package com.solrotra.nmr.analysis.peak;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.solrotra.nmr.common.interfaces.INMRGuideProcess;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

/** The jobs as plugin.xml joins them: classes of the readers' types, ids the code looks up. */
class PluginRegistrationTest {

	private static Class<?> load(String cls) throws Exception {
		return Class.forName(cls, false, PluginRegistrationTest.class.getClassLoader());
	}

	@Test
	void contributionsMatchTheirReadersAndTheIdsInCode() throws Exception {
		Document doc;
		try (InputStream in = getClass().getResourceAsStream("/plugin.xml")) {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		// Pairs of element name and required supertype; the supertype is loaded by name through
		// load like the contributed class.
		String[][] kinds = { { "handler", IHandler.class.getName() }, { "guide", INMRGuideProcess.class.getName() },
				{ "popupaction", DPAbstractAction.class.getName() }, { "editorpage", IEditorPart.class.getName() },
				{ "page", IWorkbenchPreferencePage.class.getName() } };
		for (String[] kind : kinds) {
			NodeList list = doc.getElementsByTagName(kind[0]);
			// Any count above zero passes; a missing kind fails with its tag name as the message.
			assertTrue(list.getLength() > 0, kind[0]);
			for (int i = 0; i < list.getLength(); i++) {
				Element e = (Element) list.item(i);
				Class<?> c = load(e.getAttribute("class"));
				assertTrue(load(kind[1]).isAssignableFrom(c), c.getName());
				if (kind[0].equals("popupaction") || kind[0].equals("editorpage")) {
					// the contribution id is the id the class itself declares
					assertEquals(e.getAttribute("id"), c.getField("ID").get(null), c.getName());
				}
			}
		}
		// Fixes the exact number of popup actions, which the loop above does not check.
		assertEquals(7, doc.getElementsByTagName("popupaction").getLength());
		// Only the first editorpage element is compared with the page id.
		assertEquals(NMREditor.PEAKLISTPAGE_ID, ((Element) doc.getElementsByTagName("editorpage").item(0)).getAttribute("id"));
		// the command 053's guide view runs, and the module path the Activator loads
		assertTrue(Files.readString(Path.of("src/main/resources/plugin.xml")).contains("command id=\"com.solrotra.nmr.process.peak.commands.manual\""));
		Element module = (Element) doc.getElementsByTagName("module").item(0);
		assertTrue(Files.readString(Path.of("src/main/java/com/solrotra/nmr/analysis/peak/Activator.java"))
				.contains("loadModule('/Process/" + module.getAttribute("name") + "')"));
	}
}
