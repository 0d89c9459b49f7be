/*
 * Stand-in for the GMF runtime's UnexecutableCommand, called members only, written from our
 * callers: a command that can never run.
 */
package org.eclipse.gmf.runtime.common.core.command;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;

public class UnexecutableCommand extends AbstractCommand {

	public static final UnexecutableCommand INSTANCE = new UnexecutableCommand();

	private UnexecutableCommand() {
		super("Unexecutable"); //$NON-NLS-1$
	}

	public boolean canExecute() {
		return false;
	}

	protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
		throw new UnsupportedOperationException();
	}
}
