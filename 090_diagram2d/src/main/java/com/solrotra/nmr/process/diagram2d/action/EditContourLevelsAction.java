/*
 * Opens a dialog for editing the contour levels of a 2D spectrum. The action is enabled only in a
 * 2D editor page whose workspace is in the default process state. The first selected object must
 * also be a container edit part whose 2D data is drawn as a contour plot. Running it reads the
 * positive and negative base levels and level increments from the workspace's "specshowparas" set.
 * It passes these values, together with the 2D data model, to EditContourLevelsDialog.
 */
package com.solrotra.nmr.process.diagram2d.action;

import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram2d.controller.DiagEditPart2D;
import com.solrotra.nmr.process.diagram2d.dialogs.EditContourLevelsDialog;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;
import com.solrotra.nmr.process.diagram2d.figure.helper.DiagFigure2DType;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.others.Messages;

import java.util.List;

import org.eclipse.swt.widgets.Display;

public class EditContourLevelsAction extends DPAbstractAction {

	public EditContourLevelsAction() {
		super();
		
		// The same string serves as both the action ID and the command definition ID.
		final String id = "com.solrotra.nmr.process.diagram2d.popupaction.editcontourlevels";
		setId(id);
		setActionDefinitionId(id);
		setText(Messages.EditContourLevelsAction_name);
	}

	@Override
	protected boolean calculateEnabled() {
		if (getWorkbenchPart() == null)
			return false;

		if (!(getWorkbenchPart() instanceof DiagEditorPage2D))
			return false;

		DiagEditorPage2D editor = (DiagEditorPage2D) getWorkbenchPart();
		if(ProcessState.Default != editor.getWorkSpace().getProcessState()) {
			return false;
		} 
		
		List list = getSelectedObjects();
		// Only the first selected object is examined; further selections neither enable nor
		// disable the action.
		if(null != list && list.size()>0 
				&& list.get(0) instanceof DiagContainerEditPart) {
			DiagContainerEditPart dcep = (DiagContainerEditPart)list.get(0);
			DiagEditPart2D dep2d = (DiagEditPart2D)dcep.getEditPart(DPElementType.DiagData2D);
			if(null != dep2d) {
				DiagData2D dd2d = (DiagData2D)dep2d.getModel();
				if(DiagFigure2DType.CONTOUR == dd2d.getDiagFigure2DType()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void run() {
		DiagContainerEditPart containerEditPart = (DiagContainerEditPart)
				getSelectedObjects().get(0);
		DPAbstractEditPart dep2d = containerEditPart.getEditPart(DPElementType.DiagData2D);
		// The edit part is checked again here because run fetches it afresh instead of reusing
		// what calculateEnabled saw.
		if(null == dep2d || null == dep2d.getModel()) {
			return;
		}
		WorkSpace workSpace = ((DiagEditorPage2D)getWorkbenchPart()).getWorkSpace();
		ParameterSet specShowParaSet2D = workSpace.getParameterSet("specshowparas");
		try {
			// The parameters are read as doubles and narrowed to float for the dialog.
			float posBl = (float)specShowParaSet2D.getParameter("pos_base_level").
					getDoubleValue();
			float negBl = (float)specShowParaSet2D.getParameter("neg_base_level").
					getDoubleValue();
			float posInc = (float)specShowParaSet2D.getParameter("pos_level_inc").
					getDoubleValue();
			float negInc = (float)specShowParaSet2D.getParameter("neg_level_inc").
					getDoubleValue();
			
			// The dialog takes the values in the order positive base, positive increment, negative
			// base, negative increment, which differs from the order in which they are read above.
			EditContourLevelsDialog dialog = new EditContourLevelsDialog(
					Display.getDefault().getActiveShell(),
					(DiagData2D)dep2d.getModel(), posBl, posInc, negBl, negInc);
			dialog.open();
		} catch (Exception e) {
			// Any exception raised while reading the parameters or opening the dialog is logged
			// with its class name and message instead of being propagated.
			NmrDPLog.proLogger().error(e.getClass().getName() + ": "
					+ e.getMessage());
		}
		
	}

}
