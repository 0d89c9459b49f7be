/*
 * Adds a batch of 1D integrations to a DiagData as one undoable command, and removes the same list
 * on undo.
 */
package com.solrotra.nmr.analysis.integration.command;

import com.solrotra.nmr.analysis.integration.model.Integration;
import com.solrotra.nmr.process.diagram.model.DiagData;

import java.util.List;

import org.eclipse.gef.commands.Command;

public class IntegrationCommand extends Command {
	private DiagData parent;
	private List<Integration> integrations;
	public void setParent(DiagData parent) {
		this.parent = parent;
	}

	public void setIntegrations(List<Integration> children) {
		this.integrations = children;
	}

	@Override
	public void execute() {
		parent.addChildren(this.integrations);
	}

	@Override
	public boolean canExecute() {
		// A missing parent, a null list or an empty list all disable the command, so an empty
		// batch never lands on the command stack.
		if (parent != null && integrations != null && !integrations.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean canUndo() {
		return canExecute();
	}

	@Override
	public void undo() {
		// Removes exactly the list that was added, so the list must not be changed between execute
		// and undo.
		parent.removeChildren(this.integrations);
	}
}
