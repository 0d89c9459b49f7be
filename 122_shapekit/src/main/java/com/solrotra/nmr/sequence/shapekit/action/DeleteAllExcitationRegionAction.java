/*
 * Removes every excitation region from the diagram that DeleteExcitationRegionAction.getRegionData
 * chooses: the Shape Kit view's copy when that view is the active part, else the target diagram.
 * When there is no diagram it does nothing at all, and when there are no regions it warns and does
 * nothing.
 */
package com.solrotra.nmr.sequence.shapekit.action;

import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.ExcitationRegion;
import com.solrotra.nmr.sequence.shapekit.language.Messages;

import java.util.List;

import org.eclipse.jface.action.Action;

/**
 * Context action that removes every excitation region of the diagram the context menu edits.
 */
public class DeleteAllExcitationRegionAction extends Action {

	public DeleteAllExcitationRegionAction() {
		setText(Messages.Action_DeleteAll);
	}

	@Override
	public void run() {
		DiagData dd = DeleteExcitationRegionAction.getRegionData();
		if (dd == null) {
			return;
		}
		List<ExcitationRegion> regions = dd.getChildren(ExcitationRegion.class);
		if (regions.isEmpty()) {
			NmrDPLog.doubleProWarn(Messages.Action_NoRegion);
			return;
		}
		// Regions are removed in one call from the collected list, not one by one while walking
		// the children.
		dd.removeChildren(regions);
	}
}
