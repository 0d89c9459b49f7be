/*
 * Popup action on a DiagEditorPage that switches between the semi-automatic baseline tool and the
 * edit domain's default tool, which it treats as zoom mode. calculateEnabled enables it only while
 * the workspace is in the SemiAutoBaselineCorrection state, and as it does so it refreshes inZoom
 * and the label from the active tool. run relies on that flag: entering zoom saves the active tool
 * and activates the default one, and leaving zoom reactivates the saved tool.
 */
package com.solrotra.nmr.process.baselinecorrection.action;

import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.baselinecorrection.others.Messages;
import com.solrotra.nmr.process.baselinecorrection.tool.SemiAutoBLTool;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;

import org.eclipse.gef.EditDomain;
import org.eclipse.gef.Tool;

public class ZoomAction extends DPAbstractAction{
	
	private String actionID = "com.solrotra.nmr.process.baselinecorrection.popupaction.zoom";
	/**
	 * True whenever the active tool is not a SemiAutoBLTool; only refreshZoomFlag sets it.
	 */
	private boolean inZoom = false;
	private Tool currTool = null;
	
	public ZoomAction(){
		setId(actionID);
		setActionDefinitionId(actionID);
		setText(Messages.enterZoom);
	}
		
	
	protected boolean calculateEnabled(){
		Object workbenchPart = getWorkbenchPart();
		if (workbenchPart == null) {
			return false;
		}
		
		if (!(workbenchPart instanceof DiagEditorPage)) {
			return false;
		}
		DiagEditorPage editor = (DiagEditorPage) workbenchPart;
		if(ProcessState.SemiAutoBaselineCorrection != editor.getWorkSpace().getProcessState()){
			return false;
		}
		// Refreshing here keeps the label and the flag used by run in step with the tool that is
		// active when the menu is shown.
		refreshZoomFlag();
		return true;
	}
	
	public void run() {
		if(inZoom){
			EditDomain domain = getEditDomain();
			domain.setActiveTool(currTool);
		}else{
			EditDomain domain = getEditDomain();
			currTool = domain.getActiveTool();
			domain.setActiveTool(domain.getDefaultTool());
		}
	}

	private EditDomain getEditDomain() {
		// The cast relies on calculateEnabled having already confirmed that the part is a
		// DiagEditorPage.
		DiagEditorPage diagEditorPage = (DiagEditorPage) getWorkbenchPart();
		return diagEditorPage.getGraphicalViewer().getEditDomain();
	}
	
	private void refreshZoomFlag(){
		EditDomain domain = getEditDomain();
		if (domain.getActiveTool() instanceof SemiAutoBLTool) {
			this.inZoom = false;
			setText(Messages.enterZoom);
		} else {
			this.inZoom = true;
			setText(Messages.exitZoom);
		}
	}
	
}
