/*
 * Gives recording commands on a transactional editing domain that cannot be reverted: canUndo
 * always answers false, so undo is never offered for them.
 */
package com.solrotra.nmr.sequence.core.edit.commands;

import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

public abstract class EMFUnableUndoCommand extends RecordingCommand {

	public EMFUnableUndoCommand(TransactionalEditingDomain domain) {
		super(domain);
	}

	public EMFUnableUndoCommand(TransactionalEditingDomain domain, String label) {
		super(domain, label);
	}

	public EMFUnableUndoCommand(TransactionalEditingDomain domain, String label, String description) {
		super(domain, label, description);
	}

	public boolean canUndo() {
		return false;
	}

}
