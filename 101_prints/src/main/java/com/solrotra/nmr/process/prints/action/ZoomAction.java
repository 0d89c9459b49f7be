/*
 * Switches the print editor's active GEF tool between selection and zoom-in. calculateEnabled
 * checks the selection, records the selected workspace model on the editor, and calls
 * refreshZoomFlag so that inZoom and the menu text follow the tool that is currently active. run
 * then reads inZoom to choose the next tool. run never updates inZoom itself, so the flag and the
 * text catch up on the next enablement check.
 */
package com.solrotra.nmr.process.prints.action;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.editparts.PWorkspaceEditPart;
import com.solrotra.nmr.process.prints.editparts.PrintDiagContainerEditPart;
import com.solrotra.nmr.process.prints.language.Messages;
import com.solrotra.nmr.process.prints.tool.PrintPartZoomInTool;
import com.solrotra.nmr.process.prints.tool.PrintPartZoomInTool2D;
import com.solrotra.nmr.process.prints.utils.DPPrintUtils;

import java.util.List;

import org.eclipse.gef.EditDomain;
import org.eclipse.gef.tools.SelectionTool;

public class ZoomAction extends DPAbstractAction {

	public static final String ID = "com.solrotra.nmr.process.prints.popupactions.zoomaction";

	/**
	 * Mirrors whether a zoom-in tool is active; it is set by refreshZoomFlag, or from outside
	 * through setInZoom.
	 */
	private boolean inZoom = false;

	public ZoomAction() {
		setId(ID);
		setActionDefinitionId(ID);
		setText("Enter Zoom");
		setLazyEnablementCalculation(true);
	}

	@Override
	protected boolean calculateEnabled() {
		if (getWorkbenchPart() == null) {
			return false;
		}
		if (!(getWorkbenchPart() instanceof PrintGraphicalEditor)) {
			return false;
		}
		List list = getSelectedObjects();
		if (list != null && list.size() > 0) {
			// Casts the checked workbench part, which is known to be a print editor here.
			PrintGraphicalEditor printGraphicalEditor = (PrintGraphicalEditor) getWorkbenchPart();
			PrintDiagContainerEditPart pdcep = null;
			if (list.get(0) instanceof PWorkspaceEditPart) {
				PWorkspaceEditPart pwsep = (PWorkspaceEditPart) list.get(0);
				// Any selected workspace is handed to the editor as its current container, even
				// when the method then returns false because the workspace has no children.
				if (printGraphicalEditor.getDimension().equals(CommonStruct.Dimension.DIM_1)) {
					printGraphicalEditor.setPWSContainer(pwsep.getModel());
				} else {
					printGraphicalEditor.setPWSContainer(pwsep.getModel());
				}
				if (pwsep.getChildren() == null || pwsep.getChildren().size() < 1) {
					return false;
				}
				pdcep = (PrintDiagContainerEditPart) pwsep.getChildren().get(0);
			} else if (list.get(0) instanceof PrintDiagContainerEditPart) {
				pdcep = (PrintDiagContainerEditPart) list.get(0);
			}
			if (pdcep != null) {
				DPElementType type = pdcep.getType();
				if (type == DPElementType.PrintDiagContainer || type == DPElementType.Projection) {
					// The flag is refreshed only when the action is about to be enabled, so a
					// disabled action keeps its last flag and text.
					refreshZoomFlag();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Syncs the zoom flag and the action text with the active tool.
	 */
	private void refreshZoomFlag() {
		EditDomain domain = ((PrintGraphicalEditor) getWorkbenchPart()).getEditDomain();
		if (domain.getActiveTool() instanceof PrintPartZoomInTool
				|| domain.getActiveTool() instanceof PrintPartZoomInTool2D) {
			inZoom = true;
			setText(Messages.ExitZoom);
		} else {
			inZoom = false;
			setText(Messages.EnterZoom);
		}
	}

	public void run() {
		PrintGraphicalEditor pEditor = DPPrintUtils.getActiveNmrEditor();
		EditDomain editDomain = pEditor.getEditDomain();
		CommonStruct.Dimension dimension = pEditor.getDimension();
		boolean isSpec = pEditor.isSpec();
		// 1D data, or any editor that is not showing a spectrum, uses the 1D zoom tool; 2D spectra
		// use the 2D tool.
		if (dimension == CommonStruct.Dimension.DIM_1 || (!isSpec)) {
			// Example: if a zoom tool was active at the last enablement check, inZoom is true and
			// a plain SelectionTool is restored; otherwise a new zoom tool is installed.
			if (inZoom) {
				editDomain.setActiveTool(new SelectionTool());
			} else {
				editDomain.setActiveTool(new PrintPartZoomInTool());
			}
		} else {
			if (inZoom) {
				editDomain.setActiveTool(new SelectionTool());
			} else {
				editDomain.setActiveTool(new PrintPartZoomInTool2D());
			}
		}
	}

	/**
	 * Overwrites the flag until the next refreshZoomFlag call resets it from the active tool.
	 */
	public void setInZoom(boolean b) {
		this.inZoom = b;
	}
}
