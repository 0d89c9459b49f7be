/*
 * Switches between a zoom-in tool and the manual integration tool while a 1D or 2D diagram editor
 * is in the AddIntegral state. calculateEnabled checks the editor type and state, then calls
 * refreshZoomFlag. That method records in inZoom whether the active tool is a zoom-in tool and
 * sets the label to exit or enter zoom. run acts on the flag from the last enablement check rather
 * than re-reading the active tool.
 */
package com.solrotra.nmr.analysis.integration.action;

import com.solrotra.nmr.analysis.integration.others.Messages;
import com.solrotra.nmr.analysis.integration.tool.ManualIntegration2DTool;
import com.solrotra.nmr.analysis.integration.tool.ManualIntegrationTool;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.tool.DPPartZoomInTool;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;
import com.solrotra.nmr.process.diagram2d.tools.DPPartZoomInTool2D;

import org.eclipse.gef.EditDomain;

public class ZoomAction extends DPAbstractAction {	
	/**
	 * ID
	 */
	public static final String ID = "com.solrotra.nmr.analysis.integration.popupactions.Zoom";
	
	/**
	 * Written only by refreshZoomFlag. It is true when the active tool was DPPartZoomInTool or
	 * DPPartZoomInTool2D at the last enablement check.
	 */
	private boolean inZoom = false; 
	
	public ZoomAction() {
		super.setId(ID);
		super.setActionDefinitionId(ID);
		this.setText(Messages.ZoomAction_enterZoom);		 
	}
	
	protected boolean calculateEnabled() {
		if(this.getWorkbenchPart() == null){
			return false;
		}
		if(!(this.getWorkbenchPart() instanceof DiagEditorPage) && !(this.getWorkbenchPart() instanceof DiagEditorPage2D)){
			return false;
		}

		DiagCommonEditor editor = (DiagCommonEditor)this.getWorkbenchPart();
		
		if (ProcessState.AddIntegral != editor.getWorkSpace().getProcessState()) {
			//必须是在手动积分的状态
			return false;
		}
			
		//普通模式
		this.refreshZoomFlag();
		// Every editor that passes the type and state checks enables the action, after its label
		// has been refreshed.
		return true;
	}

	public void run() {	
		DiagCommonEditor editor = (DiagCommonEditor)this.getWorkbenchPart();
		EditDomain editDomain = ((DiagCommonEditor)this.getWorkbenchPart()).getEditDomain();
		
		if(inZoom){
			// The manual integration tool is chosen from the processing dimension. Any dimension
			// other than DIM_1 or DIM_2 leaves the current tool active.
			if (editor.getWorkSpace().getDimension(CommonStruct.ParaType.PROC) == CommonStruct.Dimension.DIM_1) {
				editDomain.setActiveTool(new ManualIntegrationTool()); 
			}
			else if(editor.getWorkSpace().getDimension(CommonStruct.ParaType.PROC) == CommonStruct.Dimension.DIM_2){
				editDomain.setActiveTool(new ManualIntegration2DTool());
			}
		}
		else{
			// When not zoomed, the edit domain's default tool is made active.
			editDomain.setActiveTool(editDomain.getDefaultTool());
		}		
	}
	
	/*
	 * 更新放大/缩小标识
	 */
	private void refreshZoomFlag(){
		EditDomain domain = ((DiagCommonEditor)this.getWorkbenchPart()).getEditDomain();
		// Both the 1D and the 2D zoom-in tool classes count as zoomed.
		if(domain.getActiveTool() instanceof DPPartZoomInTool
			|| domain.getActiveTool() instanceof DPPartZoomInTool2D){
			inZoom = true;
			this.setText(Messages.ZoomAction_exitZoom);	
		}else{
			inZoom = false;
			this.setText(Messages.ZoomAction_enterZoom);	
		}
	}
}
