/*
 * Checks the three extension providers against a private extension registry instead of the
 * platform's. The registry is built once, before any test runs, from two classpath resources and
 * installed as the default registry, so every provider's loadExtensions call reads it. The nested
 * classes are the types that the contributions name. Each test loads one provider's list and
 * checks the ids, order, fields and class instances it returns.
 */
package com.solrotra.nmr.process.custom.extensions.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.process.custom.extensions.Activator;
import com.solrotra.nmr.process.custom.extensions.beans.EditorPageBean;
import com.solrotra.nmr.process.custom.extensions.beans.PopupActionBean;
import com.solrotra.nmr.process.custom.extensions.beans.ProcessAlgorithmBean;
import com.solrotra.nmr.process.custom.extensions.constants.PopupActionConstants;
import com.solrotra.nmr.process.custom.extensions.interfaces.AbstractNmrProcess;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;

import java.io.InputStream;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.WorkbenchPart;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The three providers read a registry holding 087's own plugin.xml (the extension points) and
 * test-contributions.xml (contributions of another plug-in), as the program's registry does.
 */
class ProvidersTest {

	/**
	 * A minimal EditorPart. The first loaded page's part is asserted to be an instance of this
	 * class.
	 */
	public static class Page extends EditorPart {
		public void doSave(IProgressMonitor monitor) { }
		public void doSaveAs() { }
		public void init(IEditorSite site, IEditorInput input) { }
		public boolean isDirty() { return false; }
		public boolean isSaveAsAllowed() { return false; }
		public void createPartControl(Composite parent) { }
		public void setFocus() { }
	}

	/**
	 * Like Page it is an IEditorPart, but it is built on WorkbenchPart and does not extend
	 * EditorPart.
	 */
	public static class PartOnly extends WorkbenchPart implements IEditorPart {
		public IEditorInput getEditorInput() { return null; }
		public IEditorSite getEditorSite() { return null; }
		public void init(IEditorSite site, IEditorInput input) { }
		public void doSave(IProgressMonitor monitor) { }
		public void doSaveAs() { }
		public boolean isDirty() { return false; }
		public boolean isSaveAsAllowed() { return false; }
		public boolean isSaveOnCloseNeeded() { return false; }
		public void createPartControl(Composite parent) { }
		public void setFocus() { }
	}

	/**
	 * An action whose enabled state is always true; the main-category action is asserted to be one
	 * of these.
	 */
	public static class Act extends DPAbstractAction {
		protected boolean calculateEnabled() { return true; }
	}

	/**
	 * A process that returns its input unchanged; the algorithm found by name must be an instance
	 * of it.
	 */
	public static class Proc extends AbstractNmrProcess {
		public AbstractFidSpectrumData execute(AbstractFidSpectrumData inData) { return inData; }
	}

	@BeforeAll
	static void registry() throws Exception {
		// The same token is passed to createRegistry and to each addContribution call, because the
		// registry accepts contributions only when they come with its master or user token.
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// plugin.xml is contributed under the plug-in's own id, so its extension points get that
		// plug-in's namespace.
		add(registry, "/plugin.xml", Activator.PLUGIN_ID, token);
		add(registry, "/test-contributions.xml", "com.solrotra.nmr.test.contributions", token);
		// The default registry provider can be set only once per JVM, so every test in this class
		// shares this registry.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
	}

	private static void add(IExtensionRegistry registry, String file, String contributor, Object token)
			throws Exception {
		try (InputStream in = ProvidersTest.class.getResourceAsStream(file)) {
			// The contribution is not persisted, and try-with-resources closes the stream after
			// the registry has parsed it.
			registry.addContribution(in, ContributorFactorySimple.createContributor(contributor), false,
					file, null, token);
		}
	}

	@Test
	void editorPagesSortedByPriorityFirstIdWinsBadClassLeftOut() {
		List<EditorPageBean> pages = EditorPageProvider.getInstance().loadExtensions();

		// The expected order is the early page, then the late page, and last the page that has no
		// priority.
		assertEquals(List.of("p.early:Early", "p.late:Late", "p.none:No priority"),
				pages.stream().map(p -> p.getId() + ":" + p.getName()).collect(Collectors.toList()));
		assertInstanceOf(Page.class, pages.get(0).getEditorPart());
	}

	@Test
	void popupActionsFilteredByCategoryWrongTypeLeftOut() {
		List<PopupActionBean> main = PopupActionProvider.getInstance().loadExtensions();
		List<PopupActionBean> print = PopupActionProvider.getInstance()
				.loadExtensions(PopupActionConstants.CATEGORY_PRINT);

		// In the main category only a.main remains, with an empty menu and the group group.edit.
		assertEquals(1, main.size());
		assertEquals("a.main", main.get(0).getId());
		assertEquals("", main.get(0).getMenu());
		assertEquals("group.edit", main.get(0).getGroup());
		assertInstanceOf(Act.class, main.get(0).getAction());
		// a.main also appears in the print list, after a.print, so one action can belong to both
		// categories.
		assertEquals(List.of("a.print:Sub", "a.main:"),
				print.stream().map(a -> a.getId() + ":" + a.getMenu()).collect(Collectors.toList()));
	}

	@Test
	void algorithmsFoundByNameMissingClassSkipped() {
		List<ProcessAlgorithmBean> algs = ProcessAlgorithmProvider.getInstance().loadExtensions();

		// Only one algorithm, named FFT, is loaded from the contributions.
		assertEquals(1, algs.size());
		assertEquals("FFT", algs.get(0).getName());
		assertInstanceOf(Proc.class, algs.get(0).getProcess());
	}
}
