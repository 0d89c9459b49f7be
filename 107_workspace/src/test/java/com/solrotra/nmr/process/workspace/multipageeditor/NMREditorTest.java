/*
 * Exercises the NMR editor and its input on small .nmr files written by WnmrOut into a temporary
 * folder. Before any test runs, a registry built from the custom-extensions plugin.xml, this
 * part's plugin.xml and test-contributions.xml becomes the default, so the editor finds the Page
 * class below as a contributed page. The tests load a file into the NmrDataCenter singleton and
 * round-trip the input through a memento and the element factory. They also check that a file that
 * is not HDF5 is refused, open the editor in a shell with inert workbench services, and match
 * plugin.xml's ids to the classes the code uses. The registry, user.dir and the singleton are
 * shared by every test in the JVM.
 */
package com.solrotra.nmr.process.workspace.multipageeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.custom.extensions.interfaces.IDPEditorPart;
import com.solrotra.nmr.process.custom.extensions.provider.EditorPageProvider;
import com.solrotra.nmr.process.workspace.helper.NmrEditorElementFactory;
import com.solrotra.nmr.process.workspace.helper.OpenNmrEditorHelper;
import com.solrotra.nmr.process.workspace.tester.NmrEditorTester;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.INestableKeyBindingService;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The editor on a .nmr file written through 069. The registry holds 087's plugin.xml (the
 * editorpage extension point), 107's own plugin.xml and test-contributions.xml (pages of other parts).
 */
class NMREditorTest {

	/** A page as another part contributes it. */
	public static class Page extends EditorPart implements IDPEditorPart {
		/**
		 * Set by the editor through setParent; the test reads it back to see which editor owns the
		 * page.
		 */
		MultiPageEditorPart parent;
		/**
		 * Counts refresh calls; opening the editor is expected to make exactly one.
		 */
		int refreshed;
		public void doSave(IProgressMonitor monitor) { }
		public void doSaveAs() { }
		public void init(IEditorSite site, IEditorInput input) { setSite(site); setInput(input); }
		public boolean isDirty() { return false; }
		public boolean isSaveAsAllowed() { return false; }
		public void createPartControl(Composite parent) { }
		public void setFocus() { }
		public boolean isContain(Object modelObject) { return false; }
		public void setParent(MultiPageEditorPart parent) { this.parent = parent; }
		public MultiPageEditorPart getParent() { return parent; }
		public void refresh() { refreshed++; }
		public int getEditorType() { return 0; }
	}

	/**
	 * One folder serves the whole class, so each test writes its file under its own name.
	 */
	@TempDir
	static Path dir;

	@BeforeAll
	static void registry() throws Exception {
		// The system folders the data checks create go under target/, not the module folder.
		System.setProperty("user.dir", new File("target/test-home").getAbsolutePath());
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// Whether the custom-extensions classes were loaded from a jar or from a class folder
		// decides the URL form of their plugin.xml.
		URL at = EditorPageProvider.class.getProtectionDomain().getCodeSource().getLocation();
		add(registry, at.getPath().endsWith(".jar") ? new URL("jar:" + at + "!/plugin.xml") : new URL(at, "plugin.xml"),
				"com.solrotra.nmr.process.custom.extensions", token);
		add(registry, NMREditorTest.class.getResource("/plugin.xml"), "com.solrotra.nmr.process.workspace", token);
		add(registry, NMREditorTest.class.getResource("/test-contributions.xml"), "com.solrotra.nmr.test", token);
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
	}

	private static void add(IExtensionRegistry registry, URL file, String contributor, Object token) throws Exception {
		try (InputStream in = file.openStream()) {
			registry.addContribution(in, ContributorFactorySimple.createContributor(contributor), false,
					file.toString(), null, token);
		}
	}

	/**
	 * Takes name and value pairs. An Integer value becomes a ParameterInt and any other value is
	 * cast to String, so set("procpara", "si", 4) gives one int parameter si = 4. An odd number of
	 * arguments fails on the missing value.
	 */
	private static ParameterSet set(String name, Object... nameValue) {
		ParameterSet set = new ParameterSet(name);
		for (int i = 0; i < nameValue.length; i += 2) {
			set.addParameter(nameValue[i + 1] instanceof Integer
					? new ParameterInt((String) nameValue[i], (Integer) nameValue[i + 1], null, null, null)
					: new ParameterString((String) nameValue[i], (String) nameValue[i + 1], null, null, null));
		}
		return set;
	}

	/** A 1D acquisition written to a new .nmr file. */
	private static NmrDataID nmrFile(String name) throws Exception {
		// Builds a 1D workspace with np and si both 4, holding one FID trace of four points with
		// real and imaginary parts.
		WorkSpace ws = new WorkSpace("exp", set("acqupara", "pulseseq", "s2pul", "dimension", 1),
				set("acquparas", "dimension", 1, "np", 4), set("procpara", "si", 4), set("procparas", "si", 4));
		ws.addNmrData(new FidData("fid", CommonStruct.Dimension.DIM_1,
				List.of(new Trace(new float[] { 1, 2, 3, 4 }, new float[] { 0, 1, 0, 1 }))));
		File file = dir.resolve(name + ".nmr").toFile();
		// createHDF5File reports success with true, and the test stops here otherwise.
		assertTrue(new WnmrOut().createHDF5File(file, ws, "tester", null, false));
		return new NmrDataID(file.getPath(), "");
	}

