/*
 * Delete action under the workbench Delete id. It asks every selected edit part for a command for
 * the request the base class passes in, and bundles the answers into one
 * CompositeTransactionalCommand. The delete is all or nothing: if any part answers null, the
 * composite ends up smaller than the selection and the whole delete becomes unexecutable. The base
 * class supplies the editing domain and request; update refreshes enablement.
 */
package com.solrotra.nmr.sequence.diagram.actions;

import com.solrotra.nmr.sequence.diagram.language.Messages;
import com.solrotra.nmr.sequence.diagram.util.SequenceDiagramEditorUtil;

import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.gef.ui.actions.UpdateAction;
import org.eclipse.gmf.runtime.diagram.ui.actions.AbstractDeleteFromAction;
import org.eclipse.gmf.runtime.diagram.ui.commands.CommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.emf.commands.core.command.CompositeTransactionalCommand;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;

/**
 * <font color="#008000">Description:</font>Action删除选中的片段以及片段模块
 * 
 */
public class DeleteElementAction extends AbstractDeleteFromAction implements UpdateAction {
	public DeleteElementAction(IWorkbenchPart part) {
		super(part);
	}

	@Override
	public void init() {
		super.init();
		setId(ActionFactory.DELETE.getId());
		setText(Messages.DeleteElementAction_delete);
		setToolTipText(Messages.DeleteElementAction_tip_delete);
		setHoverImageDescriptor(SequenceDiagramEditorUtil.DELETE);
		setImageDescriptor(SequenceDiagramEditorUtil.DELETE);
	}

	@Override
	protected String getCommandLabel() {
		// Becomes the label of the composite command built in getCommand.
		return "Delete"; //$NON-NLS-1$
	};

	@Override
	protected Command getCommand(Request request) {
		List<?> operationSet = getOperationSet();
		// An empty selection disables the delete outright.
		if (operationSet.isEmpty())
			return UnexecutableCommand.INSTANCE;

		Iterator<?> editParts = operationSet.iterator();
		CompositeTransactionalCommand command = new CompositeTransactionalCommand(getEditingDomain(), getCommandLabel());
		while (editParts.hasNext()) {
			EditPart editPart = (EditPart) editParts.next();
			// Each edit part answers through its edit policies and may return null when none of
			// them handles the request.
			Command curCommand = editPart.getCommand(request);
			
			if (curCommand != null)
				command.compose(new CommandProxy(curCommand));
		}

		// Example: three selected parts where one answers null give a composite of size 2, not 3,
		// so nothing is deleted.
		if (command.isEmpty() || command.size() != operationSet.size())
			return UnexecutableCommand.INSTANCE;
		return new ICommandProxy(command);
	}

	@Override
	public void update() {
		refresh();
	}
}
