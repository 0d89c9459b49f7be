package com.solrotra.nmr.sequence.core.edit.policies;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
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
 * child moves its element within that list, and adding a child from another container moves its
 * element into that list; creating children is left to the creation policies.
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

	/**
	 * An element that the list cannot hold (a pulse dragged onto a loop) gets no command.
	 */
	protected Command createAddCommand(EditPart child, EditPart after) {
		if (!feature.getEType().isInstance(((View) child.getModel()).getElement())) {
			return null;
		}
		return createMoveChildCommand(child, after);
	}

	/**
	 * The hosts lay their children out with a draw2d ToolbarLayout, not the FlowLayout of GEF's
	 * implementation.
	 */
	protected boolean isHorizontal() {
		return ((ToolbarLayout) ((GraphicalEditPart) getHost()).getContentPane().getLayoutManager()).isHorizontal();
	}

	protected Command getCreateCommand(CreateRequest request) {
		return null;
	}

	/**
	 * A new child goes where its create command puts it, so a creation shows no insertion line.
	 */
	protected void showLayoutTargetFeedback(Request request) {
		if (!(request instanceof CreateRequest)) {
			super.showLayoutTargetFeedback(request);
		}
	}

	/**
	 * Moves the child's element in front of the element of "after", or to the end when there is
	 * none. An element of another container is added there, which takes it out of its old list.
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
				int to = afterElement == null ? list.size() : list.indexOf(afterElement);
				if (from == -1) {
					list.add(to, element);
				} else {
					list.move(to > from ? to - 1 : to, from);
				}
				return CommandResult.newOKCommandResult(element);
			}
		});
	}

}
