/*
 * Stand-in for the GMF runtime's DragDropEditPolicy, called members only, written from our
 * callers: the host is the target of "drop" requests and answers them with getDropCommand.
 */
package org.eclipse.gmf.runtime.diagram.ui.editpolicies;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.GraphicalEditPolicy;
import org.eclipse.gef.requests.ChangeBoundsRequest;

public class DragDropEditPolicy extends GraphicalEditPolicy {

	public boolean understandsRequest(Request request) {
		return "drop".equals(request.getType()); //$NON-NLS-1$
	}

	public EditPart getTargetEditPart(Request request) {
		return understandsRequest(request) ? getHost() : null;
	}

	public Command getCommand(Request request) {
		return understandsRequest(request) ? getDropCommand((ChangeBoundsRequest) request) : null;
	}

	protected Command getDropCommand(ChangeBoundsRequest request) {
		return null;
	}
}
