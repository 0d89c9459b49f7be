/*
 * Popup action that removes every picked peak from the spectrum in the active editor, for both 1D
 * (DiagEditorPage) and 2D (DiagEditorPage2D) pages. It is enabled only while the workspace is in
 * the PickPeaks state. run picks the 1D or 2D branch by page type, and when there are no peaks it
 * logs a warning instead of clearing.
 */
package com.solrotra.nmr.analysis.peak.action;

import com.solrotra.nmr.analysis.peak.model.Peak;
import com.solrotra.nmr.analysis.peak.model.Peak2D;
import com.solrotra.nmr.analysis.peak.others.Messages;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;

import java.util.List;

import org.eclipse.ui.IWorkbenchPart;

public class ClearPeaksAction extends DPAbstractAction {

	public static final String ID = "com.solrotra.nmr.analysis.peak.popupactions.DeletePeaks";

	public ClearPeaksAction() {
		setId(ID);
		setActionDefinitionId(ID);
		setText(Messages.ClearPeaksAction_name);
	}

	/**
	 * Returns true only when the part is a 1D or 2D diagram page whose workspace state is
	 * PickPeaks; any other part or state gives false.
	 */
	@Override
	protected boolean calculateEnabled() {
		IWorkbenchPart part = this.getWorkbenchPart();
		if (part == null) {
			return false;
		}
		if ((part instanceof DiagEditorPage) || (part instanceof DiagEditorPage2D)) {
			// Both page types are cast to DiagCommonEditor here, and the check just above admits
			// only those two types.
			DiagCommonEditor editor = (DiagCommonEditor) this.getWorkbenchPart();
			if (ProcessState.PickPeaks == editor.getWorkSpace().getProcessState())
				return true;
		} else {
			return false;
		}
		return false;
	}

	@Override
	public void run() {
		IWorkbenchPart part = this.getWorkbenchPart();
		if(part instanceof DiagEditorPage) {
			// The 1D target is the diagram edit part found by EditPartUtils, not the page itself;
			// with no target edit part or no model, nothing happens and no warning is shown.
			DiagEditPart editPart = EditPartUtils.getTargetDiagEditPart();
			if (null != editPart) {
				DiagData dd = (DiagData) editPart.getModel();
				if (null != dd) {
					if (!dd.contains(DPElementType.Peak)) {
						String message = Messages.PickPeakUI_message_noPeaks;
						NmrDPLog.doubleProWarn(message);
						return;
					}
					// Removes all Peak children of the 1D data in one call.
					dd.clearChildren(Peak.class);
				}
			}
		} else if (part instanceof DiagEditorPage2D) {
			// The 2D branch reads the data directly from the page; a null peak list and an empty
			// one both count as having no peaks.
			DiagData2D dd2D = ((DiagEditorPage2D)part).getDiagData2d();
			if (dd2D == null) {
				return;
			}
			List<Peak2D> peaks = dd2D.getChildren(Peak2D.class);
			if (peaks == null || (peaks != null && peaks.isEmpty())) {
				String message = Messages.PickPeakUI_message_noPeaks;
				NmrDPLog.doubleProWarn(message);
				return;
			}
			dd2D.clearChildren(Peak2D.class);
		}
	}
}
