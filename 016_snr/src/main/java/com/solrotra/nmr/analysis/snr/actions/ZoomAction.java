/*
 * Context-menu action that toggles between a zoom tool and the SNR tool in the editor's edit
 * domain. calculateEnabled checks the CalulateSNR state and then refreshes a flag and the menu
 * text from the active tool. run uses that flag to choose the next tool, so the flag reflects the
 * tool at the last enablement check.
 */
package com.solrotra.nmr.analysis.snr.actions;

import com.solrotra.nmr.analysis.snr.others.Messages;
import com.solrotra.nmr.analysis.snr.tool.SNRTool;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.tool.DPPartZoomInTool;

import org.eclipse.gef.EditDomain;
import org.eclipse.gef.Tool;

public class ZoomAction extends DPAbstractAction {

	private String ID = "com.solrotra.nmr.analysis.snr.popupactions.Zoom";
	
	/**
	 * True when the active tool was a DPPartZoomInTool at the last refresh; run reads it to pick
	 * the next tool.
	 */
	private boolean inZoom = false;

	public ZoomAction() {
		super();
		setId(ID);
		setActionDefinitionId(ID);
		setText(Messages.enterZoom);
	}

	@Override
	protected boolean calculateEnabled() {
		if (getWorkbenchPart() == null) {
			return false;
		}
		if (!(getWorkbenchPart() instanceof DiagEditorPage)) {
			return false;
		}
		DiagEditorPage editor = (DiagEditorPage) getWorkbenchPart();
		
		if (ProcessState.CalulateSNR != editor.getWorkSpace().getProcessState()) {
			return false;
		}
		
		// Refreshing here keeps the label ("enter" or "exit" zoom) in step with the active tool
		// each time enablement is recomputed.
		refreshZoomFlag();
		return true;
	}

	@Override
	public void run() {
		EditDomain editDomain = ((DiagEditorPage) getWorkbenchPart()).getEditDomain();
		// In zoom, it leaves by installing a fresh SNRTool; otherwise it restores the edit
		// domain's default tool.
		if (inZoom) {
			editDomain.setActiveTool(new SNRTool());
		} else {
			editDomain.setActiveTool(editDomain.getDefaultTool());
		}
	}
	
	private void refreshZoomFlag() {
		EditDomain editDomain = ((DiagEditorPage) getWorkbenchPart()).getEditDomain();
		Tool tool = editDomain.getActiveTool();
		if (tool instanceof DPPartZoomInTool) {
			inZoom = true;
			setText(Messages.exitZoom);
		} else {
			inZoom = false;
			setText(Messages.enterZoom);
		}
	}
}
