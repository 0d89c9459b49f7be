/*
 * Builds the bond-creation command across the two clicks of a GEF connection gesture. The first
 * click's host element becomes the bond's source, and the command is parked on the request. The
 * second click's host becomes its target. Moving an existing bond end is not offered.
 */
package com.solrotra.nmr.analysis.moleculestructure.editpolicy;

import com.solrotra.nmr.analysis.moleculestructure.command.AddChemicalBondCommand;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalBond;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalElement;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.ReconnectRequest;

/**
 * Bond creation between two elements: the start element becomes the source, the element the bond
 * is completed on becomes the target.
 */
public class ChemicalElementGraphicalNodeEditPolicy extends GraphicalNodeEditPolicy {

	@Override
	protected Command getConnectionCreateCommand(CreateConnectionRequest request) {
		AddChemicalBondCommand command = new AddChemicalBondCommand((ChemicalBond) request.getNewObject());
		command.setSrc((ChemicalElement) getHost().getModel());
		// Storing the command on the request is what lets getConnectionCompleteCommand find and
		// finish this same command.
		request.setStartCommand(command);
		return command;
	}

	@Override
	protected Command getConnectionCompleteCommand(CreateConnectionRequest request) {
		AddChemicalBondCommand command = (AddChemicalBondCommand) request.getStartCommand();
		command.setTarget((ChemicalElement) getHost().getModel());
		return command;
	}

	@Override
	protected Command getReconnectSourceCommand(ReconnectRequest request) {
		// A null command leaves GEF nothing to execute, so dragging a bond end to another element
		// does nothing.
		return null;
	}

	@Override
	protected Command getReconnectTargetCommand(ReconnectRequest request) {
		return null;
	}
}
