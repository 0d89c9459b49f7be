package com.solrotra.nmr.analysis.multiplets.action;

import com.solrotra.nmr.analysis.multiplets.others.Messages;
import com.solrotra.nmr.analysis.multiplets.ui.MultipletAnalysisUI;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.tool.DPPartZoomInTool;

import org.eclipse.gef.EditDomain;
import org.eclipse.gef.Tool;
import org.eclipse.ui.IWorkbenchPart;

public class ZoomAction extends DPAbstractAction{

	public static final String ID = "com.solrotra.nmr.analysis.multiplets.popupactions.Zoom";
	
	/**
	 * True while the edit domain's active tool is a DPPartZoomInTool. run() relies on the value
	 * set by refreshZoomFlag().
	 */
	private boolean inZoom = false;
	
	/**
	 * Constructor
	 */
	public ZoomAction(){
		super();
		
		//set Id
		setId(ID);
		setActionDefinitionId(ID);
		setText(Messages.enterZoom);
	}
	
	@Override
	protected boolean calculateEnabled() {
		IWorkbenchPart part = getWorkbenchPart();
		if( null == part)
			return false;
		
		if(!(part instanceof DiagEditorPage))
			return false;
		
		DiagCommonEditor editor = (DiagCommonEditor)getWorkbenchPart();
		
		//check current state,if it is the ProcessState.MultipletAnalysis,enabled the action
		if(ProcessState.MultipletAnalysis != editor.getWorkSpace().getProcessState()){
			return false;
		}
		//refresh the description of current action
		refreshZoomFlag();
			
		return true;
	}

	@Override
	public void run() {
		MultipletAnalysisUI multipletAnalysisUI = (MultipletAnalysisUI)(((DiagCommonEditor)getWorkbenchPart()).getProcessUI());
		
		if(inZoom){
			//if current in Zoom mode,exit this mode,return the multiplet analysis mode
			multipletAnalysisUI.threMultipletAnalysis(true);
		}else{
			//first we ensure all sub mode is off
			multipletAnalysisUI.setThrePeakFigMode(false);
			multipletAnalysisUI.threMultipletAnalysis(false);
			multipletAnalysisUI.addFittedCurveMode(false);
			multipletAnalysisUI.deletePeakFromMultipletMode(false);
			multipletAnalysisUI.addPeakToMultipletMode(false);
			multipletAnalysisUI.coupleMultipletMode(false);
			multipletAnalysisUI.editStructureMode(false);
			
			// Zoom mode is switched on only after every other mode is off. The parameter view is
			// refreshed afterwards to match.
			multipletAnalysisUI.switchToZoomMode(true);
			multipletAnalysisUI.refreshParametersShowView(multipletAnalysisUI.getmParaSet());
		}
	}
	
	/**
	 * refresh the description of current action
	 */
	private void refreshZoomFlag(){
		// The cast assumes the part is still the editor that calculateEnabled() verified.
		DiagCommonEditor editor = (DiagCommonEditor)getWorkbenchPart();
		EditDomain domain = editor.getEditDomain();
		Tool activeTool = domain.getActiveTool();
		
		//if the active tool is the DPPartZoomInTool,we change the action to "Exit Zoom" 
		if(activeTool instanceof DPPartZoomInTool){
			inZoom = true;
			setText(Messages.exitZoom);
		}else{
			inZoom = false;
			setText(Messages.enterZoom);
		}
	}
}
