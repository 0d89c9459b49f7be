/*
 * Provides the graphical editor for sequence diagrams, built on the GMF diagram document editor
 * and tied to one NMR data set through nmrDataId. When the viewer is configured, it installs a
 * custom root edit part, an edit part factory that carries the edit flag and data id, a context
 * menu, zoom actions and cached key bindings. createActions registers the undo, redo, clipboard,
 * delete and display actions that the key handler looks up. The palette provider lets Enter or a
 * double-click create an element from the palette. getSequence walks the edit part tree back to
 * the semantic Sequence model.
 */
package com.solrotra.nmr.sequence.diagram.diagrameditor;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sequence.Sequence;
import com.solrotra.nmr.sequence.core.edit.parts.SequenceEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.SequenceEditPartFactory;
import com.solrotra.nmr.sequence.core.edit.parts.SequenceRootEditPart;
import com.solrotra.nmr.sequence.core.part.SequenceDiagramGraphicalViewer;
import com.solrotra.nmr.sequence.diagram.actions.CopyElementAction;
import com.solrotra.nmr.sequence.diagram.actions.CutElementAction;
import com.solrotra.nmr.sequence.diagram.actions.DeleteElementAction;
import com.solrotra.nmr.sequence.diagram.actions.PasteElementAction;
import com.solrotra.nmr.sequence.diagram.actions.ResetAction;
import com.solrotra.nmr.sequence.diagram.actions.SavePSOAction;
import com.solrotra.nmr.sequence.diagram.actions.ShiftLeftAction;
import com.solrotra.nmr.sequence.diagram.actions.ShiftRightAction;
import com.solrotra.nmr.sequence.diagram.actions.ShowGradBlankAction;
import com.solrotra.nmr.sequence.diagram.actions.ShowPhaseAction;
import com.solrotra.nmr.sequence.diagram.actions.ShowPowerAction;
import com.solrotra.nmr.sequence.diagram.actions.ShowProperties;
import com.solrotra.nmr.sequence.diagram.actions.ShowTimeAction;
import com.solrotra.nmr.sequence.diagram.actions.ValidateAction;
import com.solrotra.nmr.sequence.diagram.language.Messages;
import com.solrotra.nmr.sequence.diagram.part.SequenceMultipageEditor;
import com.solrotra.nmr.sequence.diagram.tool.SequencePaletteFactory;
import com.solrotra.nmr.sequence.diagram.util.SequenceDiagramEditorUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.ui.URIEditorInput;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.KeyHandler;
import org.eclipse.gef.KeyStroke;
import org.eclipse.gef.MouseWheelHandler;
import org.eclipse.gef.MouseWheelZoomHandler;
import org.eclipse.gef.Tool;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.RedoAction;
import org.eclipse.gef.ui.actions.UndoAction;
import org.eclipse.gef.ui.actions.ZoomInAction;
import org.eclipse.gef.ui.actions.ZoomOutAction;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.gef.ui.palette.PaletteViewerProvider;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.diagram.ui.actions.DiagramAction;
import org.eclipse.gmf.runtime.diagram.ui.resources.editor.document.IDiagramDocument;
import org.eclipse.gmf.runtime.diagram.ui.resources.editor.document.IDocument;
import org.eclipse.gmf.runtime.diagram.ui.resources.editor.document.IDocumentProvider;
import org.eclipse.gmf.runtime.diagram.ui.resources.editor.parts.DiagramDocumentEditor;
import org.eclipse.gmf.runtime.notation.impl.DiagramImpl;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.slf4j.Logger;

public class SequenceDiagramEditor extends DiagramDocumentEditor {

	/**
	 * Returned by getContextID so the workbench activates the key-binding context registered under
	 * this id while the editor is active.
	 */
	public static final String CONTEXT_ID = "com.solrotra.nmr.sequence.diagram.ui.diagramContext"; //$NON-NLS-1$
    Logger logger = LoggerFactory.getLogger("sequence");
    /**
     * Built on first use by getKeyHandler and reused afterwards, so its action bindings reflect
     * the registry at that first call.
     */
    private KeyHandler keyHandler;
    
    /**
     * Handed to SequenceEditPartFactory in configureGraphicalViewer; the no-argument constructor
     * leaves it true.
     */
    private boolean editAble = true;
    
    /**
     * Selects the data set used by the graphical viewer, the edit part factory and
     * getContributorId; the no-argument constructor leaves it null.
     */
    private NmrDataID nmrDataId = null;

