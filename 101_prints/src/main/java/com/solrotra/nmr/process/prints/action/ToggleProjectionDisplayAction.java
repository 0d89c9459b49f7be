/*
 * Shows or hides the projection panels of a 2D print diagram. calculateEnabled enables the action
 * only in the print or DOSY print editor, and only when the first selected object resolves to a
 * diagram container holding a 2D data edit part. run resolves the same container again from the
 * selection and flips the visibility of each projection's figure renderer.
 */
package com.solrotra.nmr.process.prints.action;

import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.models.helper.AbstractFigureRender;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram2d.others.Messages;
import com.solrotra.nmr.process.prints.PrintDosyGraphicalEditor;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.editparts.PWorkspaceEditPart;
import com.solrotra.nmr.process.prints.editparts.PrintDiagContainerEditPart;
import com.solrotra.nmr.process.prints.editparts.PrintProjectionEditPart;
import com.solrotra.nmr.process.prints.models.PrintProjection;

import java.util.List;

public class ToggleProjectionDisplayAction extends DPAbstractAction {
	
	public static final String ID = "com.solrotra.nmr.process.prints.popupactions.toggleprojectiondisplay";
	
	/**
	 * The no-argument constructor uses the shared ID; the other constructor registers the same
	 * behaviour under an ID the caller supplies.
	 */
	public ToggleProjectionDisplayAction() {
		this(ID);
	}

	public ToggleProjectionDisplayAction(String id) {
		setId(id);
		setActionDefinitionId(id);
		setText(Messages.ShowProjection_Msg_Show_Projection);
	}

	@Override
	protected boolean calculateEnabled() {
		if (getWorkbenchPart() == null) {
			return false;
		}
		if (!(getWorkbenchPart() instanceof PrintGraphicalEditor)
				&& (!(getWorkbenchPart() instanceof PrintDosyGraphicalEditor))) {
			return false;
		}
		List list = getSelectedObjects();
		// Only the first selected object matters: a workspace is resolved to its first child
		// container, a container is used directly, and anything else leaves the action disabled.
		if (list != null && list.size() > 0) {
			PrintDiagContainerEditPart pdcep = null;
			if (list.get(0) instanceof PWorkspaceEditPart) {
				PWorkspaceEditPart pwsep = (PWorkspaceEditPart) list.get(0);
				if(pwsep.getChildren() == null || pwsep.getChildren().size() < 1) {
					return false;
				}
				pdcep = (PrintDiagContainerEditPart) pwsep.getChildren().get(0);
			} else if (list.get(0) instanceof PrintDiagContainerEditPart) {
				pdcep = (PrintDiagContainerEditPart) list.get(0);
			}
			if(pdcep != null) {
				// The action applies only to containers that hold a DiagData2D edit part.
				DPAbstractEditPart dep = pdcep.getEditPart(DPElementType.DiagData2D);
				if(dep != null) {
					return true;
				}
			}
		}
		return false;
	}

	public void run() {
		List list = getSelectedObjects();
		if (list == null || list.size() <= 0) {
			return;
		}
		PrintDiagContainerEditPart pdcep = null;
		// Unlike calculateEnabled, this path does not check for an empty workspace, so it relies
		// on the action having been enabled first.
		if (list.get(0) instanceof PWorkspaceEditPart) {
			PWorkspaceEditPart pwsep = (PWorkspaceEditPart) list.get(0);
			pdcep = (PrintDiagContainerEditPart) pwsep.getChildren().get(0);
		} else if (list.get(0) instanceof PrintDiagContainerEditPart) {
			pdcep = (PrintDiagContainerEditPart) list.get(0);
		}
		if(pdcep != null) {
			for (Object object : pdcep.getChildren()) {
				if (object instanceof PrintProjectionEditPart) {
					PrintProjectionEditPart projectEdit = (PrintProjectionEditPart) object;
					AbstractFigureRender figureRender = ((PrintProjection)projectEdit.getModel()).getFigureRender();
					// Each projection is flipped on its own, so mixed states stay mixed: two
					// projections with visibility true and false become false and true.
					figureRender.setVisible(!figureRender.isVisible());
				}
			}
		}
	}
}
