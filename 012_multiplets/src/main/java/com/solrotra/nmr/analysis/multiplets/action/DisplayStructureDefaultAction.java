package com.solrotra.nmr.analysis.multiplets.action;

import java.util.List;

import com.solrotra.nmr.analysis.moleculestructure.storagemodel.MoleculeStructureStorage;
import com.solrotra.nmr.analysis.multiplets.model.DPMoleculeStructureContainer;
import com.solrotra.nmr.analysis.multiplets.others.Messages;
import com.solrotra.nmr.analysis.multiplets.others.MultipletAnalysisUtil1D;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.WorkspaceContainer;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;

import org.eclipse.ui.IWorkbenchPart;

/**
 * <p>
 * This action is used to switch the molecule structure between show and hidden <br>
 * For the default mode <code>DiagEditPart</code>.<br>
 *
 * <p>
 * There is other <code>DisplayStructureAction</code> for the multiplet analysis
 * mode editor page.
 * 
 */
public class DisplayStructureDefaultAction extends DPAbstractAction {

	public static final String ID = "com.solrotra.nmr.analysis.multiplets.popupactions.DisplayStructureDefault";
	
	/**
	 * True means the structure is treated as shown, so run() hides it. calculateEnabled()
	 * recomputes this before each display.
	 */
	private boolean isShow = true;
	
	public DisplayStructureDefaultAction(){
		super();
		
		//set Id
		setId(ID);
		setActionDefinitionId(ID);
		setText(Messages.HideStructure);

	}
	/**
	 * Enabled only in the Default state, for a target DiagEditPart whose DiagData sits in a
	 * DiagContainer with a null ID inside a WorkspaceContainer. Any exception disables the action
	 * instead of propagating.
	 */
	protected boolean calculateEnabled() {
		try{
			IWorkbenchPart part = getWorkbenchPart();
			if( null == part)
				return false;
			
			if(!(part instanceof DiagEditorPage))
				return false;
			
			//check current state
			DiagCommonEditor editor = (DiagCommonEditor)getWorkbenchPart();
			WorkSpace workSpace = editor.getWorkSpace();
			if(null == workSpace){
				NmrDPLog.proLogger().error("The workSpace is null!");
				return false;
			}
			
			ProcessState processState = workSpace.getProcessState();
			if(null == processState || ProcessState.Default != processState){
				return false;
			}
			
			//get the target DiagEditPart
			DiagEditPart ep = EditPartUtils.getTargetDiagEditPart();
			if(null == ep){
				NmrDPLog.proLogger().error("The Target DiagEditPart is null!");
				return false;
			}
			
			//get the DiagData from DiagEditPart
			Object ddObject = ep.getModel();
			
			if(null == ddObject || !(ddObject instanceof DiagData)){
				NmrDPLog.proLogger().error("The Target DiagData is null!");
				return false;
			}
			
			DiagData dd = (DiagData)ddObject;
			
			//get the parent diagcontainer from diagdata
			DPElement dcElement = dd.getParent();
			if(null == dcElement || !(dcElement instanceof DiagContainer)){
				NmrDPLog.proLogger().error("The Target DiagContainer is null!");
				return false;
			}
			
			DiagContainer diagContainer = (DiagContainer)dcElement;
			
			//return when the container has an ID
			if(null != diagContainer.getID())
				return false;
			
			DPElement wscElement = diagContainer.getParent();
			if(null == wscElement || !(wscElement instanceof WorkspaceContainer)){
				NmrDPLog.proLogger().error("The Target WorkspaceContainer is null!");
				return false;
			}
			
			WorkspaceContainer wsContainer = (WorkspaceContainer)wscElement;
			
			//check the DPMoleculeStructureContainer if it exists
			List<DPMoleculeStructureContainer> msContainerList = wsContainer.getChildren(DPMoleculeStructureContainer.class);
			//if DPMoleculeStructureContainer exists,the action hides the structure
			if(!msContainerList.isEmpty()){
				isShow = true;
				setText(Messages.HideStructure);
				return true;
			}			
			
			//check the molecule structure storage
			MoleculeStructureStorage msStorage = MultipletAnalysisUtil1D.getStructureStorageFromNmrFile(dd);
			
			boolean nmrContains =	msStorage != null ;
			if(nmrContains){
				isShow = false;
				setText(Messages.ShowStructure);
			}
			
			return nmrContains;
		}catch(Exception e){
			return false;
		}
	}

	@Override
	public void run() {
		//get the target DiagEditPart
		DiagEditPart ep = EditPartUtils.getTargetDiagEditPart();
		if(null == ep)
			return;
		
		// The target edit part is looked up again here. The cast relies on calculateEnabled()
		// having seen a DiagData model.
		DiagData dd = (DiagData)ep.getModel();
		
		DiagFigRender dfr = (DiagFigRender) dd.getFigureRender();
		
		//Show or hide the molecule structure
		if(isShow){
			dfr.setShowMoleculeStructure(false);//hide molecule structure
			isShow =false;
			setText(Messages.ShowStructure);
		}else{
			dfr.setShowMoleculeStructure(true);//show molecule structure
			isShow = true;
			setText(Messages.HideStructure);
		}
	}
}
