/*
 * Stand-in for the GMF runtime's ICompositeCommand, called members only, written from our callers.
 */
package org.eclipse.gmf.runtime.common.core.command;

import org.eclipse.core.commands.operations.IUndoableOperation;

public interface ICompositeCommand extends ICommand {

	void add(IUndoableOperation operation);

	boolean isEmpty();
}
