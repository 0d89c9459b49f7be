/*
 * Removes a model from its parent on execute and adds it back on undo. Both setters cast without a
 * check, so a non-DPElement argument throws ClassCastException; both must be set before execute.
 */
package com.solrotra.nmr.process.prints.command;

import com.solrotra.nmr.process.common.editor.models.DPElement;

import org.eclipse.gef.commands.Command;

public class PrintDeleteCommand extends Command {

	private DPElement model;
	private DPElement parentModel;

	@Override
	public void execute() {
		parentModel.removeChild(model);
	}

	public void setModel(Object model) {
		this.model = (DPElement) model;

	}

	public void setParentModel(Object model) {
		this.parentModel = (DPElement) model;

	}

	@Override
	public void undo() {
		parentModel.addChild(model);
	}
}
