/*
 * Popup action that deletes only the integration regions the user has selected in the targeted
 * diagram. It then recomputes the integration max/min values over all data sets in the editor.
 * Enablement follows the same rule as the clear-all action: a diagram editor page in the Quantify
 * process state.
 */
package com.solrotra.nmr.qnmr.quantify.action;

import com.solrotra.nmr.analysis.integration.algorithm.IntegrateProcess;
import com.solrotra.nmr.analysis.integration.model.Integration;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.qnmr.quantify.language.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IWorkbenchPart;

public class DeleteIntegrationsAction extends DPAbstractAction{
	public final static String ID = "com.solrotra.nmr.qnmr.quantify.popupactions.DeleteIntegrations";	
	
	public DeleteIntegrationsAction(){
		setId(ID);
		setActionDefinitionId(ID);		
		setText(Messages.MenuItem_Delete);
	}

	@Override
	protected boolean calculateEnabled() {		
		IWorkbenchPart workbenchPart = getWorkbenchPart();
		if (workbenchPart == null) return false;
		if (!(workbenchPart instanceof DiagEditorPage))  return false;
		DiagCommonEditor editor = (DiagCommonEditor)getWorkbenchPart();
		if(ProcessState.Quantify != editor.getWorkSpace().getProcessState()) return false;
		
		return true;	
	}
	
	public void run(){
		IWorkbenchPart workbenchPart = getWorkbenchPart();
		if(workbenchPart instanceof DiagEditorPage){
			DiagData dd = null;
			DiagEditPart diagEditPart = EditPartUtils.getTargetDiagEditPart();
			if(diagEditPart != null){
				dd = (DiagData)diagEditPart.getModel();
			}
			// A missing edit part and an edit part without a model both end here silently.
			if (dd == null) return;
			
			List<Integration> integrations = dd.getChildren(Integration.class);
			// Selected regions are gathered into a separate list and removed after the loop, so
			// the children list is not changed while it is being iterated.
			List<Integration> deleted = new ArrayList<Integration>();
			for(Integration integration : integrations){
				if(integration.isSelected()){
					deleted.add(integration);
				}		
			}
						
			// If nothing is selected, a warning is shown and no removal or recalculation runs.
			if(deleted.isEmpty()){
				String message = Messages.No_Selection_region;
				NmrDPLog.doubleProWarn(message);
				return;
			}
			
			dd.removeChildren(deleted);
			
			//计算最大最小因子
			DiagEditorPage editor = (DiagEditorPage)getWorkbenchPart();
			List<DiagData> diagDatas = editor.getDataSetNodes();
			// This runs after the removal, so the shared max/min values reflect the integrations
			// that remain in every data set.
			IntegrateProcess.calAllIntegrationsMaxMin(diagDatas);
		}
	}
}
