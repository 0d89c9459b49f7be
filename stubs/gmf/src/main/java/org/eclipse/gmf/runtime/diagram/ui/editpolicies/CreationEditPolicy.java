/*
 * Stand-in for the GMF runtime's CreationEditPolicy, written from our callers: the host is the
 * target of CreateViewAndElementRequests; the request's extended data become parameters of its
 * CreateElementRequest, whose container defaults to the host's element, and the command is the
 * one the host's semantic edit policy gives. The view of the new element is not made here but by
 * the host's CanonicalEditPolicy once the element is in the model.
 */
package org.eclipse.gmf.runtime.diagram.ui.editpolicies;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateViewAndElementRequest;
import org.eclipse.gmf.runtime.diagram.ui.requests.EditCommandRequestWrapper;
import org.eclipse.gmf.runtime.emf.type.core.requests.CreateElementRequest;
import org.eclipse.gmf.runtime.notation.View;

public class CreationEditPolicy extends AbstractEditPolicy {

	public boolean understandsRequest(Request request) {
		return request instanceof CreateViewAndElementRequest;
	}

	public EditPart getTargetEditPart(Request request) {
		return understandsRequest(request) ? getHost() : null;
	}

	public Command getCommand(Request request) {
		return understandsRequest(request) ? getCreateElementAndViewCommand((CreateViewAndElementRequest) request) : null;
	}

	protected Command getCreateElementAndViewCommand(CreateViewAndElementRequest request) {
		CreateElementRequest createElementRequest = request.getViewAndElementDescriptor()
				.getCreateElementRequestAdapter().getAdapter(CreateElementRequest.class);
		if (createElementRequest.getContainer() == null) {
			createElementRequest.setContainer(((View) getHost().getModel()).getElement());
		}
		createElementRequest.addParameters(request.getExtendedData());
		return getHost().getCommand(new EditCommandRequestWrapper(createElementRequest));
	}
}
