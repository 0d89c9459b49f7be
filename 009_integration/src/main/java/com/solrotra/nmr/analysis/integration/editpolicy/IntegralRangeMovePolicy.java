/*
 * Builds a single command that moves the range of the Integration model behind the host edit part.
 * The request's default location becomes the command's start, its current location becomes the
 * end, and its relation-with-rectangle value is passed on unchanged. getTargetEditPart claims
 * requests of this type for the host, so getCommand is reached.
 */
package com.solrotra.nmr.analysis.integration.editpolicy;

import com.solrotra.nmr.analysis.integration.command.IntegralRangeMoveCommand;
import com.solrotra.nmr.analysis.integration.model.Integration;
import com.solrotra.nmr.analysis.integration.request.IntegralRangeMoveRequest;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;

public class IntegralRangeMovePolicy extends AbstractEditPolicy{

	public static final String ROLE = "IntegralRangeMovePolicy";
	
	public Command getCommand(Request request) {
		// Any other request type gets null, so this policy adds nothing to it.
		if(request.getType().equals("IntegralRangeMoveRequest")){
			return createIntegralRangeMoveCommand(request);
		}
		return null;
	}

	public  Command  createIntegralRangeMoveCommand(Request request){
		IntegralRangeMoveRequest integralRangeMoveRequest = (IntegralRangeMoveRequest)request;
		IntegralRangeMoveCommand integralRangeMoveCommand = new IntegralRangeMoveCommand();
		Integration integration = (Integration)getHost().getModel();
		integralRangeMoveCommand.setModel(integration);
		integralRangeMoveCommand.setStartLocation(integralRangeMoveRequest.getDefaultLocation());
		integralRangeMoveCommand.setEndLocation(integralRangeMoveRequest.getCurrentLocation());
		integralRangeMoveCommand.setRelationWithRectangle(integralRangeMoveRequest.getRelationWithRectangle());
		return integralRangeMoveCommand;
	}

	@Override
	public EditPart getTargetEditPart(Request request) {
		if(request.getType().equals("IntegralRangeMoveRequest"))
			return getHost();
		return super.getTargetEditPart(request);
	}
}