	/** An object of the interface whose every method does nothing and returns a zero value. */
	@SuppressWarnings("unchecked")
	private static <T> T inert(Class<T> type) {
		// Every method returns false for boolean, 0 for int and null otherwise, apart from two.
		// getService with an interface returns a new inert object of that interface, and
		// getKeyBindingService returns an inert key binding service, so code that chains through
		// services finds objects instead of null.
		return (T) Proxy.newProxyInstance(NMREditorTest.class.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			Class<?> r = m.getReturnType();
			if (m.getName().equals("getService") && ((Class<?>) a[0]).isInterface()) {
				return inert((Class<?>) a[0]);
			}
			if (m.getName().equals("getKeyBindingService")) {
				return inert(INestableKeyBindingService.class);
			}
			if (r == boolean.class) {
				return false;
			}
			return r == int.class ? (Object) 0 : null;
		});
	}

	@Test
	void inputOfANmrFileLoadsItsWorkspaceAndIsRestoredByTheFactory() throws Exception {
		NmrDataID id = nmrFile("load");
		DiagEditorInput input = new DiagEditorInput(id);

		// initData reads the file and registers its workspace in the data center under the same
		// id.
		assertTrue(OpenNmrEditorHelper.initData(input.getNmrDataId()));
		WorkSpace ws = assertInstanceOf(WorkSpace.class, NmrDataCenter.getInstance().getNmrDataSet(id));
		assertEquals(CommonStruct.Dimension.DIM_1, ws.getDimension(CommonStruct.ParaType.PROC));
		assertEquals(1, ws.getFidData().getTraceList().size());

		// saveState writes the input to the memento and the factory rebuilds it from there; both
		// equality and the show style 2 have to survive.
		XMLMemento memento = XMLMemento.createWriteRoot("editor");
		input.setShowStyle(2);
		input.saveState(memento);
		DiagEditorInput restored = (DiagEditorInput) new NmrEditorElementFactory().createElement(memento);
		assertEquals(input, restored);
		assertEquals(2, restored.getShowStyle());
	}

	@Test
	void fileThatIsNoNmrDataLoadsNothing() throws Exception {
		File text = dir.resolve("text.nmr").toFile();
		// Gives the file an .nmr name but text content: initData returns false and no data set is
		// registered.
		java.nio.file.Files.writeString(text.toPath(), "not hdf5");
		NmrDataID id = new NmrDataID(text.getPath(), "/");

		assertFalse(OpenNmrEditorHelper.initData(id));
		assertEquals(null, NmrDataCenter.getInstance().getNmrDataSet(id));
	}

	@Test
	void editorOpensTheContributedPagesInPriorityOrder() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		DiagEditorInput input = new DiagEditorInput(nmrFile("editor"));
		IEditorSite site = inert(IEditorSite.class);
		List<IEditorPart> nested = new ArrayList<>();
		// Only the nested-page site is supplied here: the workbench's MultiPageEditorSite needs the
		// part model of a running workbench.
		var editor = new NMREditor() {
			protected IEditorSite createSite(IEditorPart page) { nested.add(page); return site; }
			String text(int i) { return getPageText(i); }
			int count() { return getPageCount(); }
		};
		Shell shell = new Shell(Display.getDefault());
		try {
			// init comes before createPartControl, which builds the pages.
			editor.init(site, input);
			editor.createPartControl(shell);

			// The part name is the file name, and opening the editor also makes the file the
			// active data set.
			assertEquals("editor.nmr", editor.getPartName());
			assertEquals(input.getNmrDataId(), NmrDataCenter.getInstance().getActiveNmrDataSetID());
			// The 2D data page is left out for 1D data, the peak list page for data without peaks.
			assertEquals(2, editor.count());
			assertEquals(List.of("Data 1D", "Parameters"), List.of(editor.text(0), editor.text(1)));
			// The cast proves the first page is the Page class contributed by
			// test-contributions.xml. The editor set itself as that page's parent, gave it its own
			// input and refreshed it once.
			Page first = (Page) nested.get(0);
			assertEquals(editor, first.getParent());
			assertEquals(input, first.getEditorInput());
			assertEquals(1, first.refreshed);

			NmrEditorTester tester = new NmrEditorTester();
			// For this 1D file, isShowSpec holds on the open editor and isShow3D does not.
			assertTrue(tester.test(editor, "isShowSpec", null, null));
			assertFalse(tester.test(editor, "isShow3D", null, null));
		} finally {
			shell.dispose();
		}
	}

	@Test
	void pluginXmlRegistersTheIdsTheCodeOpensAndRestores() throws Exception {
		Map<String, String> classById = new HashMap<>();
		try (InputStream in = NMREditorTest.class.getResourceAsStream("/plugin.xml")) {
			// Every element with a class attribute is checked, and Class.forName throws if that
			// class is missing. Elements with no id attribute are stored under the empty string,
			// and a later element with the same id replaces an earlier one.
			NodeList all = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("*");
			for (int i = 0; i < all.getLength(); i++) {
				Element e = (Element) all.item(i);
				if (e.hasAttribute("class")) {
					Class.forName(e.getAttribute("class"));
					classById.put(e.getAttribute("id"), e.getAttribute("class"));
				}
			}
		}
		// The editor id and the input's factory id must each be registered to the matching class,
		// or opening and restoring would not reach these classes.
		assertEquals(NMREditor.class.getName(), classById.get(NMREditor.ID));
		assertEquals(NmrEditorElementFactory.class.getName(), classById.get(new DiagEditorInput().getFactoryId()));
	}
}
