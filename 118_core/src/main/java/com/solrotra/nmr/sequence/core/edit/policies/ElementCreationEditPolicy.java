/*
 * Answers only "create child" requests and sends them to the host's parent edit part, so creating
 * a child on an element is resolved by the container holding it.
 */
package com.solrotra.nmr.sequence.core.edit.policies;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;

public class ElementCreationEditPolicy extends AbstractEditPolicy {
	
	@Override
	public boolean understandsRequest(Request req) {
		if ("create child".equals(req.getType())) {
			return true;
		}
		return false;
	}
	
	@Override
	public EditPart getTargetEditPart(Request request) {
		if ("create child".equals(request.getType())) {
			return getHost().getParent();
		}
		return super.getTargetEditPart(request);
	}
}
