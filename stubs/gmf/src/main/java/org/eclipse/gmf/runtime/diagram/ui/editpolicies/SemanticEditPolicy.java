/*
 * Stand-in for the GMF runtime's SemanticEditPolicy, called members only, written from our
 * callers: answers EditCommandRequestWrapper requests with the command for the wrapped semantic
 * request, completed with the host's editing domain and element.
 */
package org.eclipse.gmf.runtime.diagram.ui.editpolicies;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;
import org.eclipse.gmf.runtime.diagram.ui.requests.EditCommandRequestWrapper;
import org.eclipse.gmf.runtime.emf.type.core.requests.CreateElementRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.DestroyElementRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.DestroyRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.IEditCommandRequest;
import org.eclipse.gmf.runtime.notation.View;

public class SemanticEditPolicy extends AbstractEditPolicy {

	public boolean understandsRequest(Request request) {
		return request instanceof EditCommandRequestWrapper;
	}

	public Command getCommand(Request request) {
		return request instanceof EditCommandRequestWrapper
				? getSemanticCommand(((EditCommandRequestWrapper) request).getEditCommandRequest())
				: null;
	}

	protected Command getSemanticCommand(IEditCommandRequest request) {
		return null;
	}

	/**
	 * Fills in what the request leaves open: the editing domain, the element to destroy and the
	 * container of a new element all default to the host's. A destroy request naming no element
	 * may be sent to several hosts: each gets its own copy naming its element.
	 */
	protected IEditCommandRequest completeRequest(IEditCommandRequest request) {
		EObject element = ((View) getHost().getModel()).getElement();
		if (request.getEditingDomain() == null) {
			request.setEditingDomain(TransactionUtil.getEditingDomain(element));
		}
		if (request instanceof DestroyElementRequest && ((DestroyElementRequest) request).getElementToDestroy() == null) {
			DestroyElementRequest destroy = new DestroyElementRequest(request.getEditingDomain(), element,
					((DestroyElementRequest) request).isConfirmationRequired());
			destroy.addParameters(request.getParameters());
			return destroy;
		}
		if (request instanceof CreateElementRequest && ((CreateElementRequest) request).getContainer() == null) {
			((CreateElementRequest) request).setContainer(element);
		}
		return request;
	}

	/** GMF asks the user before a destroy that requires confirmation; this stand-in shows no dialog. */
	protected boolean shouldProceed(DestroyRequest request) {
		return true;
	}
}
