/*
 * Flips the square-layout flag of the first selected 2D diagram container, then lays the container
 * out again. The action is enabled only while the 2D editor page's workspace is in its default
 * process state.
 */
package com.solrotra.nmr.process.diagram2d;

import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram2d.controller.DiagEditPart2D;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;
import com.solrotra.nmr.process.diagram2d.others.Messages;

import java.util.List;

public class ToggleSquareLayoutAction extends DPAbstractAction {

	public final static String ID = "com.solrotra.nmr.process.diagram2d.popupaction.togglesquarelayout";
	
	public ToggleSquareLayoutAction() {
		setId(ID);
		setActionDefinitionId(ID);
		setText(Messages.ToggleSquareLayoutAction_name);
	}
	
	
	/**
	 * Enabled only when the active part is a 2D editor page in the default process state and the
	 * first selected object is a container edit part with a 2D data edit part. Any further
	 * selected objects are ignored.
	 */
	protected boolean calculateEnabled() {
		if(this.getWorkbenchPart()==null)return false;
		
		if(!(this.getWorkbenchPart() instanceof DiagEditorPage2D))
			return false;
		
		DiagEditorPage2D diagEditor=(DiagEditorPage2D)this.getWorkbenchPart();
		if(diagEditor.getWorkSpace().getProcessState()!=ProcessState.Default)
			return false;
		
		List list=this.getSelectedObjects();
		if(list==null||list.isEmpty())return false;
		
		if(list.get(0) instanceof DiagContainerEditPart ){
			DiagContainerEditPart dcep=(DiagContainerEditPart)list.get(0);
			DiagEditPart2D dep2d=(DiagEditPart2D)dcep.getEditPart(DPElementType.DiagData2D);
			if(dep2d!=null){
				return true;
			}
		}	
		return false;
	}

	public void run() {
		// The cast is unguarded because calculateEnabled has already checked the first selection.
		DiagContainerEditPart dcep=(DiagContainerEditPart)this.getSelectedObjects().get(0);
		DiagContainer dc=(DiagContainer)dcep.getModel();
		
		// The flag must change before updateLayout so that the new layout uses it.
		dc.setSquareLayout(!dc.isSquareLayout());
		dc.updateLayout();
	}

}
