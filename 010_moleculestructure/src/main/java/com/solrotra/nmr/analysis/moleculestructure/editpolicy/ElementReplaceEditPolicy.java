/*
 * Handles creation requests dropped on an element. When the new object is a ChemicalElement, the
 * host is the target and builds a ReplaceChemicalElementCommand. That command takes the new
 * object, the host's model as the old element, and the host parent's model as the parent. When the
 * new object is a Template, the request is redirected to the host's parent edit part, so that
 * part's policies handle it instead.
 */
package com.solrotra.nmr.analysis.moleculestructure.editpolicy;

import com.solrotra.nmr.analysis.moleculestructure.command.ReplaceChemicalElementCommand;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalElement;
import com.solrotra.nmr.analysis.moleculestructure.model.Template;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;
import org.eclipse.gef.requests.CreateRequest;

public class ElementReplaceEditPolicy extends AbstractEditPolicy {

	public static final String Role = "ElementReplaceEditPolicy";

	@Override
	public Command getCommand(Request request) {
		if (request != null && request.getType().equals(RequestConstants.REQ_CREATE)) {
			return createElementReplaceCommand(request);
		}
		return null;
	}

	private Command createElementReplaceCommand(Request request) {

		if (request != null && request instanceof CreateRequest) {
			CreateRequest cRequest = (CreateRequest) request;
			ReplaceChemicalElementCommand command = new ReplaceChemicalElementCommand();
			command.setNewElement(cRequest.getNewObject());
			command.setOldElement(getHost().getModel());
			command.setParent(getHost().getParent().getModel());
			return command;
		}

		return null;
	}

	@Override
	public EditPart getTargetEditPart(Request request) {
		if (request.getType().equals(RequestConstants.REQ_CREATE)) {
			// The cast has no instanceof check, so every REQ_CREATE request reaching this point
			// must be a CreateRequest.
			CreateRequest cRequest = (CreateRequest) request;
			if (cRequest.getNewObject() instanceof ChemicalElement) {
				return getHost();
			} else if (cRequest.getNewObject() instanceof Template) {
				return getHost().getParent();
			}
		}
		return super.getTargetEditPart(request);
	}

}
