/*
 * Handles connection-start requests aimed at the host and claims the host as their target. Each
 * one becomes a ReplaceChemicalBondCommand that puts the request's new object in place of the
 * host's model. Other requests get null.
 */
package com.solrotra.nmr.analysis.moleculestructure.editpolicy;

import com.solrotra.nmr.analysis.moleculestructure.command.ReplaceChemicalBondCommand;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;
import org.eclipse.gef.requests.CreateConnectionRequest;

public class BondReplaceEditPolicy extends AbstractEditPolicy {

	public static final String Role = "BondReplaceEditPolicy";

	@Override
	public Command getCommand(Request request) {
		if (request != null && request.getType().equals(RequestConstants.REQ_CONNECTION_START)) {
			return createBondReplaceCommand(request);
		}
		return null;
	}

	private Command createBondReplaceCommand(Request request) {

		// A connection-start request that is not a CreateConnectionRequest gets null rather than a
		// failed cast.
		if (request != null && request instanceof CreateConnectionRequest) {
			CreateConnectionRequest cCRequest = (CreateConnectionRequest) request;
			ReplaceChemicalBondCommand command = new ReplaceChemicalBondCommand();
			command.setNewBond(cCRequest.getNewObject());
			// The host's own model is passed on as the bond being replaced.
			command.setOldBond(getHost().getModel());
			return command;
		}

		return null;
	}

	@Override
	public EditPart getTargetEditPart(Request request) {
		if (request.getType().equals(RequestConstants.REQ_CONNECTION_START)) {
			return getHost();
		}
		return super.getTargetEditPart(request);
	}

}
