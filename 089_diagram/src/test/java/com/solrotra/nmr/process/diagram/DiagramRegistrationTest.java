/*
 * Checks that this diagram plug-in's plugin.xml declares what the rest of the program looks up,
 * and runs a few model commands and a preference editor against small in-memory setups.
 * Contributions to the custom extension points are checked through a private extension registry
 * built once for the class, while contributions to platform points are read straight from the XML
 * with a DOM parser. Several tests set shared static state, the common editor Activator's plugin
 * field and the NmrDataCenter singleton, and that state stays set for later tests in the same JVM.
 */
package com.solrotra.nmr.process.diagram;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.PeakData;
import com.solrotra.nmr.core.datacenter.PeakList;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.custom.extensions.interfaces.IDPEditorPart;
import com.solrotra.nmr.process.diagram.actions.DeleteIllustrationsAction;
import com.solrotra.nmr.process.diagram.actions.ShowPropertiesViewAction;
import com.solrotra.nmr.process.diagram.commands.PeakIntegralDeleteCommand;
import com.solrotra.nmr.process.diagram.commands.XZoomCommand;
import com.solrotra.nmr.process.diagram.handlers.OpenEditorHandler;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.pref.GradientColorFieldEditor;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import java.io.InputStream;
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
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This part's plugin.xml read the way the program reads it: through an extension registry that
 * also holds 087's extension points.
 */
class DiagramRegistrationTest {

	/**
	 * Built once in registry(); every test reads from it and none adds to it.
	 */
	private static IExtensionRegistry registry;
	/**
	 * Passed as both master and user token, because addContribution is refused unless it gets one
	 * of the tokens the registry was created with.
	 */
	private static final Object token = new Object();

	@BeforeAll
	static void registry() throws Exception {
		registry = RegistryFactory.createRegistry(null, token, null);
		// The extension point declarations are added first, from the plugin.xml found next to the
		// IDPEditorPart class, then this plug-in's own plugin.xml from the test class path under
		// its plug-in id.
		add(pluginXml(IDPEditorPart.class), "com.solrotra.nmr.process.custom.extensions");
		add(DiagramRegistrationTest.class.getResource("/plugin.xml"), Activator.PLUGIN_ID);
	}

	@Test
	void editorPageIsTheOneNmrEditorAsksFor() throws Exception {
		IConfigurationElement[] pages = registry
				.getConfigurationElementsFor("com.solrotra.nmr.process.custom.extensions.editorpage");
		// Exactly one editor page contribution may exist, so a second one would fail here.
		assertEquals(1, pages.length);
		assertEquals("editorpage", pages[0].getName());
		assertEquals(NMREditor.DATAPAGE1D_ID, pages[0].getAttribute("id"));
		// Only checks that the priority parses as an int: a missing or non-numeric value throws
		// and fails the test.
		Integer.parseInt(pages[0].getAttribute("priority"));
		// The page class must load on the test class path, so a misspelt class name fails with
		// ClassNotFoundException.
		Class<?> page = Class.forName(pages[0].getAttribute("class"));
		assertTrue(IEditorPart.class.isAssignableFrom(page));
		assertTrue(IDPEditorPart.class.isAssignableFrom(page));
	}

	@Test
	void popupActionIdsEqualTheActionsIds() {
		// Keyed by class name: if two popup actions named the same class, the id read last would
		// win.
		Map<String, String> byClass = new HashMap<>();
		for (IConfigurationElement e : registry
				.getConfigurationElementsFor("com.solrotra.nmr.process.custom.extensions.popupaction")) {
			// Every popup action must be in category.main, and this is checked before its entry is
			// recorded.
			assertEquals("category.main", e.getAttribute("category"));
			byClass.put(e.getAttribute("class"), e.getAttribute("id"));
		}
		assertEquals(DeleteIllustrationsAction.ID, byClass.get(DeleteIllustrationsAction.class.getName()));
		assertEquals(ShowPropertiesViewAction.ID, byClass.get(ShowPropertiesViewAction.class.getName()));
	}