    @Override
    public void dispose() {
        // The viewer is absent if the editor is closed before its controls were built; otherwise
        // the parameter listener is detached before the superclass tears the viewer down.
        if( this.getGraphicalViewer() != null ) {
            ( (SequenceDiagramGraphicalViewer)this.getGraphicalViewer()).removeParameterListener();
        }
        super.dispose();
    }
    
	public SequenceDiagramEditor() {
		super(true);
	}

    /**
     * Stores the flag and data id for later use in configureGraphicalViewer and
     * createScrollingGraphicalViewer, after passing the flag to the superclass.
     */
    public SequenceDiagramEditor(boolean editAble, NmrDataID nmrID) {
        super(editAble);
        this.editAble = editAble;
        this.nmrDataId = nmrID;
    }

	@Override
	protected String getContextID() {
		return CONTEXT_ID;
	}
    /**
     * Created anew each time configureGraphicalViewer runs, so it always carries the current
     * editAble and nmrDataId.
     */
    private SequenceEditPartFactory editPartFactory = null;

	@Override
	protected PaletteRoot createPaletteRoot(PaletteRoot existingPaletteRoot) {
        logger.debug("createPaletteRoot");
        // With no existing root, a fresh one is created; otherwise the sequence palette entries
        // are appended to the one given.
        if (existingPaletteRoot == null) {
			existingPaletteRoot = new PaletteRoot();
		}
		new SequencePaletteFactory().fillPalette(existingPaletteRoot);
		return existingPaletteRoot;
	}

	@Override
	protected PreferencesHint getPreferencesHint() {
		return SequenceDiagramEditorPlugin.DIAGRAM_PREFERENCES_HINT;
	}

