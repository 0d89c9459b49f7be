/*
 * Deletes every phase correction peak from a 2D spectrum in one step. It is enabled under the same
 * rules as adding a peak: a 2D editor page in the PhaseCorrection state, with a phase peak edit
 * part or a container holding 2D data selected first. run finds the DiagData2D, makes one
 * DefaultDeleteCommand for each child of type Peak2DForPhase, and executes them together as a
 * CompoundCommand.
 */
package com.solrotra.nmr.process.phasecorrection.actions;

import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.commands.DefaultDeleteCommand;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.phasecorrection.others.Messages;
import com.solrotra.nmr.process.phasecorrection.others.PeakEditPart2DForPhase;

import java.util.List;

import org.eclipse.gef.commands.CompoundCommand;

/**
 * 二维删除所有峰点
 * 
 */
public class RemoveAllPeaksAction2D extends DPAbstractAction {

	public final static String ID = "com.solrotra.nmr.process.phasecorrection.actions.RemoveAllPeaks2D";

	public RemoveAllPeaksAction2D() {
		setId(ID);
		setActionDefinitionId(ID);
		setText(Messages.RemoveAllPeaksAction2D_name);
	}

	@Override
	protected boolean calculateEnabled() {
		// Only the first selected object decides, so selecting any single phase peak is enough to
		// clear them all.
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
		if(list.get(0) instanceof DiagContainerEditPart){
			DiagContainerEditPart dcep=(DiagContainerEditPart)list.get(0);
			DPAbstractEditPart editPart = dcep.getEditPart(DPElementType.DiagData2D);
			if(editPart!=null){
				return true;
			}
		}
		return false;
	}

	@Override
	public void run() {
		// dd2d is found the same way as in AddPeakAction2D: from the parent edit part of a peak,
		// or from the container's DiagData2D property.
		DiagData2D dd2d = null;
		List selectedObjects = getSelectedObjects();
		if (selectedObjects.get(0) instanceof PeakEditPart2DForPhase) {
			dd2d = (DiagData2D) ((PeakEditPart2DForPhase) selectedObjects.get(0)).getParent().getModel();
		}
		if(selectedObjects.get(0) instanceof DiagContainerEditPart){
			DiagContainer dc = (DiagContainer) ((DiagContainerEditPart) selectedObjects.get(0)).getModel();
			dd2d = (DiagData2D) dc.getProperty(DPElementType.DiagData2D);
		}
		
		// Grouping the deletions lets the command stack run them as one command. When there are no
		// phase peaks the compound is empty; GEF's CommandStack skips a command whose canExecute
		// is false, which an empty CompoundCommand reports.
		CompoundCommand cmds = new CompoundCommand();
		//移除所有Peak2DForPhase
		for(DPElement ele : dd2d.getChildren()){
			if(ele.getType().equals(DPElementType.Peak2DForPhase)){
				DefaultDeleteCommand command = new DefaultDeleteCommand();
				command.setChild(ele);
				command.setParent(dd2d);
				cmds.add(command);
			}
		}
		
		getCommandStack().execute(cmds);
	}

}
