/*
 * Offers a zoom toggle only on 1D or 2D diagram pages whose workspace is in the peak-picking
 * state. calculateEnabled records through refreshZoomFlag whether a part-zoom tool is active, and
 * run reads that flag. When the flag is set, run installs a cursor tool and re-applies each
 * picking mode from its own current state. Otherwise it installs the domain's default tool and
 * turns the picking modes off. Because inZoom changes only during the enablement check, run
 * depends on calculateEnabled having run since the tool last changed.
 */
package com.solrotra.nmr.analysis.peak.action;

import com.solrotra.nmr.analysis.peak.others.Messages;
import com.solrotra.nmr.analysis.peak.ui.PickPeakUI;
import com.solrotra.nmr.analysis.peak.ui.PickPeakUI2D;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.tool.CursorTool;
import com.solrotra.nmr.process.diagram.tool.DPPartZoomInTool;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;
import com.solrotra.nmr.process.diagram2d.tools.CursorTool2D;
import com.solrotra.nmr.process.diagram2d.tools.DPPartZoomInTool2D;

import org.eclipse.gef.EditDomain;
import org.eclipse.gef.Tool;
import org.eclipse.ui.IWorkbenchPart;

public class ZoomAction extends DPAbstractAction{
	public static final String ID = "com.solrotra.nmr.analysis.peak.popupactions.Zoom";
	/**
	 * True when the last enablement check found a 1D or 2D part-zoom tool active; it also chooses
	 * between the enter and exit menu texts.
	 */
	private boolean inZoom = false;
	
	public ZoomAction() {
		super();
		setId(ID);
		setActionDefinitionId(ID);
		setText(Messages.enterZoom);
	}

	protected boolean calculateEnabled() {
		IWorkbenchPart part = getWorkbenchPart();
		if (part == null) {
			return false;
		}
		if (!((Object)part instanceof DiagEditorPage) && !((Object)part instanceof DiagEditorPage2D)) {
			return false;
		}
		DiagCommonEditor editor = (DiagCommonEditor)(Object)getWorkbenchPart();
		if (ProcessState.PickPeaks != editor.getWorkSpace().getProcessState()) {
			return false;
		}
		// Done on each enablement check so the label and inZoom follow the tool that is active
		// now.
		refreshZoomFlag();
		return true;
	}
	
	public void run() {
		AbstractProcessUI processUI = ((DiagCommonEditor)(Object)getWorkbenchPart()).getProcessUI();
		if (processUI instanceof PickPeakUI) {
			PickPeakUI pickPeakUI = (PickPeakUI)processUI;
			EditDomain editDomain = ((DiagCommonEditor)(Object)getWorkbenchPart()).getEditDomain();
			// When leaving zoom, each setter gets its own current mode state, so whatever picking
			// mode was on is re-applied alongside the cursor tool.
			if (inZoom) {
				editDomain.setActiveTool(new CursorTool());
				pickPeakUI.thresholdPick(pickPeakUI.inThresholdMode());
				pickPeakUI.areaSeekPeaks(pickPeakUI.inAreaPeakSeeking());
				pickPeakUI.rectPeakPicking(pickPeakUI.inRectPeakPicking());
				pickPeakUI.manualPick(pickPeakUI.inManualPicking());
			} else {
				// Every 1D picking mode is switched off together with the switch to the default
				// tool.
				editDomain.setActiveTool(editDomain.getDefaultTool());
				pickPeakUI.thresholdPick(false);
				pickPeakUI.manualPick(false);
				pickPeakUI.areaSeekPeaks(false);
				pickPeakUI.rectPeakPicking(false);
			}
		} else if (processUI instanceof PickPeakUI2D) {
			PickPeakUI2D pickPeakUI = (PickPeakUI2D)processUI;
			EditDomain editDomain = ((DiagCommonEditor)(Object)getWorkbenchPart()).getEditDomain();
			// The 2D branch mirrors the 1D one but covers the threshold, manual and delete modes
			// instead.
			if (inZoom) {
				editDomain.setActiveTool(new CursorTool2D());
				pickPeakUI.thresholdPick(pickPeakUI.inThresholdMode());
				pickPeakUI.manualPick(pickPeakUI.inManualMode());
				pickPeakUI.deletePeaks(pickPeakUI.inDeleteMode());
			} else {
				editDomain.setActiveTool(editDomain.getDefaultTool());
				pickPeakUI.thresholdPick(false);
				pickPeakUI.manualPick(false);
				pickPeakUI.deletePeaks(false);
			}
		}
	}
	
	/**
	 * Both tool types are checked because one action serves 1D and 2D pages; any other tool,
	 * including null, counts as not zoomed.
	 */
	private void refreshZoomFlag() {
		EditDomain domain = ((DiagCommonEditor)(Object)getWorkbenchPart()).getEditDomain();
		Tool activeTool = domain.getActiveTool();
		if (((Object)activeTool instanceof DPPartZoomInTool) || ((Object)activeTool instanceof DPPartZoomInTool2D)){
			inZoom = true;
			setText(Messages.exitZoom);
		} else {
			inZoom = false;
			setText(Messages.enterZoom);
		}
	}
	

}