	@Test
	void everyCommandHasAHandlerClassAndOpenEditorIdsAreThere() throws Exception {
		// Maps command id to handler class; with two handlers for one command only the one read
		// last is kept.
		Map<String, String> handlers = new HashMap<>();
		for (Element e : elements("org.eclipse.ui.handlers", "handler")) {
			handlers.put(e.getAttribute("commandId"), e.getAttribute("class"));
		}
		List<String> popupActionIds = new ArrayList<>();
		for (IConfigurationElement e : registry
				.getConfigurationElementsFor("com.solrotra.nmr.process.custom.extensions.popupaction"))
			popupActionIds.add(e.getAttribute("id"));
		// Collected for every command, skipped ones included, so the two action ids can be looked
		// for after the loop.
		List<String> commandIds = new ArrayList<>();
		for (Element e : elements("org.eclipse.ui.commands", "command")) {
			commandIds.add(e.getAttribute("id"));
			// a popup action's definition id names a command only so JFace finds it defined
			if (popupActionIds.contains(e.getAttribute("id")))
				continue;
			String cls = handlers.get(e.getAttribute("id"));
			// A command without a handler fails with its own id as the message.
			assertNotNull(cls, e.getAttribute("id"));
			// forName also needs the handler class to load on the test class path.
			assertTrue(IHandler.class.isAssignableFrom(Class.forName(cls)));
		}
		assertTrue(commandIds.contains(DeleteIllustrationsAction.ID));
		assertTrue(commandIds.contains(ShowPropertiesViewAction.ID));
		// All three open-editor command ids must be served by the same handler class.
		assertEquals(OpenEditorHandler.class.getName(), handlers.get(OpenEditorHandler.ID));
		assertEquals(OpenEditorHandler.class.getName(), handlers.get(OpenEditorHandler.ID_NO_RESTRICTIONS));
		assertEquals(OpenEditorHandler.class.getName(), handlers.get(OpenEditorHandler.ID_NMRPATH));
	}

	@Test
	void deptModuleSitsInTheProcessCategory() throws Exception {
		// Activator: loadModule('/Process/Dept'); 084_common declares the category named "Process"
		List<Element> modules = elements("org.eclipse.ease.modules", "module");
		assertEquals(1, modules.size());
		assertEquals("Dept", modules.get(0).getAttribute("name"));
		assertEquals("com.solrotra.nmr.script.category.process", modules.get(0).getAttribute("category"));
		// Only the end of the class name is compared, so the module class may sit in any package,
		// but forName still needs it to load.
		assertTrue(Class.forName(modules.get(0).getAttribute("class")).getName().endsWith("JsDeptCommand"));
	}

	@Test
	void restoredGradientColorsAreBothStoredAsDefaults() {
		// Skipped, not failed, where no X display is set, because the field editor needs SWT
		// controls on a Shell.
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		Shell shell = new Shell(Display.getDefault());
		try {
			// the 1D array colour page: a red end colour stored earlier, then Restore Defaults and Apply
			PreferenceStore store = new PreferenceStore();
			// Both colour keys default to blue, while end gets an explicit red value that the
			// editor loads first.
			PreferenceConverter.setDefault(store, "start", new RGB(0, 0, 255));
			PreferenceConverter.setDefault(store, "end", new RGB(0, 0, 255));
			PreferenceConverter.setValue(store, "end", new RGB(255, 0, 0));
			GradientColorFieldEditor editor = new GradientColorFieldEditor("start", "end", "Start", "End", "", shell);
			editor.setPreferenceStore(store);
			editor.load();
			// loadDefault shows the defaults in the editor, and store then has to write them back.
			editor.loadDefault();
			editor.store();
			assertEquals(new RGB(0, 0, 255), PreferenceConverter.getColor(store, "end"));
			// PreferenceStore reports isDefault only when no explicit value is left for the key,
			// so the editor has to reset end to its default rather than write blue into it as an
			// ordinary value.
			assertTrue(store.isDefault("end"));
		} finally {
			shell.dispose();
		}
	}

	@Test
	void zoomWithNoAnchorAfterAnEarlierZoomNarrowsAboutTheCentre() throws Exception {
		editorPreferences();
		// Overriding getOriginalEndX gives a full data width of 1000 without loading a spectrum.
		DiagData diag = new DiagData() {
			@Override
			public float getOriginalEndX() {
				return 1000;
			}
		};
		// The earlier zoom: 250 to 750, whose centre is 500.
		diag.setxRange(250, 750);
		XZoomCommand zoom = new XZoomCommand();
		zoom.setModel(diag);
		// The expected 375 to 625 is 250 wide, which is the original 1000 divided by the total
		// scale 4, kept on the 500 centre; dividing the current 500-wide range by 4 would give
		// 437.5 to 562.5 instead.
		zoom.setTotalScale(4);
		zoom.execute();
		assertEquals(375f, diag.getStartX());
		assertEquals(625f, diag.getEndX());
	}

