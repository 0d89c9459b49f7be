/*
 * Popup action that deletes every multiplet in the active diagram editor. It is enabled only when
 * the workbench part is a DiagEditorPage whose workspace is in the MultipletAnalysis process
 * state. run then switches off threshold peak-figure mode, refreshes the parameter view with the
 * current parameter set, and deletes all multiplets.
 */
package com.solrotra.nmr.analysis.multiplets.action;

import com.solrotra.nmr.analysis.multiplets.others.Messages;
import com.solrotra.nmr.analysis.multiplets.ui.MultipletAnalysisUI;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;

public class ClearMultipletsAction extends DPAbstractAction{

	public static final String ID = "com.solrotra.nmr.analysis.multiplets.popupactions.ClearMultiplets";
	
	/**
	 * Constructor
	 */
	public ClearMultipletsAction(){
		super();
		
		//set Id
		setId(ID);
		setActionDefinitionId(ID);
		setText(Messages.ClearMultipletsAction_name);
	}
	
	@Override
	protected boolean calculateEnabled() {
		// The null check and the type check must come before the cast below. Without them, a
		// missing or non-diagram part would throw here.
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
		// These casts rely on calculateEnabled having passed, which means the part is a
		// DiagEditorPage in multiplet analysis.
		DiagEditorPage editor = (DiagEditorPage)getWorkbenchPart();
		MultipletAnalysisUI multipletAnalysisUI = (MultipletAnalysisUI)editor.getProcessUI();

		multipletAnalysisUI.setThrePeakFigMode(false);
		multipletAnalysisUI.refreshParametersShowView(multipletAnalysisUI.getmParaSet());
		//delete all multiplets
		multipletAnalysisUI.deleteAllMultiplets();
	}
}
