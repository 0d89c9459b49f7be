/*
 * Turns requests of type "CreateElementChainRequest" into an AddElementChainCommand and names the
 * host edit part as their target. The command gets the host's model as its
 * MoleculeStructureContainer, plus the start point, end point, element name and mass carried by
 * the request. Every other request type gets no command.
 */
package com.solrotra.nmr.analysis.moleculestructure.editpolicy;

import com.solrotra.nmr.analysis.moleculestructure.command.AddElementChainCommand;
import com.solrotra.nmr.analysis.moleculestructure.model.MoleculeStructureContainer;
import com.solrotra.nmr.analysis.moleculestructure.request.CreateElementChainRequest;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;

public class AddElementChainEditPolicy extends AbstractEditPolicy {

	public static final String Role = "AddElementChainEditPolicy";

	@Override
	public Command getCommand(Request request) {
		if (request.getType().equals("CreateElementChainRequest")) {
			return creatAddElementChainCommand(request);
		}
		return null;
	}

	private Command creatAddElementChainCommand(Request request) {

		// The cast is only reached for that type string, so a request of that type but of another
		// class would throw ClassCastException here.
		CreateElementChainRequest ecRequest = (CreateElementChainRequest) request;
		AddElementChainCommand ecCommand = new AddElementChainCommand();

		// The host's model must be a MoleculeStructureContainer, or this cast fails.
		ecCommand.setContainer((MoleculeStructureContainer) getHost().getModel());
		ecCommand.setStartPoint(ecRequest.getStartPoint());
		ecCommand.setEndPoint(ecRequest.getEndPoint());
		ecCommand.setElementName(ecRequest.getElementName());
		ecCommand.setMass(ecRequest.getMass());

		return ecCommand;
	}

	@Override
	public EditPart getTargetEditPart(Request request) {
		if (request.getType().equals("CreateElementChainRequest")) {
			return getHost();
		}
		return super.getTargetEditPart(request);
	}

}