	private static void editorPreferences() throws Exception {
		// Writes the static plugin field by reflection, so the Activator is never started by OSGi.
		java.lang.reflect.Field plugin = com.solrotra.nmr.process.common.editor.Activator.class.getDeclaredField("plugin");
		plugin.setAccessible(true);
		// This Activator hands out a new empty PreferenceStore on each call, so nothing written to
		// preferences is seen by a later read.
		plugin.set(null, new com.solrotra.nmr.process.common.editor.Activator() {
			@Override
			public IPreferenceStore getPreferenceStore() {
				return new PreferenceStore();
			}
		});
	}

	@Test
	void undoneDeleteGivesThePeakBackToTheDataList() throws Exception {
		editorPreferences();
		// A workspace with four named, empty parameter sets that holds only the peak list.
		WorkSpace ws = new WorkSpace("exp", new ParameterSet("acqupara"), new ParameterSet("acquparas"),
				new ParameterSet("procpara"), new ParameterSet("procparas"));
		PeakList peaks = new PeakList();
		PeakData first = new PeakData(0, 0, 1f, 10);
		PeakData second = new PeakData(0, 1, 2f, 20);
		// Wrapped in an ArrayList because List.of is immutable and the delete command has to
		// remove from it.
		peaks.setPeaks(new ArrayList<>(List.of(first, second)));
		ws.addNmrData(peaks);
		NmrDataID id = new NmrDataID("/none.nmr", "");
		// Registered and made active in the NmrDataCenter singleton, where it stays after the
		// test.
		NmrDataCenter.getInstance().addNmrDataSet(id, ws);
		NmrDataCenter.getInstance().setActiveNmrDataSet(id);
		DiagData diag = new DiagData();
		List<DPElement> drawn = new ArrayList<>();
		// Two drawn peak elements, in the same order as the two PeakData entries.
		for (int i = 0; i < 2; i++) {
			drawn.add(new DPElement() {
				{
					type = DPElementType.Peak;
				}
			});
			diag.getChildren().add(drawn.get(i));
		}
		PeakIntegralDeleteCommand delete = new PeakIntegralDeleteCommand();
		delete.setParent(diag);
		// Deleting the first drawn element must remove the first PeakData and leave only the
		// second.
		delete.setChild(drawn.get(0));
		delete.execute();
		assertEquals(List.of(second), peaks.getPeaks());
		delete.undo();
		// Undo must put the first peak back at its old place, ahead of the second, not at the end.
		assertEquals(List.of(first, second), peaks.getPeaks());
	}

	/** Contributions to platform points (not declared in this test registry), read from plugin.xml. */
	private static List<Element> elements(String point, String name) throws Exception {
		Document doc;
		// The XML is parsed again on every call.
		try (InputStream in = DiagramRegistrationTest.class.getResourceAsStream("/plugin.xml")) {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		List<Element> out = new ArrayList<>();
		NodeList exts = doc.getElementsByTagName("extension");
		for (int i = 0; i < exts.getLength(); i++) {
			Element ext = (Element) exts.item(i);
			if (!point.equals(ext.getAttribute("point")))
				continue;
			// getElementsByTagName matches descendants at any depth, so elements with this name
			// nested deeper under the extension are collected too.
			NodeList children = ext.getElementsByTagName(name);
			for (int j = 0; j < children.getLength(); j++)
				out.add((Element) children.item(j));
		}
		return out;
	}

	private static URL pluginXml(Class<?> of) throws Exception {
		// The location is either a jar or a class output directory, depending on how the plug-in
		// is on the class path.
		URL at = of.getProtectionDomain().getCodeSource().getLocation();
		// In a jar the file is reached with a jar: URL ending in !/plugin.xml; for a directory it
		// is resolved against the directory URL.
		return at.getPath().endsWith(".jar") ? new URL("jar:" + at + "!/plugin.xml") : new URL(at, "plugin.xml");
	}

	private static void add(URL file, String contributor) throws Exception {
		try (InputStream in = file.openStream()) {
			// The contribution is not persisted, is named by its URL, has no translation bundle,
			// and uses the shared token.
			registry.addContribution(in, ContributorFactorySimple.createContributor(contributor), false,
					file.toString(), null, token);
		}
	}
}
