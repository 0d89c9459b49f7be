/*
 * Stand-in for the GMF runtime's DiagramDocumentEditor (with DiagramEditorWithFlyOutPalette and
 * DiagramEditor above it), called members only, written from our callers: a GEF editor with a
 * flyout palette (when asked for) whose viewer shows the notation diagram of the document that its
 * document provider keeps for the editor input. The provider is connected on init and
 * disconnected on dispose; saving hands the document to the provider. Commands run on a plain GEF
 * command stack (GMF's operation-history stack is not rebuilt). The editor's context is active
 * while its control is, and its properties page is a tabbed one for its contributor id.
 */
package org.eclipse.gmf.runtime.diagram.ui.resources.editor.parts;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.Tool;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.gef.ui.parts.GraphicalEditorWithFlyoutPalette;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramGraphicalViewer;
import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramWorkbenchPart;
import org.eclipse.gmf.runtime.diagram.ui.resources.editor.document.IDiagramDocument;
import org.eclipse.gmf.runtime.diagram.ui.resources.editor.document.IDocument;
import org.eclipse.gmf.runtime.diagram.ui.resources.editor.document.IDocumentProvider;
import org.eclipse.gmf.runtime.diagram.ui.tools.CreationTool;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Runs on a plain GEF edit domain and command stack, set up in init before the provider is
 * connected.
 */
public abstract class DiagramDocumentEditor extends GraphicalEditorWithFlyoutPalette
		implements IDiagramWorkbenchPart, ITabbedPropertySheetPageContributor {

	private final boolean hasFlyoutPalette;
	private IDocumentProvider documentProvider;

	public DiagramDocumentEditor(boolean hasFlyoutPalette) {
		this.hasFlyoutPalette = hasFlyoutPalette;
	}

	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setEditDomain(new DefaultEditDomain(this));
		setDocumentProvider(input);
		try {
			getDocumentProvider().connect(input);
		} catch (CoreException e) {
			throw new PartInitException(e.getStatus());
		}
		super.init(site, input);
	}

	public void dispose() {
		if (getDocumentProvider() != null) {
			getDocumentProvider().disconnect(getEditorInput());
		}
		super.dispose();
	}

	public void createPartControl(Composite parent) {
		if (hasFlyoutPalette) {
			super.createPartControl(parent);
		} else {
			createGraphicalViewer(parent);
		}
		IContextService contextService = getSite().getService(IContextService.class);
		if (contextService != null && getContextID() != null) {
			contextService.activateContext(getContextID());
		}
	}

	/**
	 * Returns null here, so no context is activated unless a subclass names one; GMF's diagram
	 * editor returns its own diagram context id by default.
	 */
	protected String getContextID() {
		return null;
	}

	protected PreferencesHint getPreferencesHint() {
		return PreferencesHint.USE_DEFAULTS;
	}

	protected PaletteRoot createPaletteRoot(PaletteRoot existingPaletteRoot) {
		return existingPaletteRoot == null ? new PaletteRoot() : existingPaletteRoot;
	}

	protected PaletteRoot getPaletteRoot() {
		return createPaletteRoot(null);
	}

	protected PaletteViewer constructPaletteViewer() {
		return new PaletteViewer();
	}

	/** Creation tools can also be applied from the keyboard and by double-click. */
	protected boolean toolSupportsAccessibility(Tool tool) {
		return tool instanceof CreationTool;
	}

	public IDocumentProvider getDocumentProvider() {
		return documentProvider;
	}

	/**
	 * Unlike GMF, which finds the provider for the input through its document provider registry,
	 * this stub returns whatever provider is already set. A subclass must therefore set one or
	 * override this before init, which connects through it.
	 */
	protected IDocumentProvider getDocumentProvider(IEditorInput input) {
		return documentProvider;
	}

	protected void setDocumentProvider(IEditorInput input) {
		documentProvider = getDocumentProvider(input);
	}

	protected void setDocumentProvider(IDocumentProvider provider) {
		documentProvider = provider;
	}

	public Diagram getDiagram() {
		IDocument document = getDocumentProvider() == null ? null : getDocumentProvider().getDocument(getEditorInput());
		return document instanceof IDiagramDocument ? ((IDiagramDocument) document).getDiagram() : null;
	}

	public TransactionalEditingDomain getEditingDomain() {
		return TransactionUtil.getEditingDomain(getDiagram());
	}

	protected ScrollingGraphicalViewer createScrollingGraphicalViewer() {
		return new DiagramGraphicalViewer();
	}

	protected void createGraphicalViewer(Composite parent) {
		ScrollingGraphicalViewer viewer = createScrollingGraphicalViewer();
		viewer.createControl(parent);
		setGraphicalViewer(viewer);
		configureGraphicalViewer();
		hookGraphicalViewer();
		initializeGraphicalViewer();
	}

	protected void initializeGraphicalViewer() {
		if (hasFlyoutPalette) {
			super.initializeGraphicalViewer();
		}
		getGraphicalViewer().setContents(getDiagram());
	}

	public GraphicalViewer getDiagramGraphicalViewer() {
		return getGraphicalViewer();
	}

	public DiagramEditPart getDiagramEditPart() {
		return getGraphicalViewer() == null ? null : (DiagramEditPart) getGraphicalViewer().getContents();
	}

	protected ZoomManager getZoomManager() {
		return (ZoomManager) getGraphicalViewer().getProperty(ZoomManager.class.toString());
	}

	public void doSave(IProgressMonitor progressMonitor) {
		try {
			getDocumentProvider().saveDocument(progressMonitor, getEditorInput(),
					getDocumentProvider().getDocument(getEditorInput()), true);
		} catch (CoreException e) {
			throw new IllegalStateException(e);
		}
		getCommandStack().markSaveLocation();
	}

	public void doSaveAs() {
		performSaveAs(new NullProgressMonitor());
	}

	protected void performSaveAs(IProgressMonitor progressMonitor) {
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Object getAdapter(Class type) {
		if (type == IPropertySheetPage.class) {
			return new TabbedPropertySheetPage(this);
		}
		if (type == IEditingDomainProvider.class) {
			return (IEditingDomainProvider) this::getEditingDomain;
		}
		return super.getAdapter(type);
	}
}
