/*
 * Popup action that removes every integration region from the targeted diagram in one step. It
 * then recomputes the integration max/min values across all data sets open in the editor. It is
 * enabled only for a diagram editor page whose workspace is in the Quantify process state.
 */
package com.solrotra.nmr.qnmr.quantify.action;

import com.solrotra.nmr.analysis.integration.algorithm.IntegrateProcess;
import com.solrotra.nmr.analysis.integration.model.Integration;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.qnmr.quantify.language.Messages;

import java.util.List;

import org.eclipse.ui.IWorkbenchPart;

public class ClearIntegrationsAction extends DPAbstractAction{
	public final static String ID = "com.solrotra.nmr.qnmr.quantify.popupactions.ClearIntegrations";	
	
	public ClearIntegrationsAction(){
		setId(ID);
		setActionDefinitionId(ID);		
		setText(Messages.MenuItem_DeleteAll);
	}
	
	/**
	 * Any other workbench part, or any process state other than Quantify, disables the action; the
	 * cast relies on a DiagEditorPage being a DiagCommonEditor.
	 */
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
			DiagEditPart diagEditPart = EditPartUtils.getTargetDiagEditPart();
			if (diagEditPart == null) return;

			DiagData dd = (DiagData)diagEditPart.getModel();
			if (dd == null) return;
			// With no integral element present, the user gets a warning and the diagram is left
			// unchanged.
			if(!dd.contains(DPElementType.Integral)){
				String message = Messages.No_Integration_region;			
				NmrDPLog.doubleProWarn(message);
				return;
			}
			
			dd.clearChildren(Integration.class);		
			
			//计算最大最小因子
			DiagEditorPage editor = (DiagEditorPage)getWorkbenchPart();
			List<DiagData> diagDatas = editor.getDataSetNodes();
			// This runs over every data set node, not just this one, because the max/min values
			// span all data sets and would be stale after the removal.
			IntegrateProcess.calAllIntegrationsMaxMin(diagDatas);
		}
	}
}
