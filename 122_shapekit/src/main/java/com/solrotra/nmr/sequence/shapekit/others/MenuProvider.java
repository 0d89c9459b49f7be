/*
 * Builds the GEF viewer's context menu each time it is about to show. It creates a
 * DeleteExcitationRegionAction, a DeleteAllExcitationRegionAction and a ZoomAction in that fixed
 * order, and adds only those reporting themselves enabled.
 */
package com.solrotra.nmr.sequence.shapekit.others;

import com.solrotra.nmr.sequence.shapekit.action.DeleteAllExcitationRegionAction;
import com.solrotra.nmr.sequence.shapekit.action.DeleteExcitationRegionAction;
import com.solrotra.nmr.sequence.shapekit.action.ZoomAction;

import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;

public class MenuProvider extends ContextMenuProvider {

	public MenuProvider(EditPartViewer viewer) {
		super(viewer);
	}

	@Override
	public void buildContextMenu(IMenuManager menu) {

		// Actions are created anew on every build, so isEnabled reflects the state at the moment
		// the menu opens. A disabled action is left out rather than shown greyed.
		IAction action = new DeleteExcitationRegionAction();

		if (action != null && action.isEnabled()) {
			menu.add(action);
		}
		action = new DeleteAllExcitationRegionAction();
		if (action != null && action.isEnabled()) {
			menu.add(action);
		}
		action = new ZoomAction();
		if (action != null && action.isEnabled()) {
			menu.add(action);
		}
	}

}