    @Override
    public String getContributorId() {
        // Stays empty whenever the active editor, data set or parameters cannot be found, and
        // callers then receive "".
        String contributorId = "";

        try {
            // PlatformUI.getWorkbench throws IllegalStateException when no workbench is running;
            // that case is logged and the method falls through to the data-set check below.
            IEditorPart editor = PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow().getActivePage()
                    .getActiveEditor();
            if (editor == null) {
                return contributorId;
            }

            IEditorInput editorInput = editor.getEditorInput();

            if (editorInput == null) {
                return contributorId;
            }
                
            // Inside the multipage editor, the property contributor id is returned only if this
            // page is the active one, which is matched by hash code. The method returns here in
            // either case, so the data-set check is not reached.
            if (editorInput instanceof URIEditorInput && editor instanceof SequenceMultipageEditor) {
                IEditorPart curEdit = ((SequenceMultipageEditor) editor).getActiveEditor();
                if (curEdit.hashCode() == this.hashCode()) {
                    contributorId = "com.solrotra.nmr.process.prop.diageditorpage";
                }
                return contributorId;
             }
        } catch (IllegalStateException e) {
            logger.error(e.getMessage());
        }

        // Outside the multipage editor, the id depends on the data set for nmrDataId having an
        // active acquisition parameter set that contains a "dimension" parameter.
        WorkSpace workSpace = (WorkSpace) NmrDataCenter.getInstance()
                .getNmrDataSet(nmrDataId);
        if (workSpace == null) {
            return contributorId;
        }

        ParameterSet acquPara = workSpace.getParameterSet(
                CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU);
        if (acquPara == null) {
            return contributorId;
        }

        Parameter dimParam = acquPara.getParameter("dimension");
        if (dimParam == null) {
            return contributorId;
        }
        
        // If reading the value fails, the error is only logged and the contributor id is still set
        // below. For example, with a workspace whose active ACQU set has "dimension", the result
        // is the diagram editor page id; with no workspace, it is "".
        int dim = 1;
        try {
             dim = dimParam.getIntValue();
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
        
        contributorId = "com.solrotra.nmr.process.prop.diageditorpage";
        return contributorId;
    }
    
	@Override
	public Object getAdapter(Class adapter) {

		return super.getAdapter(adapter);
	}

	@Override
	protected IDocumentProvider getDocumentProvider(IEditorInput input) {
		// File, URI and storage inputs all share the plugin's document provider, so
		// getDocumentProvider and setDocumentProvider pick the same provider for the same input.
		if (input instanceof IFileEditorInput || input instanceof URIEditorInput || input instanceof IStorageEditorInput) {
			return SequenceDiagramEditorPlugin.getInstance()
					.getDocumentProvider();
		}
		return super.getDocumentProvider(input);
	}

	@Override
	public TransactionalEditingDomain getEditingDomain() {
		// With no input yet, the document is null and the superclass domain is used; only diagram
		// documents carry their own editing domain.
		IDocument document = getEditorInput() != null ? getDocumentProvider()
				.getDocument(getEditorInput()) : null;
		if (document instanceof IDiagramDocument) {
			return ((IDiagramDocument) document).getEditingDomain();
		}
		return super.getEditingDomain();
	}

	@Override
	protected void setDocumentProvider(IEditorInput input) {
		// Uses the same input test as getDocumentProvider so the provider that is installed
		// matches the one that is reported.
		if (input instanceof IFileEditorInput || input instanceof URIEditorInput || input instanceof IStorageEditorInput) {
			setDocumentProvider(SequenceDiagramEditorPlugin.getInstance()
					.getDocumentProvider());
		} else {
			super.setDocumentProvider(input);
		}
	}

	@Override
	public boolean isSaveAsAllowed() {

		return true;
	}

	@Override
	public void doSaveAs() {
    }

	@Override
	protected void performSaveAs(IProgressMonitor progressMonitor) {
    }

    protected ScrollingGraphicalViewer createScrollingGraphicalViewer() {
        
        // dispose casts the viewer to this type, so the override must keep returning a
        // SequenceDiagramGraphicalViewer.
        return new SequenceDiagramGraphicalViewer(nmrDataId);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void configureGraphicalViewer() {
        logger.debug("configureGraphicalViewer");
        // The superclass sets up its defaults first; the root edit part, key handler and factory
        // set below then replace the ones it installed.
        super.configureGraphicalViewer();
        EditPartViewer viewer = getDiagramGraphicalViewer();
        if (viewer == null) {
            return;
        }

        // The root edit part is built from the diagram's measurement unit and installed before the
        // zoom actions are created from the zoom manager.
        SequenceRootEditPart rootEP = new SequenceRootEditPart(getDiagram()
                .getMeasurementUnit());
        viewer.setRootEditPart(rootEP);
        // Must run before getKeyHandler below, because the key handler looks up the zoom actions
        // by their GEF ids once and caches the result.
        createZoomAction();

        DiagramEditorContextMenuProvider provider = new DiagramEditorContextMenuProvider(
                this, getDiagramGraphicalViewer());
        getDiagramGraphicalViewer().setContextMenu(provider);
        // Registering under the GMF diagram context menu id lets menu contributions aimed at GMF
        // diagrams appear in this editor.
        getSite().registerContextMenu(
                "org.eclipse.gmf.runtime.diagram.ui.DiagramEditorContextMenu",
                provider, getDiagramGraphicalViewer());
        viewer.setKeyHandler(getKeyHandler());

        editPartFactory = new SequenceEditPartFactory(editAble,nmrDataId);
        viewer.setEditPartFactory(editPartFactory);

		// Holding MOD1 (Ctrl, or Command on macOS) while scrolling the wheel zooms instead of
		// scrolling.
		getDiagramGraphicalViewer().setProperty(
				MouseWheelHandler.KeyGenerator.getKey(SWT.MOD1),
				MouseWheelZoomHandler.SINGLETON);
    }

    private void createZoomAction() {

        ActionRegistry registry = getActionRegistry();
        if (registry == null) {
            return;
        }
        // Added to the selection actions so their enabled state is refreshed through updateActions
        // when the selection changes.
        IAction action = new ZoomInAction(getZoomManager());
        action.setText(Messages.SequenceDiagramEditor_zoom_in);
        registry.registerAction(action);

        action.setImageDescriptor(SequenceDiagramEditorUtil.ZOOM_IN);
        getSelectionActions().add(action.getId());

        // zoom out
        action = new ZoomOutAction(getZoomManager());
        action.setText(Messages.SequenceDiagramEditor_zoom_out);
        registry.registerAction(action);
         action.setImageDescriptor(SequenceDiagramEditorUtil.ZOOM_OUT);
        getSelectionActions().add(action.getId());
    }

	@Override
    @SuppressWarnings("unchecked")
	protected PaletteViewerProvider createPaletteViewerProvider() {
    	// A fresh palette root is filled and set on the edit domain each time a provider is
    	// created.
    	getEditDomain().setPaletteRoot(createPaletteRoot(null));
		return new PaletteViewerProvider(getEditDomain()) {
			
		      public PaletteViewer createPaletteViewer(Composite parent) {
		          PaletteViewer pViewer = constructPaletteViewer();
		          if (pViewer == null)
		              return null;
		          // The control must exist before configurePaletteViewer reads the viewer's key
		          // handler and control.
		          pViewer.createControl(parent);

		          // configure the viewer
		          configurePaletteViewer(pViewer);

		          hookPaletteViewer(pViewer);
		          return pViewer;
		      }
		      
	          protected void configurePaletteViewer(PaletteViewer viewer) {
	              // Keys that the palette's own handler does not consume are passed to this parent
	              // handler.
	              viewer.getKeyHandler().setParent(getPaletteKeyHandler());
	              viewer.getControl().addMouseListener(getPaletteMouseListener());
	          }
	          
	          private KeyHandler getPaletteKeyHandler() {
	              // Stored in the editor's paletteKeyHandler field, so one instance is reused for
	              // every palette viewer this editor creates.
	              if (paletteKeyHandler == null) {
	                  paletteKeyHandler = new KeyHandler() {
	                      public boolean keyReleased(KeyEvent event) {
	                          // When Enter is released on a tool that supports keyboard use, the
	                          // key-up is sent to the diagram viewer so the tool acts there. The
	                          // palette's active tool is then cleared.
	                          if (event.keyCode == SWT.CR) {
	                              Tool tool = getPaletteViewer().getActiveTool().createTool();
	                              if (toolSupportsAccessibility(tool)) {
	                                  tool.keyUp(event, getDiagramGraphicalViewer());
	                                  getPaletteViewer().setActiveTool(null);
	                                  return true;
	                              }
	                          }
	                          // Any other key, or a tool without accessibility support, gets the
	                          // default handling.
	                          return super.keyReleased(event);
	                      }
	                  };
	              }
	              return paletteKeyHandler;
	          }
	          
	          private MouseListener getPaletteMouseListener() {
	              if (paletteMouseListener == null) {
	                  paletteMouseListener = new MouseListener() {
	                      
	                      // Carries state from a handled double-click to the next mouse-up, so
	                      // plain clicks never clear the active tool.
	                      private boolean clearActiveTool = false;
	                      
	                      public void mouseDoubleClick(MouseEvent e) {
	                          Tool tool = getPaletteViewer().getActiveTool().createTool();
	                          if (toolSupportsAccessibility(tool)) {
	                              // The palette tool is re-targeted at the diagram viewer and its
	                              // edit domain before the double-click is replayed there.
	                              tool.setViewer(getDiagramGraphicalViewer());
	                              tool.setEditDomain(getDiagramGraphicalViewer().getEditDomain());
	                              tool.mouseDoubleClick(e, getDiagramGraphicalViewer());
	                              clearActiveTool = true;
	                          }
	                      }

	                      public void mouseDown(MouseEvent e) {
	                          
	                      }

	                      public void mouseUp(MouseEvent e) {
	                          // The active tool is reset on the mouse-up that follows a handled
	                          // double-click, and the flag is reset so the next plain click is
	                          // left alone.
	                          if (clearActiveTool) {
	                              getPaletteViewer().setActiveTool(null);
	                              clearActiveTool = false;
	                          }
	                      }
	                  };
	              }
	              return paletteMouseListener;
	          }
		};
	}

    /**
     * Written from inside the anonymous palette provider; each is created once by its getter
     * there.
     */
    KeyHandler paletteKeyHandler = null;
    MouseListener paletteMouseListener = null;

	private PaletteViewer getPaletteViewer() {
		return getEditDomain().getPaletteViewer();
	}

	@SuppressWarnings("unchecked")
	protected KeyHandler getKeyHandler() {
        // Each action is looked up when this handler is first built, so actions registered later
        // are not bound. Ctrl+letter keys are matched on release by the control character the key
        // produces, the letter minus 0x60. For example, Ctrl+Z gives 0x7a - 0x60 = 0x1a.
        if (keyHandler == null) {
            keyHandler = new KeyHandler();
            
            // pair the hotkey 
            keyHandler.put(KeyStroke.getPressed(SWT.DEL, 127, 0), this
                    .getActionRegistry().getAction(ActionFactory.DELETE.getId()));
            keyHandler.put(KeyStroke.getReleased((char) 0x1a, 'z', SWT.CTRL), this
                    .getActionRegistry().getAction(ActionFactory.UNDO.getId()));
            keyHandler.put(KeyStroke.getReleased((char) 0x19, 'y', SWT.CTRL), this
                    .getActionRegistry().getAction(ActionFactory.REDO.getId()));
            keyHandler.put(KeyStroke.getReleased((char) 0x18, 'x', SWT.CTRL), this
                    .getActionRegistry().getAction(ActionFactory.CUT.getId()));
            keyHandler.put(KeyStroke.getReleased((char) 0x03, 'c', SWT.CTRL), this
                    .getActionRegistry().getAction(ActionFactory.COPY.getId()));
            keyHandler.put(KeyStroke.getReleased((char) 0x16, 'v', SWT.CTRL), this
                    .getActionRegistry().getAction(ActionFactory.PASTE.getId()));
            
            // The keypad plus and minus keys fire the zoom actions registered by createZoomAction
            // under the GEF zoom ids.
            keyHandler.put(KeyStroke.getPressed('+', SWT.KEYPAD_ADD, 0), this
                    .getActionRegistry().getAction("org.eclipse.gef.zoom_in"));
            keyHandler.put(KeyStroke.getPressed('-', SWT.KEYPAD_SUBTRACT, 0), this
                    .getActionRegistry().getAction("org.eclipse.gef.zoom_out"));  
            
            // Character 13 is carriage return and 0x10000 is SWT.ALT, so releasing Alt+Enter runs
            // the ShowProperties action.
            keyHandler.put(KeyStroke.getReleased((char)13, 0x10000), this
                    .getActionRegistry().getAction(ShowProperties.ID));
            
        }
        return keyHandler;
    }

    protected void createActions()
    {

        // Without a registry nothing is registered, and the key handler's lookups for these ids
        // then find no action.
        ActionRegistry registry = getActionRegistry();
        if (registry == null) {
            return;
        }
        // Undo and redo go into the stack actions, so their enabled state follows command stack
        // changes.
        IAction action = new UndoAction(this);
        action.setImageDescriptor(SequenceDiagramEditorUtil.UNDO);
        registry.registerAction(action);
        getStackActions().add(action.getId());

        action = new RedoAction(this);
        action.setImageDescriptor(SequenceDiagramEditorUtil.REDO);
        registry.registerAction(action);
        getStackActions().add(action.getId());

        // Each DiagramAction is initialised before registration and added to the selection
        // actions, which selectionChanged refreshes.
        action = new CutElementAction(this);
        ((DiagramAction) action).init();
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

        action = new CopyElementAction(this);
        ((DiagramAction) action).init();
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

        action = new PasteElementAction(this);
        ((DiagramAction) action).init();
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

        action = new DeleteElementAction(this);
        ((DiagramAction) action).init();
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

        action = new SavePSOAction(this);
        ((DiagramAction) action).init();
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

        // The display, shift, reset, properties and validate actions are only registered, not
        // added to the stack or selection lists, so the editor does not refresh their state on
        // selection or stack changes.
        action = new ShowTimeAction(this);
        registry.registerAction(action);

        action = new ShowPhaseAction(this);
        registry.registerAction(action);

        action = new ShowPowerAction(this);
        registry.registerAction(action);

        action = new ShowGradBlankAction(this);
        registry.registerAction(action);

        action = new ResetAction(this);
        registry.registerAction(action);

        action = new ShiftLeftAction(this);
        registry.registerAction(action);

        action = new ShiftRightAction(this);
        registry.registerAction(action);

        action = new ShowProperties(this);
        registry.registerAction(action);
        
        action = new ValidateAction();
        registry.registerAction(action);
	}

    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        // Selection events can arrive before the site is set; they are ignored until then.
        if (getSite() == null) {
            return;
        }
        super.selectionChanged(part, selection);
        IEditorPart editor = getSite().getPage().getActiveEditor();
        // When hosted in the multipage editor, selection actions are refreshed only if this editor
        // is the active page. This keeps an inactive page from updating its actions for another
        // page's selection.
        if (editor != null && editor instanceof SequenceMultipageEditor) {
            if (this.equals(((SequenceMultipageEditor) editor).getActiveEditor())) {
                updateActions(getSelectionActions());
            }
        }      
    }

    /**
     * Get the Sequence definition
     */
    public Sequence getSequence()  {
        // Walks root edit part, then contents edit part, then notation diagram, then its semantic
        // element. This needs a configured viewer whose contents are a SequenceEditPart; any null
        // or failed cast is logged and yields null.
        try {
            SequenceRootEditPart sequencerootEditPart = (SequenceRootEditPart) this
                    .getGraphicalViewer().getRootEditPart();
            SequenceEditPart sequenceEditPart = (SequenceEditPart) sequencerootEditPart
                    .getContents();
            DiagramImpl diagramImpl = (DiagramImpl) sequenceEditPart.getModel();

            EObject eobj = diagramImpl.getElement();
            Sequence sequence = (Sequence) eobj;
        
            return sequence;
        } catch(Exception e) {
            logger.error(e.getMessage());
            return null;
        }
    }
}
