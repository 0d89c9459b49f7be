/*
 * Stand-in for the GMF runtime's CompositeTransactionalCommand, called members only, written from
 * our callers: children run in order inside one write transaction (EMF workspace
 * CompositeEMFOperation).
 */
package org.eclipse.gmf.runtime.emf.commands.core.command;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.workspace.CompositeEMFOperation;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.gmf.runtime.common.core.command.ICompositeCommand;

public class CompositeTransactionalCommand extends CompositeEMFOperation implements ICompositeCommand {

	public CompositeTransactionalCommand(TransactionalEditingDomain domain, String label) {
		super(domain, label == null ? "" : label); //$NON-NLS-1$
	}

	public boolean isEmpty() {
		return size() == 0;
	}

	public ICommand compose(IUndoableOperation operation) {
		if (operation != null) {
			add(operation);
		}
		return this;
	}

	public ICommand reduce() {
		if (size() == 1) {
			Object child = iterator().next();
			if (child instanceof ICommand) {
				return ((ICommand) child).reduce();
			}
		}
		return this;
	}

	/** The return values of the children that left one: a single value alone, several as a list. */
	public CommandResult getCommandResult() {
		List<Object> values = new ArrayList<>();
		for (Iterator<?> it = iterator(); it.hasNext();) {
			Object child = it.next();
			CommandResult result = child instanceof ICommand ? ((ICommand) child).getCommandResult() : null;
			if (result != null && result.getReturnValue() != null) {
				values.add(result.getReturnValue());
			}
		}
		return CommandResult.newOKCommandResult(values.size() == 1 ? values.get(0) : values);
	}
}
