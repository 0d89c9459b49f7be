/*
 * Popup action that switches the diagram editor's active tool between a zoom-in tool and the
 * reference tool while the active workspace is in the Reference process state. calculateEnabled
 * accepts only a 1D or 2D diagram editor page in that state. As a side effect it calls
 * refreshZoomFlag, which reads the current tool to set inZoom and the menu text. run uses that
 * flag to install the opposite tool, picking the 1D or 2D variant from the processing dimension.
 * So run relies on the flag refreshed by the last enablement check.
 */
package com.solrotra.nmr.analysis.reference.action;

import com.solrotra.nmr.analysis.reference.handlers.CalPivotFigHandler;
import com.solrotra.nmr.analysis.reference.handlers.CalPivotFigHandler2D;
import com.solrotra.nmr.analysis.reference.handlers.IPivotFigureHandler;
import com.solrotra.nmr.analysis.reference.others.Messages;
import com.solrotra.nmr.analysis.reference.ui.ReferenceView;
import com.solrotra.nmr.analysis.reference.util.Reference1DTool;
import com.solrotra.nmr.analysis.reference.util.Reference2DTool;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.tool.DPPartZoomInTool;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;
import com.solrotra.nmr.process.diagram2d.tools.DPPartZoomInTool2D;

import org.eclipse.gef.EditDomain;

public class ZoomAction extends DPAbstractAction {

	/**
	 * Used as both the action ID and the command definition ID.
	 */
	private String actionID = "com.solrotra.nmr.analysis.reference.popupaction.zoomaction";
	/**
	 * True when the active tool was a zoom tool at the last check; only refreshZoomFlag changes
	 * it, and run never does.
	 */
	private boolean inZoom = false;
	
	public ZoomAction() {
		super();
		
		setId(this.actionID);
		setActionDefinitionId(this.actionID);
		// Starts with the enter-zoom label; refreshZoomFlag switches it to the exit-zoom label
		// when a zoom tool is active.
		setText(Messages.enterZoom);
	}

	@Override
	protected boolean calculateEnabled() {
		if (getWorkbenchPart() == null) {
			return false;
		} else if ((getWorkbenchPart()instanceof DiagEditorPage || getWorkbenchPart()instanceof DiagEditorPage2D) ) {
			WorkSpace currWs = NmrDataCenter.getInstance().getActiveWorkSpace();
			// A missing workspace or any state other than Reference disables the action.
			if(currWs != null && currWs.getProcessState().equals(ProcessState.Reference)){
				refreshZoomFlag();
				return true;
			}
		}
		return false;
	}

	public void run() {
		EditDomain domain = getEditDomain();
		// A null handler is logged and ends run before any tool changes, in both directions.
		IPivotFigureHandler figureHandler = getFigureHandler();
		if (figureHandler == null) {
			NmrDPLog.proLogger().error("Get PivotFigureHandler failed!");
			return;
		}
		// Dimension comes from the PROC parameters of the active workspace and decides which tool
		// variant, and which handler cast, is used.
		CommonStruct.Dimension dimension = NmrDataCenter.getInstance().getActiveWorkSpace().getDimension(CommonStruct.ParaType.PROC);
		if (inZoom) { //退出放大状态
			// Example: inZoom true in a 1D workspace installs Reference1DTool with the handler
			// cast to CalPivotFigHandler; in 2D the handler must be a CalPivotFigHandler2D.
			if(dimension.equals(CommonStruct.Dimension.DIM_1))
				domain.setActiveTool(new Reference1DTool((CalPivotFigHandler) figureHandler));
			else if(dimension.equals(CommonStruct.Dimension.DIM_2))
				domain.setActiveTool(new Reference2DTool((CalPivotFigHandler2D) figureHandler));
		} else { //进入放大状态
			// Dimensions other than DIM_1 and DIM_2 leave the active tool unchanged in both
			// branches.
			if(dimension.equals(CommonStruct.Dimension.DIM_1))
				domain.setActiveTool(new DPPartZoomInTool());
			else if(dimension.equals(CommonStruct.Dimension.DIM_2))
				domain.setActiveTool(new DPPartZoomInTool2D());
		}
	}

	private EditDomain getEditDomain() {
		// Casts the current workbench part to DiagCommonEditor and takes the edit domain from its
		// graphical viewer.
		DiagCommonEditor diagEditorPage = (DiagCommonEditor) getWorkbenchPart();
		return diagEditorPage.getGraphicalViewer().getEditDomain();
	}

	private IPivotFigureHandler getFigureHandler() {
		DiagCommonEditor diagEditorPage = (DiagCommonEditor) getWorkbenchPart();
		AbstractProcessUI abstractProcessUI = diagEditorPage.getProcessUI();
		// Only a ReferenceView process UI supplies a handler; any other UI, or none, gives null.
		if (abstractProcessUI != null && abstractProcessUI instanceof ReferenceView) {
			ReferenceView refView = (ReferenceView) abstractProcessUI;
			return refView.getCalPivotFigHandler();
		}
		return null;
	}

	private void refreshZoomFlag() {
		EditDomain domain = getEditDomain();
		// Any tool other than the two zoom tools, including both reference tools, counts as not
		// zoomed.
		if (!(domain.getActiveTool() instanceof DPPartZoomInTool) && !(domain.getActiveTool() instanceof DPPartZoomInTool2D)) {
			inZoom = false;
			setText(Messages.enterZoom);
		} else {
			inZoom = true;
			setText(Messages.exitZoom);
		}
	}
	
}
