/*
 * Popup action that switches the diagram editor's edit domain between the zoom-in tool and another
 * tool, labelling itself Enter or Exit Zoom. calculateEnabled refreshes the inZoom flag and the
 * label from the currently active tool. Because of this, run depends on calculateEnabled having
 * been called first.
 */
package com.solrotra.nmr.qnmr.quantify.action;

import com.solrotra.nmr.analysis.integration.tool.ManualIntegrationTool;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.tool.DPPartZoomInTool;
import com.solrotra.nmr.qnmr.quantify.language.Messages;

import org.eclipse.gef.EditDomain;

public class ZoomAction extends DPAbstractAction{
	public final static String ID = "com.solrotra.nmr.qnmr.quantify.popupactions.Zoom";
	/**
	 * True when the last enablement check found a DPPartZoomInTool active.
	 */
	private boolean inZoom = false;
	public ZoomAction(){
		setId(ID);
		setActionDefinitionId(ID);		
		setText(Messages.MenuItem_EnterZoom);
	}

	@Override
	protected boolean calculateEnabled() {
		if (getWorkbenchPart() == null) return false;
		if (!(getWorkbenchPart() instanceof DiagEditorPage))  return false;
		DiagCommonEditor editor = (DiagCommonEditor)getWorkbenchPart();
		if(ProcessState.Quantify != editor.getWorkSpace().getProcessState()) return false;
		
		refreshZoomFlag();
		return true;
	}
	
	public void run(){
		EditDomain editDomain = ((DiagCommonEditor)getWorkbenchPart()).getEditDomain();
		
		// While zoomed, run activates a new ManualIntegrationTool; otherwise it activates the edit
		// domain's default tool.
		if(inZoom){
			editDomain.setActiveTool(new ManualIntegrationTool());
		}else{
			editDomain.setActiveTool(editDomain.getDefaultTool());
		}
	}	
	
	private void refreshZoomFlag(){
		EditDomain domain = ((DiagCommonEditor)getWorkbenchPart()).getEditDomain();
		if(domain.getActiveTool() instanceof DPPartZoomInTool){
			inZoom = true;
			setText(Messages.MenuItem_ExitZoom);			
		}else{
			inZoom = false;
			setText(Messages.MenuItem_EnterZoom);
		}
	}
}
