/*
 * Parses this plugin's plugin.xml and checks three things: each handler, guide, popupaction,
 * editorpage and page element names a class of the type its reader expects; popup actions and
 * editor pages reuse their class's ID constant; and there are six popup actions, the first editor
 * page carrying NMREditor.INTEGRATIONPAGE_ID. A second test opens an IntegrationListPage on a
 * registered workspace, disposes it and checks that no listener from that class stays on the
 * workspace.
 */
package com.solrotra.nmr.analysis.integration;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.solrotra.nmr.analysis.integration.editor.IntegrationListPage;
import com.solrotra.nmr.common.interfaces.INMRGuideProcess;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

/** The jobs as plugin.xml joins them: classes of the readers' types, ids the code looks up. */
class PluginRegistrationTest {

	private static Class<?> load(String cls) throws Exception {
		// Passing initialize false loads the class without running its static initializers.
		return Class.forName(cls, false, PluginRegistrationTest.class.getClassLoader());
	}

	@Test
	void contributionsMatchTheirReadersAndTheIdsInCode() throws Exception {
		Document doc;
		try (InputStream in = getClass().getResourceAsStream("/plugin.xml")) {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		String[][] kinds = { { "handler", IHandler.class.getName() }, { "guide", INMRGuideProcess.class.getName() },
				{ "popupaction", DPAbstractAction.class.getName() }, { "editorpage", IEditorPart.class.getName() },
				{ "page", IWorkbenchPreferencePage.class.getName() } };
		for (String[] kind : kinds) {
			NodeList list = doc.getElementsByTagName(kind[0]);
			// Each kind must appear at least once, so a missing or renamed tag fails here instead
			// of passing with nothing checked.
			assertTrue(list.getLength() > 0, kind[0]);
			for (int i = 0; i < list.getLength(); i++) {
				Element e = (Element) list.item(i);
				Class<?> c = load(e.getAttribute("class"));
				assertTrue(load(kind[1]).isAssignableFrom(c), c.getName());
				if (kind[0].equals("popupaction") || kind[0].equals("editorpage")) {
					// the contribution id is the id the class itself declares (setId(ID))
					assertEquals(e.getAttribute("id"), c.getField("ID").get(null), c.getName());
				}
			}
		}
		assertEquals(6, doc.getElementsByTagName("popupaction").getLength());
		assertEquals(NMREditor.INTEGRATIONPAGE_ID, ((Element) doc.getElementsByTagName("editorpage").item(0)).getAttribute("id"));
	}

	@Test
	void aClosedIntegralListPageNoLongerListensToItsWorkspace() throws Exception {
		NmrDataID id = new NmrDataID("/tmp/pluginRegistrationTest.nmr", "/1");
		WorkSpace ws = new WorkSpace();
		NmrDataCenter.getInstance().addNmrDataSet(id, ws);
		// the page reads a preference through the plug-in when it is made
		Field plugin = Activator.class.getDeclaredField("plugin");
		plugin.setAccessible(true);
		// The page reads its preference from a fresh in-memory store instead of one held by a
		// running framework.
		plugin.set(null, new Activator() {
			@Override
			public IPreferenceStore getPreferenceStore() {
				return new PreferenceStore();
			}
		});
		// Every site method returns null, which works only as long as the page calls no site
		// method with a primitive return type.
		IEditorSite site = (IEditorSite) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IEditorSite.class }, (proxy, method, args) -> null);
		IntegrationListPage page = new IntegrationListPage();
		page.init(site, new DiagEditorInput(id));
		page.addPropertyListener();
		page.dispose();
		NmrDataCenter.getInstance().removeNmrDataSet(id);
		// ws is queried directly, so the check still works after the data set has left
		// NmrDataCenter.
		assertTrue(ws.getPropertyChangeListener(IntegrationListPage.class).isEmpty());
	}
}
