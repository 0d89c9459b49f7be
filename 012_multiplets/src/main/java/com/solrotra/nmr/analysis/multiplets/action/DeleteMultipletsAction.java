/*
 * Popup action that deletes only the selected multiplets in the active diagram editor. Its
 * enablement is the same as ClearMultipletsAction: a DiagEditorPage in the MultipletAnalysis
 * state. run turns off threshold peak-figure mode and refreshes the parameter view with the
 * current parameter set before it deletes, in the same order as the clear action.
 */
package com.solrotra.nmr.analysis.multiplets.action;

import com.solrotra.nmr.analysis.multiplets.others.Messages;
import com.solrotra.nmr.analysis.multiplets.ui.MultipletAnalysisUI;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;

public class DeleteMultipletsAction extends DPAbstractAction{

	public static final String ID = "com.solrotra.nmr.analysis.multiplets.popupactions.DeleteMultiplets";
	
	/**
	 * Constructor
	 */
	public DeleteMultipletsAction(){
		super();
		
		//set Id
		setId(ID);
		setActionDefinitionId(ID);
		setText(Messages.DeleteMultipletsAction_name);
	}
	
	@Override
	protected boolean calculateEnabled() {
		// The action is disabled by any of three checks, in order: no part, a part of the wrong
		// type, or a different process state.
		if( null == getWorkbenchPart() )
			return false;
		
		if(!(getWorkbenchPart() instanceof DiagEditorPage))
			return false;
		
		DiagEditorPage editor = (DiagEditorPage)getWorkbenchPart();
		
		//check current state,if it is the ProcessState.MultipletAnalysis,enabled the action
		if(ProcessState.MultipletAnalysis != editor.getWorkSpace().getProcessState()){
			return false;
		}
		
		return true;
	}

	@Override
	public void run() {
		// These casts assume calculateEnabled passed, so the editor's process UI is taken to be a
		// MultipletAnalysisUI.
		DiagEditorPage editor = (DiagEditorPage)getWorkbenchPart();
		MultipletAnalysisUI multipletAnalysisUI = (MultipletAnalysisUI)editor.getProcessUI();

		multipletAnalysisUI.setThrePeakFigMode(false);
		multipletAnalysisUI.refreshParametersShowView(multipletAnalysisUI.getmParaSet());
		//delete the selected multiplets
		multipletAnalysisUI.deleteMultiplets();
	}
}
