/*
 * Deletes the single phase correction peak that is selected first in a 2D spectrum. It is enabled
 * only in a 2D editor page in the PhaseCorrection state, and only when the first selection is a
 * phase peak edit part; a selected container does not qualify.
 */
package com.solrotra.nmr.process.phasecorrection.actions;

import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.phasecorrection.others.Messages;
import com.solrotra.nmr.process.phasecorrection.others.Peak2DForPhase;
import com.solrotra.nmr.process.phasecorrection.others.PeakEditPart2DForPhase;

import java.util.List;

/**
 * 二维删除峰的action
 * 
 */
public class RemovePeakAction2D extends DPAbstractAction {

	public final static String ID = "com.solrotra.nmr.process.phasecorrection.actions.RemovePeak2D";

	public RemovePeakAction2D() {
		setId(ID);
		setActionDefinitionId(ID);
		setText(Messages.RemovePeakAction2D_name);
	}

	@Override
	protected boolean calculateEnabled() {
		if (getWorkbenchPart() == null)
			return false;
		if (!(getWorkbenchPart() instanceof DiagEditorPage2D))
			return false;
		DiagEditorPage2D editor = (DiagEditorPage2D) getWorkbenchPart();
		
		//仅在相位处理状态下开放
		if(ProcessState.PhaseCorrection != editor.getWorkSpace().getProcessState()){
			return false;
		}
		
		List list = getSelectedObjects();
		if (list == null || list.size() <= 0)
			return false;
		if (list.get(0) instanceof PeakEditPart2DForPhase) {
			return true;
		}
		return false;
	}

	@Override
	public void run() {
		// The cast relies on calculateEnabled having required a peak edit part as the first
		// selection.
		PeakEditPart2DForPhase ped2d = (PeakEditPart2DForPhase) getSelectedObjects().get(0);
		DiagData2D dd2d = ((DiagData2D) ped2d.getParent().getModel());	

		// The peak is removed from the model directly; no command is pushed onto the command
		// stack.
		if (dd2d != null) {
			dd2d.removeChild((Peak2DForPhase) ped2d.getModel());
		}
	}

}
