/*
 * Popup action that toggles the selected flag of one peak in a 1D spectrum while the workspace is
 * in the PickPeaks state. calculateEnabled also relabels the action from the peak's current flag,
 * so the menu shows which way the toggle will go. run flips that flag on the first selected edit
 * part.
 */
package com.solrotra.nmr.analysis.peak.action;

import com.solrotra.nmr.analysis.peak.editparts.PeakEditPart;
import com.solrotra.nmr.analysis.peak.model.Peak;
import com.solrotra.nmr.analysis.peak.others.Messages;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;

import java.util.List;

public class SelectPeaksAction extends DPAbstractAction {

	public static final String ID = "com.solrotra.nmr.analysis.peak.popupactions.SelectPeaks";

	public SelectPeaksAction() {
		setId(ID);
		setActionDefinitionId(ID);
		setText(Messages.SelectPeaksAction_name);
	}

	@Override
	protected boolean calculateEnabled() {
		if (this.getWorkbenchPart() == null) {
			return false;
		}
		if (!(this.getWorkbenchPart() instanceof DiagEditorPage)) {
			return false;
		}
		DiagEditorPage editor = (DiagEditorPage) this.getWorkbenchPart();
		if (ProcessState.PickPeaks != editor.getWorkSpace().getProcessState())
			return false;

		// Only the first selected object is examined; it must be a PeakEditPart, and any later
		// entries are ignored.
		List selectedObjects = getSelectedObjects();
		if (selectedObjects.isEmpty()
				|| !(selectedObjects.get(0) instanceof PeakEditPart)) {
			return false;
		}

		PeakEditPart editPart = (PeakEditPart) selectedObjects.get(0);
		Peak peak = (Peak) editPart.getModel();
		// An already selected peak gets label name1, and any other peak, including a null model,
		// gets the default label.
		if (peak != null && peak.isSelected())
			setText(Messages.SelectPeaksAction_name1);
		else
			setText(Messages.SelectPeaksAction_name);

		return true;
	}

	@Override
	public void run() {
		// run relies on calculateEnabled having confirmed that the first selected object is a
		// PeakEditPart with a Peak model.
		PeakEditPart ep = (PeakEditPart) getSelectedObjects().get(0);
		Peak peak = (Peak) ep.getModel();
		peak.setSelected(!peak.isSelected());
	}
}
