/*
 * Turns application-wide property-change events into updates of the open diagram editors. One
 * instance subscribes to six NmrListeners channels and the DPListeners "resetyscale" channel.
 * propertyChange turns the two-string id carried by an event into an NmrDataID and hands it to a
 * static helper. The helpers do their editor work on the SWT UI thread through Display.asyncExec,
 * except setActivePage, which uses syncExec. A static selection listener and part listener are
 * attached to the active workbench window at most once, guarded by the static added flag. They are
 * attached again on the preStartup event, because no window may exist when the bundle starts.
 */
package com.solrotra.nmr.process.diagram;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.figures.helper.DPEditPartUtil;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.DPListeners;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.others.Messages;
import com.solrotra.nmr.process.workspace.helper.EditorChangeHelper;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Map;

import org.eclipse.gef.EditPart;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;

public class DiagramUpdate implements PropertyChangeListener {

    /**
     * Static so the static helpers and the anonymous listeners share it.
     */
    private static Logger logger = NmrDPLog.proLogger();
	/**
	 * Read and written only inside Display runnables, so the check and set in addListeners and the
	 * reset in removeListeners all run on the UI thread in order.
	 */
	private static boolean added = false;
	
	/**
	 * One shared instance for the window. Any editor part makes it update the active workspace
	 * first; only an NMREditor goes on to the selection adjustment in selectChanged.
	 */
	private static ISelectionListener selectionListener = new ISelectionListener() {
        // set while the selection is changed here, so the resulting events are ignored
        private boolean flag = false;
        public void selectionChanged(IWorkbenchPart part, ISelection selection) {  
            if(part == null) {
                return;
            }
            
            if(!flag && part instanceof IEditorPart) {
            	EditorChangeHelper.updateActiveWorkspace((IEditorPart) part);
            	selectChanged(part, selection);
            }
        }

        // Acts only when the first selected element is a DPAbstractEditPart and the active
        // graphical editor holds more than one container edit part. With a single container there
        // is no other container to switch to, so nothing is changed.
        private void selectChanged(final IWorkbenchPart newPart, final ISelection selection) {
        	if(newPart == null || !(newPart instanceof NMREditor)) {
        		return;
        	}
        	
        	Object selectedObject = null;
            if (selection != null && selection instanceof IStructuredSelection) {
            	selectedObject = ((IStructuredSelection) selection).getFirstElement();
            }

            if (selectedObject == null || !(selectedObject instanceof DPAbstractEditPart)) {
            	return;
            }

            DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
            if(editor != null && editor.getDiagContainerEditParts().size() > 1) {
            	select(editor, selectedObject);
            }
	    }
        
        // Edit parts are matched by fully qualified class name strings, so those classes need not
        // be visible to this bundle; renaming one of them stops it from matching. Axis parts use
        // their parent as the container candidate, while peak and integration parts use their
        // grandparent. Any other class leaves dcep null and nothing is selected.
        private void select(DiagCommonEditor editor, Object object) {
        	EditPart dcep = null;

        	String name = object.getClass().getName();
        	if(name.equals("com.solrotra.nmr.process.diagram.editparts.AxisEditPart") ||
        			name.equals("com.solrotra.nmr.process.diagram2d.controller.AxisEditPart2D")){
        		dcep = ((EditPart)object).getParent();
        	} else if(name.equals("com.solrotra.nmr.analysis.peak.editparts.PeakEditPart") ||
        			name.equals("com.solrotra.nmr.analysis.integration.editpart.IntegrationEditPart")){
        		EditPart dep = ((EditPart)object).getParent();
        		if(dep != null){
        			dcep = dep.getParent();
        		}
        	}
        			
        	if(dcep != null){
            	if(dcep.getModel() instanceof DiagContainer) {
            		// GEF select replaces the whole selection, so the container is selected first
            		// and then the original part is selected again. Both calls raise selection
            		// events, which the flag makes this listener ignore instead of re-entering
            		// select.
            		flag = true;
            		editor.getGraphicalViewer().select(dcep);
            		editor.getGraphicalViewer().select((DPAbstractEditPart)object);
            		flag = false;
            	}
        	}
        }
    };
    
