/*
 * Stand-in for the GMF runtime's ICommand: the members our sequence editor calls, written from our
 * callers. A command is an undoable operation that leaves a CommandResult.
 */
package org.eclipse.gmf.runtime.common.core.command;

import org.eclipse.core.commands.operations.IUndoableOperation;

public interface ICommand extends IUndoableOperation {

	CommandResult getCommandResult();

	/** Returns a command that runs this one and then the given operation. */
	ICommand compose(IUndoableOperation operation);

	/** Returns the simplest command that does the same work (a composite of one gives its child). */
	ICommand reduce();
}
