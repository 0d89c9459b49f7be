/*
 * Handles a drop of one diagram element onto the host by re-creating it instead of moving it: a
 * copy of the dropped element is created through the host's shape-creation command at the drop
 * location, and the original is destroyed through its own edit part, both inside one composite
 * command. When the host cannot create the copy, the request is passed to the host's parent; other
 * failures yield an unexecutable command. Target feedback is suppressed.
 */
package com.solrotra.nmr.sequence.core.edit.policies;

import com.solrotra.nmr.sequence.core.util.SequenceElementTypes;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.diagram.ui.commands.CommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.DragDropEditPolicy;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateViewRequestFactory;
import org.eclipse.gmf.runtime.diagram.ui.requests.EditCommandRequestWrapper;
import org.eclipse.gmf.runtime.emf.commands.core.command.CompositeTransactionalCommand;
import org.eclipse.gmf.runtime.emf.type.core.requests.DestroyElementRequest;
import org.eclipse.gmf.runtime.notation.View;

public class SequenceElementDragDropEditPolicy extends DragDropEditPolicy {

	/**
	 * Shows no target feedback.
	 */
	@Override
	public void showTargetFeedback(Request request) {
		//Please, do nothing here
	}
	
	/**
	 * Overrides drop command in order to correct drop behavior from model into model.
	 * 
	 * 
	 * Basically - when model is dropped into model it should not be moved:
	 * delete on source and re-create on target.
	 */
	protected Command getDropCommand(ChangeBoundsRequest request) {
		List<? extends EditPart> editparts = request.getEditParts();
		// Only a single dragged edit part is handled; none or several give an unexecutable
		// command.
		if (editparts != null && editparts.size() == 1) {
			EObject elementToDrop = ((View)editparts.get(0).getModel()).getElement();
			CreateRequest newRequest = CreateViewRequestFactory.getCreateShapeRequest(
	                SequenceElementTypes.getElementType(elementToDrop.getClass()), PreferencesHint.USE_DEFAULTS);
			newRequest.getExtendedData().put("clone", EcoreUtil.copy(elementToDrop)); //$NON-NLS-1$
			newRequest.setLocation(request.getLocation());
			Command createCmd = getHost().getCommand(newRequest);
			// A null or unexecutable create command means the host cannot take this element, so
			// the drop is delegated upward rather than refused.
			if (createCmd != null && createCmd.canExecute()) {
				TransactionalEditingDomain domain = TransactionUtil.getEditingDomain(elementToDrop);
				// The false argument asks for no confirmation before destroying.
				DestroyElementRequest destroyReq = new DestroyElementRequest(domain, false);
				EditCommandRequestWrapper deleteReq = new EditCommandRequestWrapper(destroyReq);
				Command deleteCmd = editparts.get(0).getCommand(deleteReq);
				if (deleteCmd != null && deleteCmd.canExecute()) {
					CompositeTransactionalCommand cc = new CompositeTransactionalCommand(domain, "DropCommand"); //$NON-NLS-1$
					// Creation is composed before deletion, so the copy exists before the original
					// is destroyed; if the delete cannot run, the whole drop is refused.
					cc.compose(new CommandProxy(createCmd));
					cc.compose(new CommandProxy(deleteCmd));
					return new ICommandProxy(cc);
				} else {
					return UnexecutableCommand.INSTANCE;
				}
			} else {
				if (getHost().getParent() != null) {
					return getHost().getParent().getCommand(request);
				}
				return UnexecutableCommand.INSTANCE;
			}
		}
		else {
			return UnexecutableCommand.INSTANCE;
		}
	}
	
}
