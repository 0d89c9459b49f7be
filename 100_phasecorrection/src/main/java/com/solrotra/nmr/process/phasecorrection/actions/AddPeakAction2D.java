/*
 * Adds a phase correction peak to a 2D spectrum at the point where the context menu was opened.
 * calculateEnabled allows it only in a 2D editor page in the PhaseCorrection state, when the first
 * selected item is a phase peak edit part or a container holding 2D data. run finds the DiagData2D
 * from that item, builds a Peak2DForPhase from the stored focus point and the data's layout, and
 * executes an AddPeakCommand on the command stack.
 */
package com.solrotra.nmr.process.phasecorrection.actions;

import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.phasecorrection.commands.AddPeakCommand;
import com.solrotra.nmr.process.phasecorrection.others.Messages;
import com.solrotra.nmr.process.phasecorrection.others.Peak2DForPhase;
import com.solrotra.nmr.process.phasecorrection.others.PeakEditPart2DForPhase;

import java.util.List;

import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * 二维下增加峰的action
 * 
 */
public class AddPeakAction2D extends DPAbstractAction {

	public final static String ID = "com.solrotra.nmr.process.phasecorrection.actions.AddPeakAction2D";

	/**
	 * 焦点坐标
	 */
	private PrecisionPoint focusIndex;

	public AddPeakAction2D() {
		setId(ID);
		setActionDefinitionId(ID);
		setText(Messages.AddPeakAction2D_addPeakActionName);

	}

	@Override
	protected boolean calculateEnabled() {
		// Checks run in order: a workbench part, a 2D editor page, the PhaseCorrection state, then
		// a non-empty selection; only the first selected object is examined.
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
		}else if(list.get(0) instanceof DiagContainerEditPart){
			DiagContainerEditPart dcep=(DiagContainerEditPart)list.get(0);
			// A container qualifies only if it has an edit part for 2D data; one holding only 1D
			// data leaves the action disabled.
			DPAbstractEditPart editPart = dcep.getEditPart(DPElementType.DiagData2D);
			if(editPart!=null){
				return true;
			}
		}
		return false;
	}

	/**
	 * 设置焦点坐标
	 * @param focusIndex 来源于右键菜单点
	 */
	public void setFocusIndex(PrecisionPoint focusIndex) {
		this.focusIndex = focusIndex;
	}

	@Override
	public void run() {
		// Relies on calculateEnabled having accepted the first selection, so one of the two
		// branches below sets dd2d.
		List list = getSelectedObjects();
		DiagData2D dd2d=null;
		if (list.get(0) instanceof PeakEditPart2DForPhase) {
			// For a selected peak, the 2D data is the model of the peak's parent edit part.
			dd2d = (DiagData2D) ((PeakEditPart2DForPhase) list.get(0)).getParent().getModel();
		}
		if(list.get(0) instanceof DiagContainerEditPart){
			DiagContainer dc = (DiagContainer) ((DiagContainerEditPart) list.get(0)).getModel();
			// For a selected container, the 2D data is stored as a property of the container model
			// under the DiagData2D type key.
			dd2d = (DiagData2D) dc.getProperty(DPElementType.DiagData2D);
		}
		
		//添加peak
		Peak2DForPhase peak = new Peak2DForPhase();
		peak.setFocusIndex(focusIndex);
		// The peak takes the layout of the 2D data it is added to.
		peak.setLayout(dd2d.getLayout());
		
		AddPeakCommand cmd = new AddPeakCommand();
		cmd.setChild(peak);
		cmd.setParent(dd2d);
		getCommandStack().execute(cmd);
	}

}
