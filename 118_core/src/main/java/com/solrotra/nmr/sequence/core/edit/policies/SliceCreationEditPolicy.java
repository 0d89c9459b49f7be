package com.solrotra.nmr.sequence.core.edit.policies;

import org.eclipse.gef.commands.Command;
import org.eclipse.gmf.runtime.diagram.core.edithelpers.CreateElementRequestAdapter;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateViewAndElementRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.CreateElementRequest;
import org.eclipse.gmf.tooling.runtime.edit.policies.reparent.CreationEditPolicyWithCustomReparent;
import org.eclipse.gmf.tooling.runtime.structure.DiagramStructure;

/**
 * @generated
 */
public class SliceCreationEditPolicy extends CreationEditPolicyWithCustomReparent {

	/**
	 * @generated
	 */
	public SliceCreationEditPolicy(DiagramStructure diagramStructure) {
		super(diagramStructure);
	}

	/**
	 * @generated
	 */
	protected Command getCreateElementAndViewCommand(CreateViewAndElementRequest request) {
		// the container and index an earlier target of the tool gave the request are dropped, so
		// they are this slice's
		CreateElementRequest elementRequest = request.getViewAndElementDescriptor()
				.getCreateElementRequestAdapter().getAdapter(CreateElementRequest.class);
		elementRequest.setContainer(null);
		elementRequest.getParameters().remove("index"); //$NON-NLS-1$
		Command command = super.getCreateElementAndViewCommand(request);
		if (command != null && command.canExecute()) {
			return command;
		} else {
			CreateElementRequestAdapter requestAdapter = request.getViewAndElementDescriptor()
					.getCreateElementRequestAdapter();
			CreateElementRequest createElementRequest = requestAdapter
					.getAdapter(CreateElementRequest.class);
			createElementRequest.setContainer(null);
			return getHost().getParent().getCommand(request);
		}
	}

}
