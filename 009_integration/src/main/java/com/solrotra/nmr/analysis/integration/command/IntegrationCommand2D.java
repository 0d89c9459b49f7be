/*
 * Adds a batch of 2D integrations to a DiagData2D as one undoable command, and removes the same
 * list on undo.
 */
package com.solrotra.nmr.analysis.integration.command;

import com.solrotra.nmr.analysis.integration.model.Integration2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;

import java.util.List;

import org.eclipse.gef.commands.Command;

public class IntegrationCommand2D extends Command {
	private DiagData2D parent;
	private List<Integration2D> integrations;
	
	public void setParent(DiagData2D parent) {
		this.parent = parent;
	}

	public void setIntegrations(List<Integration2D> children) {
		this.integrations = children;
	}

	@Override
	public void execute() {
		parent.addChildren(this.integrations);
	}

	@Override
	public boolean canExecute() {
		// Returns false for a null parent, a null list or an empty list; undo uses the same test.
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
		// Removes the same list instance that execute added, so it relies on that list being left
		// unchanged.
		parent.removeChildren(this.integrations);
	}
}
