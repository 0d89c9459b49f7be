/*
 * Gives a selected element a single move handle with an arrow cursor and no resize handles;
 * dragging that handle is driven by a SelectEditPartTracker for the host, created anew on each
 * call.
 */
package com.solrotra.nmr.sequence.core.edit.policies;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Cursors;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.editpolicies.SelectionHandlesEditPolicy;
import org.eclipse.gef.handles.ResizableHandleKit;
import org.eclipse.gef.tools.SelectEditPartTracker;

public class CustomNonResizableEditPolicy extends SelectionHandlesEditPolicy {

	protected List createSelectionHandles() {
		List list = new ArrayList();
		createMoveHandle(list);
		return list;
	}

	protected void createMoveHandle(List handles) {
		EditPart editPart = getHost();
		// With no host there is nothing to attach a handle to, so the list stays empty.
		if (editPart == null) {
			return;
		}
		ResizableHandleKit.addMoveHandle(((GraphicalEditPart) getHost()),
				handles, getSelectTracker(), Cursors.ARROW);
	}

	protected SelectEditPartTracker getSelectTracker() {
		return new SelectEditPartTracker(getHost());
	}

}
