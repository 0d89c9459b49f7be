/*
 * Swaps one 2D integration for another under the same parent, as an undoable GEF command. Both
 * integrations must be set before it runs, and execute must come before undo.
 */
package com.solrotra.nmr.analysis.integration.command;

import com.solrotra.nmr.analysis.integration.model.Integration2D;
import com.solrotra.nmr.process.common.editor.models.DPElement;

import org.eclipse.gef.commands.Command;

public class EditIntegration2DCommand extends Command {
	private Integration2D oldIntegration;
	private Integration2D newIntegration;

	public void setOldIntegration(Integration2D integration) {
		this.oldIntegration = integration;
	}

	public void setNewIntegration(Integration2D integration) {
		this.newIntegration = integration;
	}

	/**
	 * Looks up the parent through the old integration, so the old one must already be attached.
	 * The new one is added to that same parent.
	 */
	public void execute() {
		DPElement parent = oldIntegration.getParent();
		parent.removeChild(oldIntegration);
		parent.addChild(newIntegration);
	}

	public boolean canExecute() {
		if (oldIntegration != null && newIntegration != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean canUndo() {
		return canExecute();
	}

	/**
	 * Looks up the parent through the new integration, so it relies on execute having attached it
	 * there.
	 */
	@Override
	public void undo() {
		DPElement parent = newIntegration.getParent();
		parent.removeChild(newIntegration);
		parent.addChild(oldIntegration);
	}
}
