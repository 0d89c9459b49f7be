/*
 * Turns requests whose type is "MultipletRangeMoveRequest" into commands on the host's Multiplet
 * model, and makes the host itself their target. A drag becomes a move command carrying the
 * request's default and current locations and its relation to the rectangle. Any other request of
 * that type becomes an integration update command for the same multiplet. All other request types
 * get no command here and fall back to the inherited target lookup.
 */
package com.solrotra.nmr.analysis.multiplets.editpolicy;

import com.solrotra.nmr.analysis.multiplets.command.MultipletIntegrationUpdateCommand;
import com.solrotra.nmr.analysis.multiplets.command.MultipletRangeMoveCommand;
import com.solrotra.nmr.analysis.multiplets.model.Multiplet;
import com.solrotra.nmr.analysis.multiplets.request.MultipletRangeMoveRequest;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;

public class MultipletRangeMovePolicy extends AbstractEditPolicy {

	/**
	 * Key under which this policy is installed on an edit part.
	 */
	public static final String ROLE = "MultipletRangeMovePolicy";

	@Override
	public Command getCommand(Request request) {
		
		if (request.getType().equals("MultipletRangeMoveRequest")) {
			return createMultipletRangeMoveCommand(request);
		}
		return null;
		
	}
	
	public Command createMultipletRangeMoveCommand(Request request) {
		
		// The cast relies on every request with this type string being a
		// MultipletRangeMoveRequest; any other class throws ClassCastException.
		MultipletRangeMoveRequest multipletRangeMoveRequest = (MultipletRangeMoveRequest) request;

		//如果是拖动命令
		if (multipletRangeMoveRequest.isDrag()) {
			
			MultipletRangeMoveCommand multipletRangeMoveCommand = new MultipletRangeMoveCommand();
			multipletRangeMoveCommand.setStartLocation(multipletRangeMoveRequest.getDefaultLocation());
			multipletRangeMoveCommand.setEndLocation(multipletRangeMoveRequest.getCurrentLocation());
			// The host's model must be a Multiplet, or this cast fails.
			multipletRangeMoveCommand.setModel((Multiplet) getHost().getModel());
			multipletRangeMoveCommand.setRelationWithRectangle
			(multipletRangeMoveRequest.getRelationWithRectangle());
			return multipletRangeMoveCommand;
			
		} else {
			
			MultipletIntegrationUpdateCommand multipletIntegrationUpdateCommand = new MultipletIntegrationUpdateCommand();
			multipletIntegrationUpdateCommand.setModel((Multiplet) getHost().getModel());
			return multipletIntegrationUpdateCommand;
			
		}

	}

	@Override
	public EditPart getTargetEditPart(Request request) {
		
		if (request.getType().equals("MultipletRangeMoveRequest")) {
			return getHost();
		} else {
			return super.getTargetEditPart(request);
		}
	}

	

}
