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
		// the container an earlier target of the tool gave the request is dropped, so it is this slice
		((CreateElementRequest) request.getViewAndElementDescriptor().getCreateElementRequestAdapter()
				.getAdapter(CreateElementRequest.class)).setContainer(null);
		Command command = super.getCreateElementAndViewCommand(request);
		if (command != null && command.canExecute()) {
			return command;
		} else {
			CreateElementRequestAdapter requestAdapter = request.getViewAndElementDescriptor()
					.getCreateElementRequestAdapter();
			CreateElementRequest createElementRequest = (CreateElementRequest) requestAdapter
					.getAdapter(CreateElementRequest.class);
			createElementRequest.setContainer(null);
			return getHost().getParent().getCommand(request);
		}
	}

}
