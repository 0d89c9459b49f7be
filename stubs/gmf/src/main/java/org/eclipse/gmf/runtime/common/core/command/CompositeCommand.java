/*
 * Stand-in for the GMF runtime's CompositeCommand, called members only, written from our callers:
 * runs its children in order and undoes them in reverse order.
 */
package org.eclipse.gmf.runtime.common.core.command;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;

public class CompositeCommand extends AbstractCommand implements ICompositeCommand {

	private final List<IUndoableOperation> children = new ArrayList<>();

	public CompositeCommand(String label) {
		super(label);
	}

	public void add(IUndoableOperation operation) {
		children.add(operation);
	}

	public boolean isEmpty() {
		return children.isEmpty();
	}

	public ICommand compose(IUndoableOperation operation) {
		if (operation != null) {
			add(operation);
		}
		return this;
	}

	public ICommand reduce() {
		return children.size() == 1 && children.get(0) instanceof ICommand ? ((ICommand) children.get(0)).reduce() : this;
	}

	public boolean canExecute() {
		for (IUndoableOperation child : children) {
			if (!child.canExecute()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Each child's returned status is dropped and the result is always OK, carrying one return
	 * value or a list of them; GMF's CompositeCommand aggregates its children's statuses instead.
	 */
	protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		List<Object> values = new ArrayList<>();
		for (IUndoableOperation child : children) {
			child.execute(monitor, info);
			if (child instanceof ICommand && ((ICommand) child).getCommandResult() != null
					&& ((ICommand) child).getCommandResult().getReturnValue() != null) {
				values.add(((ICommand) child).getCommandResult().getReturnValue());
			}
		}
		return CommandResult.newOKCommandResult(values.size() == 1 ? values.get(0) : values);
	}

	protected CommandResult doUndoWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		for (int i = children.size() - 1; i >= 0; i--) {
			children.get(i).undo(monitor, info);
		}
		return CommandResult.newOKCommandResult();
	}

	protected CommandResult doRedoWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		for (IUndoableOperation child : children) {
			child.redo(monitor, info);
		}
		return CommandResult.newOKCommandResult();
	}
}
