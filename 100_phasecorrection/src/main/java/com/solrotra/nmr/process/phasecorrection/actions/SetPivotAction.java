/*
 * Shows the pivot marker for 1D phase correction. calculateEnabled accepts any DiagCommonEditor,
 * not only a 2D page, when it is in the PhaseCorrection state and the first selected item is a
 * container holding 1D data. run then asks the editor's 1D phase correction UI for its pivot
 * handler and has it add the feedback figure.
 */
package com.solrotra.nmr.process.phasecorrection.actions;

import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.phasecorrection.handlers.PivotFigHandler;
import com.solrotra.nmr.process.phasecorrection.others.Messages;
import com.solrotra.nmr.process.phasecorrection.ui.PhaseCorrectionUI1D;

import java.util.List;

/**
 * 设置起始点
 * 
 *
 */
public class SetPivotAction extends DPAbstractAction {
	public final static String ID = "com.solrotra.nmr.process.phasecorrection.actions.SetPivotAction";

	public SetPivotAction() {
		setId(ID);
		setActionDefinitionId(ID);
		setText(Messages.SetPivotAction_name);
	}

	/**
	 * Differs from the 2D peak actions: it takes the general editor type and looks for 1D data,
	 * not 2D data, in the selected container.
	 */
	protected boolean calculateEnabled() {
		
		if (getWorkbenchPart() == null)
			return false;
		if (!(getWorkbenchPart() instanceof DiagCommonEditor))
			return false;
		DiagCommonEditor editor = (DiagCommonEditor) getWorkbenchPart();
		
		//仅在相位处理状态下开放
		if(ProcessState.PhaseCorrection != editor.getWorkSpace().getProcessState()){
			return false;
		}
		
		List list = getSelectedObjects();
		if ((list == null) || (list.size() <= 0))
			return false;

		// check for the instance
		if (list.get(0) instanceof DiagContainerEditPart) {
			DiagContainerEditPart dcep=(DiagContainerEditPart)list.get(0);
			// A container without a 1D data edit part, such as one holding only 2D data, leaves
			// the action disabled.
			DPAbstractEditPart editPart = dcep.getEditPart(DPElementType.DiagData1D);
			if(editPart!=null){
				return true;
			}
		}		
		return false;
	}

	public void run() {		
		// Nothing happens if the editor's process UI is not the 1D phase correction UI or has no
		// pivot handler; no command is executed either way.
		DiagCommonEditor editor = (DiagCommonEditor) getWorkbenchPart();
		AbstractProcessUI processUI=editor.getProcessUI();
		if(processUI !=null && processUI instanceof PhaseCorrectionUI1D){
			
			PivotFigHandler pivoFigHandler=((PhaseCorrectionUI1D)processUI).getPivotFigHandler();
			//界面展示
			
			if(pivoFigHandler!=null){
				//展示小圆点
				pivoFigHandler.addFeedbackFigure();
			}
			
		}
	}
}
