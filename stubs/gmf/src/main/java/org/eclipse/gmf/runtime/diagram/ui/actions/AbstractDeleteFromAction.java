/*
 * Stand-in for the GMF runtime's AbstractDeleteFromAction, called members only, written from our
 * callers: deletes the selected elements from the model; its target request is a destroy request
 * (asking for no confirmation) for the parts' semantic edit policies.
 */
package org.eclipse.gmf.runtime.diagram.ui.actions;

import java.util.Collections;
import java.util.List;

import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.requests.EditCommandRequestWrapper;
import org.eclipse.gmf.runtime.emf.type.core.requests.DestroyElementRequest;
import org.eclipse.ui.IWorkbenchPart;

public abstract class AbstractDeleteFromAction extends DiagramAction {

	public AbstractDeleteFromAction(IWorkbenchPart part) {
		super(part);
	}

	protected abstract String getCommandLabel();

	protected abstract Command getCommand(Request request);

	protected Command getCommand() {
		return getCommand(getTargetRequest());
	}

	protected Request createTargetRequest() {
		return new EditCommandRequestWrapper(new DestroyElementRequest(getEditingDomain(), false));
	}

	protected boolean isSelectionListener() {
		return true;
	}

	/** The selected parts themselves are deleted. */
	protected List createOperationSet() {
		List<?> selection = getSelectedObjects();
		return selection.isEmpty() || !(selection.get(0) instanceof IGraphicalEditPart) ? Collections.EMPTY_LIST : selection;
	}
}
