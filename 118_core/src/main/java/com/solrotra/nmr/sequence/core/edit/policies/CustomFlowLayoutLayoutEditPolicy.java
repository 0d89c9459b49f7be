package com.solrotra.nmr.sequence.core.edit.policies;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.FlowLayoutEditPolicy;
import org.eclipse.gef.editpolicies.NonResizableEditPolicy;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.gmf.runtime.notation.View;

/**
 * Flow layout of a container whose children are the list held in one feature of its element (the
 * channels of the channel pane, the slices of the slice pane or of a control slice). Moving a
 * child moves its element within that list; creating and adding children are left to the creation
 * and drag-and-drop policies.
 */
public class CustomFlowLayoutLayoutEditPolicy extends FlowLayoutEditPolicy {

	private final EStructuralFeature feature;

	public CustomFlowLayoutLayoutEditPolicy(EStructuralFeature feature) {
		this.feature = feature;
	}

	protected EditPolicy createChildEditPolicy(EditPart child) {
		EditPolicy result = child.getEditPolicy(EditPolicy.PRIMARY_DRAG_ROLE);
		return result != null ? result : new NonResizableEditPolicy();
	}

	protected Command createAddCommand(EditPart child, EditPart after) {
		return null;
	}

	protected Command getCreateCommand(CreateRequest request) {
		return null;
	}

	/**
	 * Moves the child's element in front of the element of "after", or to the end when there is
	 * none.
	 */
	protected Command createMoveChildCommand(EditPart child, EditPart after) {
		final EObject owner = ((View) getHost().getModel()).getElement();
		final EObject element = ((View) child.getModel()).getElement();
		final EObject afterElement = after == null ? null : ((View) after.getModel()).getElement();
		return new ICommandProxy(new AbstractTransactionalCommand(TransactionUtil.getEditingDomain(owner), "Move", null) { //$NON-NLS-1$
			@SuppressWarnings("unchecked")
			protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
				EList<EObject> list = (EList<EObject>) owner.eGet(feature);
				int from = list.indexOf(element);
				int to = afterElement == null ? list.size() - 1 : list.indexOf(afterElement);
				if (afterElement != null && to > from) {
					to--;
				}
				list.move(to, from);
				return CommandResult.newOKCommandResult(element);
			}
		});
	}

}
