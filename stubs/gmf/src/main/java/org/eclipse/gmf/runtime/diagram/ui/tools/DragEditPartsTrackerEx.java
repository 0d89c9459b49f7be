/*
 * Stand-in for the GMF runtime's DragEditPartsTrackerEx, written from our callers: dragging parts
 * into another container looks for a target that takes a "drop" (which DragDropEditPolicy
 * answers) and offers them to it as GEF's "add children", then as that "drop"; moves inside the
 * same container stay moves.
 */
package org.eclipse.gmf.runtime.diagram.ui.tools;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.tools.DragEditPartsTracker;

public class DragEditPartsTrackerEx extends DragEditPartsTracker {

	public DragEditPartsTrackerEx(EditPart sourceEditPart) {
		super(sourceEditPart);
	}

	protected String getCommandName() {
		String name = super.getCommandName();
		return RequestConstants.REQ_ADD.equals(name) ? "drop" : name; //$NON-NLS-1$
	}

	/**
	 * A drag into another container is offered to the target as GEF's "add children" first (a
	 * layout that takes the parts in answers it); when that gives nothing executable, the target
	 * is asked for a "drop" of the same parts.
	 */
	protected Command getCommand() {
		Command command = super.getCommand();
		if (isMove() || isCloneActive() || getTargetEditPart() == null || command.canExecute()) {
			return command;
		}
		Request request = getTargetRequest();
		request.setType("drop"); //$NON-NLS-1$
		Command drop = getTargetEditPart().getCommand(request);
		request.setType(RequestConstants.REQ_ADD);
		return drop != null ? drop : command;
	}
}
