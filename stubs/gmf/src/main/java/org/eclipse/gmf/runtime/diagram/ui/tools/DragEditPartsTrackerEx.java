/*
 * Stand-in for the GMF runtime's DragEditPartsTrackerEx, written from our callers: dragging parts
 * into another container asks the target for a "drop" (which DragDropEditPolicy answers) instead
 * of GEF's "add children"; moves inside the same container stay moves.
 */
package org.eclipse.gmf.runtime.diagram.ui.tools;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.tools.DragEditPartsTracker;

public class DragEditPartsTrackerEx extends DragEditPartsTracker {

	public DragEditPartsTrackerEx(EditPart sourceEditPart) {
		super(sourceEditPart);
	}

	protected String getCommandName() {
		String name = super.getCommandName();
		return RequestConstants.REQ_ADD.equals(name) ? "drop" : name; //$NON-NLS-1$
	}
}