    /**
     * Only activation and closing do any work; the other callbacks are empty.
     */
    private static IPartListener partListener =
            new IPartListener() {

                public void partActivated(IWorkbenchPart part) {
                	// When a part other than an NMREditor becomes active and the page has no
                	// active editor left, the active data set is cleared and the view-hide event
                	// fired.
                	if(part != null && !(part instanceof NMREditor)){
	                	IEditorPart editpart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().
	                	getActivePage().getActiveEditor();
	                	if(editpart == null){
	                		NmrDataCenter.getInstance().setActiveNmrDataSet(null);
	    	                DPListeners.getInstance().fireHideView();
	                	}
                	}
                }

                public void partBroughtToTop(IWorkbenchPart part) {
                }

                public void partClosed(IWorkbenchPart part) {
                	// Closing an NMREditor does the same reset, but only when it leaves the page
                	// with no active editor.
                	if(part != null && ((part instanceof NMREditor))){
                		IEditorPart editpart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().
                		getActivePage().getActiveEditor();
                		if(editpart == null){
                			NmrDataCenter.getInstance().setActiveNmrDataSet(null);
                            DPListeners.getInstance().fireHideView();
                        }
                	}
                }

                public void partDeactivated(IWorkbenchPart part) {
                }

                public void partOpened(IWorkbenchPart part) {
                }
            };

	/**
	 * Registration is by this instance, so removeFidSpecListener must be called on the same object
	 * to undo it. addListeners is queued at the end and does nothing if the window listeners are
	 * already attached.
	 */
	public void addFidSpecListener() {
        logger.debug("addFidSpecListener start.");
		//Listener for fid and spec update.
        NmrListeners.getInstance().addPropertyChangeListener(NmrListeners.fidUpdateListener, this);
        NmrListeners.getInstance().addPropertyChangeListener(NmrListeners.specUpdateListener, this);
        NmrListeners.getInstance().addPropertyChangeListener(NmrListeners.pageSwitchListener, this);
        NmrListeners.getInstance().addPropertyChangeListener(NmrListeners.clearDiagramListener, this);
        NmrListeners.getInstance().addPropertyChangeListener(NmrListeners.referUpdateListener, this); 
        NmrListeners.getInstance().addPropertyChangeListener(NmrListeners.preStartupListener, this); 
        
        DPListeners.getInstance().addPropertyChangeListener("resetyscale", this);  
        
        addListeners();
	}

	/**
	 * Mirrors addFidSpecListener channel for channel; removeListeners resets added so a later
	 * addListeners can attach again.
	 */
	public void removeFidSpecListener() {
	    logger.debug("removeFidSpecListener start.");
		NmrListeners.getInstance().removePropertyChangeListener(NmrListeners.fidUpdateListener, this);
		NmrListeners.getInstance().removePropertyChangeListener(NmrListeners.specUpdateListener, this);
		NmrListeners.getInstance().removePropertyChangeListener(NmrListeners.pageSwitchListener, this);
		NmrListeners.getInstance().removePropertyChangeListener(NmrListeners.clearDiagramListener, this);
		NmrListeners.getInstance().removePropertyChangeListener(NmrListeners.referUpdateListener, this); 
		NmrListeners.getInstance().removePropertyChangeListener(NmrListeners.preStartupListener, this); 
		
		DPListeners.getInstance().removePropertyChangeListener("resetyscale", this);
		
		removeListeners();
	}
	
	/**
	 * Queued on the UI thread. It scans the active page's editors for a DiagEditorInput whose data
	 * id equals id, finds the NMREditor holding that input and clears the first nested
	 * DiagCommonEditor. It also removes the "fidshowparas" and "specshowparas" entries from the
	 * data set if they exist.
	 */
	public static void clearDiagrams(NmrDataID id) {
	    logger.debug("clearDiagrams start.");
	    
        Display.getDefault().asyncExec(new Runnable() {
            public void run() { 
            	
            	IEditorPart[] editorParts = PlatformUI.getWorkbench().getActiveWorkbenchWindow().
                getActivePage().getEditors();
                for (IEditorPart openEditorPart : editorParts) {
                    final IEditorInput editorInput = openEditorPart.getEditorInput();
                    if (editorInput instanceof DiagEditorInput) {
                    	final DiagEditorInput diagEditor = (DiagEditorInput) editorInput;
                    	if(diagEditor.getNmrDataId().equals(id)){
                    		
                    		logger.debug("find nmr data id for clear diagrams");
                    		IEditorPart editorPart = PlatformUI.getWorkbench()
            				.getActiveWorkbenchWindow().getActivePage()
    						.findEditor(diagEditor);
            				
                    		if (editorPart instanceof NMREditor) {
    							IEditorPart editor = null;
    							NMREditor nmrEditor = (NMREditor) editorPart;
    							IEditorPart[] editors = nmrEditor
    									.findEditors(diagEditor);
    							for (IEditorPart e : editors) {
    								if (e instanceof DiagCommonEditor) {
    									editor = e;
    									break;
    								}
    							}
    							if (editor instanceof DiagCommonEditor) {
    								DiagCommonEditor diagCommonEditor = (DiagCommonEditor) editor;
    								diagCommonEditor.clear();
    							}
    							
    							NmrDataSet work = NmrDataCenter.getInstance().getNmrDataSet(id);
    			            	if(work != null){
    			    			   if(work.checkNameExist("fidshowparas")){
    			    				   work.removeNmrData("fidshowparas");
    			    			   }
    			    			   if(work.checkNameExist("specshowparas")){
    			    				   work.removeNmrData("specshowparas");
    			    			   }
    			               }
    							
    							// Leaves run after the first matching NMREditor, so at most one
    							// editor is cleared per call even if several inputs share the id.
    							return;
    						}
                    	}
                    }
                }
            	
            }
        });
	}
	
