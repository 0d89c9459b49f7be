/*
 * Popup action that deletes only the peaks marked as selected in the targeted 1D spectrum. It is
 * enabled only on a DiagEditorPage whose workspace is in the PickPeaks state. run first collects
 * the selected Peak children, then removes them in one call, and warns when none is selected.
 */
package com.solrotra.nmr.analysis.peak.action;

import com.solrotra.nmr.analysis.peak.Activator;
import com.solrotra.nmr.analysis.peak.model.Peak;
import com.solrotra.nmr.analysis.peak.others.Messages;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;

public class DeletePeaksAction extends DPAbstractAction {

	public static final String ID = "com.solrotra.nmr.analysis.peak.popupactions.ClearPeaks";

	public DeletePeaksAction() {
		setId(ID);
		setActionDefinitionId(ID);

		ImageDescriptor desc = ResourcesBuffer.getImageDescriptor(
				Activator.PLUGIN_ID, "/resource/icons/delete16.png");
		setImageDescriptor(desc);
		setText(Messages.DeletePeaksAction_name);
	}

	/**
	 * Unlike ClearPeaksAction, 2D pages are not accepted here; any part other than a
	 * DiagEditorPage disables the action.
	 */
	@Override
	protected boolean calculateEnabled() {
		if (this.getWorkbenchPart() == null) {
			return false;
		}
		if (!(this.getWorkbenchPart() instanceof DiagEditorPage)) {
			return false;
		}
		DiagEditorPage editor = (DiagEditorPage) this.getWorkbenchPart();
		if (ProcessState.PickPeaks == editor.getWorkSpace().getProcessState())
			return true;
		else
			return false;
	}

	@Override
	public void run() {
		DiagEditPart ep = null;
		DiagData dd = null;
		ep = EditPartUtils.getTargetDiagEditPart();
		if (ep != null)
			dd = (DiagData) ep.getModel();
		// No target edit part, or one without a model, ends the action silently without the
		// warning.
		if (dd == null)
			return;

		List<Peak> peaks = dd.getChildren(Peak.class);
		// Selected peaks are gathered into a separate list rather than removed inside the loop, so
		// the children list is not changed while it is being iterated.
		List<Peak> deleted = new ArrayList<Peak>();
		for (Peak peak : peaks) {
			if (peak.isSelected()) {
				deleted.add(peak);
			}
		}
		if (deleted.isEmpty()) {
			String message = Messages.PickPeakUI_message_noSelected;
			NmrDPLog.doubleProWarn(message);
			return;
		}
		dd.removeChildren(deleted);
	}
}
