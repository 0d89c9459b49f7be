/*
 * Shows or hides the projection figures of a 2D diagram container. calculateEnabled allows the
 * action only when the part is a DiagEditorPage2D, its workspace is in the Default process state,
 * and the first selected object is a DiagContainerEditPart that holds a DiagData2D edit part. run
 * then flips the figure visibility of every ProjectionEditPart child of that container. run casts
 * the selection without checking it, so it depends on calculateEnabled having passed first.
 */
package com.solrotra.nmr.process.diagram2d.action;

import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.models.helper.AbstractFigureRender;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram2d.controller.ProjectionEditPart;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;
import com.solrotra.nmr.process.diagram2d.model.Projection;
import com.solrotra.nmr.process.diagram2d.others.Messages;

import java.util.List;

/**
 * Implements the function of displaying/hiding the projection diagrams of the 2D graphic editor.
 * 
 */
public class ToggleProjectionDisplayAction extends DPAbstractAction{

	/**
	 * One string serves as both the action id and the command definition id.
	 */
	public final static String ID = "com.solrotra.nmr.process.diagram2d.popupaction.toggleprojectiondisplay"; //$NON-NLS-1$

	public ToggleProjectionDisplayAction(){
		this(ID);
	}
	
	public ToggleProjectionDisplayAction(String id){
		setId(id);
		setActionDefinitionId(id);
		setText(Messages.ShowProjection_Msg_Show_Projection);
	}
		
	@SuppressWarnings("rawtypes")
	@Override
	protected boolean calculateEnabled() {

		if (getWorkbenchPart() == null) return false;
		if (!(getWorkbenchPart() instanceof DiagEditorPage2D)) return false;
		DiagEditorPage2D editor = (DiagEditorPage2D)getWorkbenchPart();
		
		// The action stays disabled while the workspace is in any process state other than
		// Default.
		if(ProcessState.Default != editor.getWorkSpace().getProcessState()){
			return false;
		}
		
		List objs = getSelectedObjects();
		// Only the first selected object is examined, and the selection must not be empty.
		if(objs != null && objs.size() > 0 && objs.get(0) instanceof DiagContainerEditPart){
			DiagContainerEditPart dcep = (DiagContainerEditPart)getSelectedObjects().get(0);
			DPAbstractEditPart dep = dcep.getEditPart(DPElementType.DiagData2D);
			
			if(dep != null){
				return true;
			}else {
				return false;
			}
			
		}else{
			return false;
		}
		
	}

	@Override
	public void run() {
		
		// The cast is unchecked because calculateEnabled has already required a
		// DiagContainerEditPart as the first selection.
		DiagContainerEditPart containerEditPart = (DiagContainerEditPart)getSelectedObjects().get(0);
		
		for(Object edit : containerEditPart.getChildren()){
			if (edit instanceof ProjectionEditPart){
				ProjectionEditPart projectEdit = (ProjectionEditPart)edit;
				AbstractFigureRender figureRender = ((Projection)projectEdit.getModel()).getFigureRender();
				// Each projection is flipped on its own, so if one projection is visible and
				// another hidden, they swap states rather than ending up alike.
				figureRender.setVisible(!figureRender.isVisible());
			}
		}
		
	}

}
