package com.solrotra.nmr.sequence.shapekit.action;

import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.ExcitationRegion;
import com.solrotra.nmr.sequence.shapekit.helper.DataCenter;
import com.solrotra.nmr.sequence.shapekit.language.Messages;
import com.solrotra.nmr.sequence.shapekit.view.ShapeKitView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;

/**
 * Context action that removes the selected excitation regions: those of the Shape Kit view's
 * spectrum copy when the menu was opened in that view, else those of the editor's target diagram.
 */
public class DeleteExcitationRegionAction extends Action {

	public DeleteExcitationRegionAction() {
		setText(Messages.Action_DeleteSelected);
	}

	@Override
	public void run() {
		DiagData dd = getRegionData();
		if (dd == null) {
			return;
		}
		List<ExcitationRegion> selected = new ArrayList<ExcitationRegion>();
		for (ExcitationRegion exc : dd.getChildren(ExcitationRegion.class)) {
			if (exc.isSelected()) {
				selected.add(exc);
			}
		}
		if (selected.isEmpty()) {
			NmrDPLog.doubleProWarn(Messages.Action_NoRegionSelected);
			return;
		}
		dd.removeChildren(selected);
	}

	/**
	 * The diagram whose regions the context actions edit.
	 */
	static DiagData getRegionData() {
		ShapeKitView view = DataCenter.getInstance().getShapeKitView();
		if (view != null && view == PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart()) {
			return view.getDiagData();
		}
		return DataCenter.getInstance().getTargetDiagData();
	}
}