	/**
	 * Queued on the UI thread; nothing happens if no fid/spec page exists for id. Page 0 must be a
	 * DiagEditorPage for 1D processed data and must not be one for 2D or 3D. When the type is
	 * wrong, page 0 is removed and added again, fetched again and activated. For example, 2D
	 * processed data shown on a DiagEditorPage causes page 0 to be rebuilt before the data set is
	 * refreshed.
	 */
	public static void UpdateData(final NmrDataID id, final boolean isSpec) {
	    logger.debug("UpdateData start.");
	    
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {  
                DiagCommonEditor diagCommonEditor = DPUtils.getFidSpecPage(id);
                if (diagCommonEditor == null) {
                    return;
                }
                
                // recreate the first page when its editor type does not match the processed dimension
                WorkSpace wsSpace = (WorkSpace) NmrDataCenter.getInstance().getNmrDataSet(id);
				// The cast expects the data set to be a WorkSpace; propertyChange checks this
				// before it calls UpdateData.
				CommonStruct.Dimension procDim = wsSpace.getDimension(CommonStruct.ParaType.PROC);
				if(procDim == CommonStruct.Dimension.DIM_1){
					if(!(diagCommonEditor instanceof DiagEditorPage)){
						NMREditor nmrEditor = DPUtils.getNmrEditor(id);
						nmrEditor.removePage(0);
						nmrEditor.addPage(0);
						
						// Fetched again because the earlier reference belongs to the page that was
						// just removed.
						diagCommonEditor = DPUtils.getFidSpecPage(id);
						if (diagCommonEditor == null) {
							return;
						}
						nmrEditor.setActiveEditorPage(0);
					}
				} else if(procDim == CommonStruct.Dimension.DIM_2){
					if(diagCommonEditor instanceof DiagEditorPage){
						NMREditor nmrEditor = DPUtils.getNmrEditor(id);
						nmrEditor.removePage(0);
						nmrEditor.addPage(0);
						
						diagCommonEditor = DPUtils.getFidSpecPage(id);
						if (diagCommonEditor == null) {
							return;
						}
						nmrEditor.setActiveEditorPage(0);
					}
				} else if(procDim == CommonStruct.Dimension.DIM_3){
					if(diagCommonEditor instanceof DiagEditorPage){
						NMREditor nmrEditor = DPUtils.getNmrEditor(id);
						nmrEditor.removePage(0);
						nmrEditor.addPage(0);
						
						diagCommonEditor = DPUtils.getFidSpecPage(id);
						if (diagCommonEditor == null) {
							return;
						}
						nmrEditor.setActiveEditorPage(0);
					}
				}
               
                // The data set is refreshed before the parameters, then the show style is set to 1
                // for spectrum data or 0 for fid data.
                diagCommonEditor.updateDataSet(isSpec);
                diagCommonEditor.updateParams();  
                
                DiagEditorInput diagEditorInput = (DiagEditorInput) diagCommonEditor.getEditorInput();
                if (diagEditorInput == null) {
                    return;
                }

                // The show style is written only when it differs from the wanted value.
                if (isSpec && diagEditorInput.getShowStyle() != 1) {
                    diagEditorInput.setShowStyle(1);
                }
                
                if (!isSpec && diagEditorInput.getShowStyle() != 0) {
                    diagEditorInput.setShowStyle(0);
                }
                
                DPEditPartUtil.activeNmrConsole();
            }
        });
	}
	
	/**
	 * Refreshes only the parameters of the fid/spec page: there is no page rebuild, data reload or
	 * show-style change.
	 */
	public static void UpdateParams(final NmrDataID id) {
	    logger.debug("UpdateData start.");
	    
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {  
                DiagCommonEditor diagCommonEditor = DPUtils.getFidSpecPage(id);
                if (diagCommonEditor == null) {
                    return;
                }
               
                diagCommonEditor.updateParams();
            }
        });
	}
	
	/**
	 * Unlike the other helpers it uses syncExec, so the caller waits until the page has been
	 * switched. It does nothing if no NMREditor exists for id.
	 */
	public static void setActivePage(final NmrDataID id, final int index) {
	    logger.debug("setActivePage start.");
	    
        Display.getDefault().syncExec(new Runnable() {
            public void run() {  
            	NMREditor nmrEditor = DPUtils.getNmrEditor(id);
            	if(nmrEditor != null){
            		nmrEditor.setActiveEditorPage(index);
            	}
            }
        });
	}
	
	/**
	 * The data events carry a List<String> of exactly two elements as the new value, used as the
	 * two parts of an NmrDataID. For example, ["a", "b"] becomes new NmrDataID("a", "b").
	 */
	@SuppressWarnings("unchecked")
	public void propertyChange(PropertyChangeEvent evt) {
	    logger.debug("propertyChange start.");
	    
        if ( evt.getPropertyName().equals("fidUpdate") 
        		|| evt.getPropertyName().equals("specUpdate")
        		|| evt.getPropertyName().equals("fidRefresh")
        		|| evt.getPropertyName().equals("specRefresh")) {
            List<String> nmrDataID = (List<String>) evt.getNewValue();
            // A null list or one of any other length is logged and the event is dropped.
            if (nmrDataID == null || nmrDataID.size() != 2) {
                logger.error("invalid nmr data id");
                return;
            }
            logger.debug(evt.getPropertyName() + " for " + nmrDataID.get(0) + "  " + nmrDataID.get(1));
  
            NmrDataID id = new NmrDataID(nmrDataID.get(0), nmrDataID.get(1));
            NmrDataSet dataset = NmrDataCenter.getInstance().getNmrDataSet(id);
            if(dataset == null) {
            	return;
            }
            
            WorkSpace wks = null;
            if(dataset instanceof WorkSpace) {
            	wks = (WorkSpace) dataset;
            }
            // Ids whose data set is missing, or is not a WorkSpace, are ignored without a log
            // entry.
            if(wks != null) {
            	
            	if (evt.getPropertyName().equals("fidUpdate")) {
            		UpdateData(id, false);
            	}
            	else if (evt.getPropertyName().equals("specUpdate")) {
            		UpdateData(id, true);
            	}
            	else if (evt.getPropertyName().equals("fidRefresh")) {
                	// The refresh events proceed only while the workspace is in
                	// ProcessState.Default and otherwise only warn, while the update events always
                	// proceed.
                	if(wks.getProcessState() != ProcessState.Default){
                		NmrDPLog.doubleProWarn(Messages.DiagramUpdate_updateFidFailed);
                		return;
                	}
                	UpdateData(id, false);
            	}
            	else if (evt.getPropertyName().equals("specRefresh")) {
                	if(wks.getProcessState() != ProcessState.Default){
                		NmrDPLog.doubleProWarn(Messages.DiagramUpdate_updateSpecFailed);
                		return;
                	}
                	UpdateData(id, true);
            	}
            	else {
            		logger.error("invalid update data signal.");
            	}
            }
            
        }
        
        else if ( evt.getPropertyName().equals("pageSwitch") ) {
            // pageSwitch carries the id in the old value and the page index in the new value,
            // unlike the other events.
            List<String> dataID = (List<String>) evt.getOldValue();
            Integer pageIndex = (Integer) evt.getNewValue();
            
            NmrDataID id = new NmrDataID(dataID.get(0),dataID.get(1));
            setActivePage(id, pageIndex);
        }
        
        else if ( evt.getPropertyName().equals("clearDiagrams") ) {
            List<String> dataID = (List<String>) evt.getNewValue();            
            NmrDataID id = new NmrDataID(dataID.get(0),dataID.get(1));
            clearDiagrams(id);
            
            // clearDiagrams only queues its work, so this event is fired on the current thread
            // before the diagrams are actually cleared.
            NmrListeners.getInstance().fireClearPeakAndIntegra(dataID);
        } 
        else if ( evt.getPropertyName().equals("referUpdate") ) {
            List<String> nmrDataID = (List<String>) evt.getNewValue();
            if (nmrDataID == null || nmrDataID.size() != 2) {
                logger.error("invalid nmr data id");
                return;
            }
            logger.debug(evt.getPropertyName() + " for " + nmrDataID.get(0) + "  " + nmrDataID.get(1));
  
            NmrDataID id = new NmrDataID(nmrDataID.get(0), nmrDataID.get(1));
            UpdateParams(id);
        } 
        else if (evt.getPropertyName().equals("preStartup")) {
        	// Retries attaching the window listeners, which may have been skipped at bundle start;
        	// if they are already attached, the added flag makes this a no-op.
        	addListeners();
        } 
        else if (evt.getPropertyName().equals("resetyscale")) {
        	List<String> nmrDataID = (List<String>) evt.getNewValue();
            if (nmrDataID == null || nmrDataID.size() != 2) {
                logger.error("invalid nmr data id");
                return;
            }
            logger.debug(evt.getPropertyName() + " for " + nmrDataID.get(0) + "  " + nmrDataID.get(1));
  
            NmrDataID id = new NmrDataID(nmrDataID.get(0), nmrDataID.get(1));
            resetYScale(id);
        } 
    }
	
    /**
     * If there is no active window yet, added stays false, so a later call can try again.
     * Exceptions are logged rather than thrown out of the UI runnable.
     */
    public static void addListeners() {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				
				if(added)
					return;
				
				try {
					IWorkbenchWindow window = PlatformUI.getWorkbench()
							.getActiveWorkbenchWindow();
					if (window != null) {
						window.getSelectionService().addSelectionListener(
								selectionListener);
						window.getActivePage().addPartListener(partListener);
						added = true;
					}
				} catch (Exception e) {
					NmrDPLog.proLogger().error("Add SelectionListener and PartListener error. " + e.getMessage());
				}
			}
		});
	}
	
    /**
     * added is reset only when a window was found, matching the case in which addListeners set it.
     */
    public static void removeListeners() {
        Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {
					IWorkbenchWindow window = PlatformUI.getWorkbench()
							.getActiveWorkbenchWindow();
					if (window != null) {
						window.getSelectionService().removeSelectionListener(
								selectionListener);
						window.getActivePage().removePartListener(partListener);
						added = false;
					}
				} catch (Exception e) {
					NmrDPLog.proLogger().error("Remove SelectionListener and PartListener error. " + e.getMessage());
				}
			}
		});
	}
    
    /**
     * The workspace and page are looked up on the calling thread and the axis work is queued on
     * the UI thread; it applies only when the page is a DiagEditorPage. Each DiagData keeps its X
     * axis, recomputes its Y range and gets a Y scale of (height + yOffset - 2*span) / (height -
     * 2*span). For example, height 400, span 20 and yOffset 40 give 400 / 360, about 1.11.
     */
    public static void resetYScale(NmrDataID id){
        NmrDataSet dataset = NmrDataCenter.getInstance().getNmrDataSet(id);
        WorkSpace wks = null;
        if (dataset != null && (dataset instanceof WorkSpace)) {
        	wks = (WorkSpace) dataset;
        }
        
        if (wks == null) {
        	NmrDPLog.proLogger().error("Get workspace failed: " + id.toString());
        	return;
        }
        
        final DiagCommonEditor diagCommonEditor = DPUtils.getFidSpecPage(id);
        
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {  
               if(diagCommonEditor != null && (diagCommonEditor instanceof DiagEditorPage)){
            	   DiagEditorPage diagEditorPage = (DiagEditorPage) diagCommonEditor;
            	   List<DiagData> diagDatas = diagEditorPage.getDataSetNodes();
            	   for(DiagData diagData : diagDatas){
            		   diagData.setUpdateXAxis(false);
            		   diagData.setUpdateYAxis(true);
            		   diagData.resetYMaxMin();
            		   
            		   Map<String, Float> coorHelper = diagData.getCoorHelper();
            		   // Data without a coordinate helper still has its Y range reset but keeps
            		   // its current Y scale.
            		   if(coorHelper == null) continue;
            		   Float span = coorHelper.get("span");
            		   float oldYSize = diagData.getSize().height - span * 2f;
            		   float newYSize = diagData.getSize().height+ diagData.getYOffset() - span * 2f;
            		   // This is float division, so a height equal to 2*span gives infinity or NaN
            		   // here instead of an exception.
            		   float scale = newYSize / oldYSize;
            		   
            		   diagData.setYScale(scale);
            	   }
               }
            }
        });
        
    }
}
