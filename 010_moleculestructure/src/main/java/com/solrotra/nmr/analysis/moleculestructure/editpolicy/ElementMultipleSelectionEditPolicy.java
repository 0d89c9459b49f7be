/*
 * Turns drag requests of type "ElementMultipleSelectionRequest" into a command built from the
 * request's start and end points. Action kind 1 builds a selection command whose container is the
 * host's own model. Action kind 2 builds a move command whose container is the parent of the
 * host's ChemicalElement model. That lets the same policy serve both on the container and on an
 * element. The host is named as the target edit part for this request type.
 */
package com.solrotra.nmr.analysis.moleculestructure.editpolicy;

import com.solrotra.nmr.analysis.moleculestructure.command.ElementMultipleMoveCommand;
import com.solrotra.nmr.analysis.moleculestructure.command.ElementMultipleSelectionCommand;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalElement;
import com.solrotra.nmr.analysis.moleculestructure.model.MoleculeStructureContainer;
import com.solrotra.nmr.analysis.moleculestructure.request.ElementMultipleSelectionRequest;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;

public class ElementMultipleSelectionEditPolicy extends AbstractEditPolicy {

	public static final String Role = "ElementMultipleSelectionEditPolicy";

	@Override
	public Command getCommand(Request request) {
		if (request != null && request.getType().equals("ElementMultipleSelectionRequest")) {
			return createElementMultipleSelectionCommand(request);
		}
		return null;
	}

	private Command createElementMultipleSelectionCommand(Request request) {

		if (request != null && request instanceof ElementMultipleSelectionRequest) {
			ElementMultipleSelectionRequest msRequest = (ElementMultipleSelectionRequest) request;
			// Requests whose isDrag is false get no command.
			if (!msRequest.isDrag()) {
				return null;
			}
			// An action kind other than 1 or 2 leaves command null, and that null is returned.
			Command command = null;
			// action kind 1: select elements, 2: move elements
			if (msRequest.getActionKind() == 1) {
				command = new ElementMultipleSelectionCommand();
				((ElementMultipleSelectionCommand) command).setStartPoint(msRequest.getStartPoint());
				((ElementMultipleSelectionCommand) command).setEndPoint(msRequest.getEndPoint());
				((ElementMultipleSelectionCommand) command)
						.setContainer((MoleculeStructureContainer) getHost().getModel());
			} else if (msRequest.getActionKind() == 2) {
				command = new ElementMultipleMoveCommand();
				((ElementMultipleMoveCommand) command).setStartPoint(msRequest.getStartPoint());
				((ElementMultipleMoveCommand) command).setEndPoint(msRequest.getEndPoint());
				// Kind 2 requires the host's model to be a ChemicalElement; otherwise this cast
				// throws.
				ChemicalElement model = (ChemicalElement) getHost().getModel();
				((ElementMultipleMoveCommand) command).setContainer((MoleculeStructureContainer) model.getParent());

			}

			return command;
		} else {
			// Reached when the type string matches but the object is not an
			// ElementMultipleSelectionRequest; the error is logged and null is returned.
			NmrDPLog.proLogger().error("Request kind is wrong in createElementMultipleSelectionCommand function!");
		}

		return null;
	}

	@Override
	public EditPart getTargetEditPart(Request request) {
		if (request.getType().equals("ElementMultipleSelectionRequest")) {
			return getHost();
		}
		return super.getTargetEditPart(request);
	}

}
