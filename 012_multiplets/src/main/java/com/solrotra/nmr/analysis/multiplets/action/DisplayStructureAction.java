package com.solrotra.nmr.analysis.multiplets.action;

import com.solrotra.nmr.analysis.multiplets.model.DPMoleculeStructureContainer;
import com.solrotra.nmr.analysis.multiplets.others.Messages;
import com.solrotra.nmr.analysis.multiplets.ui.MultipletAnalysisUI;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;

import org.eclipse.ui.IWorkbenchPart;

/**
 * This action is used to switch the molecule structure between show and hidden.<br>
 *
 * <p>All operations are implemented at interface layer.
 * The operation on model layer is done via the related <code>MultipletAnalysisUI</code>'s method.
 *
 */
public class DisplayStructureAction extends DPAbstractAction {

	public static final String ID = "com.solrotra.nmr.analysis.multiplets.popupactions.DisplayStructure";
	
	/**
	 * True means the structure is visible, so run() will hide it. calculateEnabled() resets this
	 * from the container each time.
	 */
	private boolean isShow = true;
	
	public DisplayStructureAction(){
		super();
		
		//set Id
		setId(ID);
		setActionDefinitionId(ID);
		setText(Messages.HideStructure);

	}
	/**
	 * Besides the state check, this needs a created MultipletAnalysisUI and an existing structure
	 * container. It also resyncs isShow and the label with the container's real visibility, so the
	 * label stays right if visibility changed elsewhere.
	 */
	protected boolean calculateEnabled() {

		IWorkbenchPart part = getWorkbenchPart();
		if( null == part)
			return false;
		
		if(!(part instanceof DiagEditorPage))
			return false;
		
		//check current state
		DiagCommonEditor editor = (DiagCommonEditor)getWorkbenchPart();
		if(ProcessState.MultipletAnalysis != editor.getWorkSpace().getProcessState()){
			return false;
		}
		
		//check related UI create successful
		MultipletAnalysisUI multipletAnalysisUI = (MultipletAnalysisUI)(((DiagCommonEditor)getWorkbenchPart()).getProcessUI());
		if(null == multipletAnalysisUI){
			return false;
		}
		
		//check Molecule structure container
		DPMoleculeStructureContainer msContainer = multipletAnalysisUI.getStructureFromWSContainer();
		if( null == msContainer)
			return false;
		
		//update the action
		if(msContainer.isVisible()){
			isShow = true;
			setText(Messages.HideStructure);
		}else{
			isShow = false;
			setText(Messages.ShowStructure);
		}
		
		return true;
	}

	@Override
	public void run() {
		//get related UI
		MultipletAnalysisUI multipletAnalysisUI = (MultipletAnalysisUI)(((DiagCommonEditor)getWorkbenchPart()).getProcessUI());
		
		//get molecule structure container
		DPMoleculeStructureContainer msContainer = multipletAnalysisUI.getStructureFromWSContainer();
		// Checked again because the container can be gone by the time the action runs.
		if(null == msContainer){
			NmrDPLog.doubleProWarn("No Structure is shown in current page!");
			return;
		}
			
		//Show or hide the molecule structure
		if(isShow){
			msContainer.setVisible(false);
			// Atom indexes on multiplets are shown only while the structure is visible, so both
			// switch together.
			multipletAnalysisUI.refreshAtomIndexShowInMultiplet(false);
			isShow =false;
			setText(Messages.ShowStructure);
		}else{
			msContainer.setVisible(true);
			multipletAnalysisUI.refreshAtomIndexShowInMultiplet(true);
			isShow = true;
			setText(Messages.HideStructure);
		}
	}
}
