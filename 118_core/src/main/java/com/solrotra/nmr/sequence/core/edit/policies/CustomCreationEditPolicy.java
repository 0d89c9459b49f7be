package com.solrotra.nmr.sequence.core.edit.policies;

import org.eclipse.gef.commands.Command;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.CreationEditPolicy;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateViewAndElementRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.CreateElementRequest;

/**
 * Creation policy of the slice pane and of the control slices. Whatever element is asked for, the
 * container makes a slice-level child for it, so the requested type goes along as the
 * "real_element_type" parameter that their semantic policies choose the create command by.
 */
public class CustomCreationEditPolicy extends CreationEditPolicy {

	protected Command getCreateElementAndViewCommand(CreateViewAndElementRequest request) {
		CreateElementRequest createElementRequest = request.getViewAndElementDescriptor()
				.getCreateElementRequestAdapter().getAdapter(CreateElementRequest.class);
		createElementRequest.setParameter("real_element_type", createElementRequest.getElementType()); //$NON-NLS-1$
		// The tool keeps one request while the mouse moves: the container and index an earlier
		// target gave it are dropped, so the command is for this host.
		createElementRequest.setContainer(null);
		createElementRequest.getParameters().remove("index"); //$NON-NLS-1$
		return super.getCreateElementAndViewCommand(request);
	}

}
