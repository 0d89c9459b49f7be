/*
 * Replaces a description's text through setTextAndLayout and restores it on undo; execute needs
 * the model, which only the two-argument constructor sets.
 */
package com.solrotra.nmr.process.prints.command;

import com.solrotra.nmr.process.prints.models.DescriptionModel;

import org.eclipse.gef.commands.Command;

public class DescriptionDirectEditCommand extends Command {

	private DescriptionModel descriptionModel;
	private String oldText;
	private String text;

	public DescriptionDirectEditCommand(String text) {
		this.text = text;
	}

	public DescriptionDirectEditCommand(DescriptionModel model, String text) {
		this.descriptionModel = model;
		this.text = text;
	}

	public void execute() {
		// The previous text is captured at execute time, so undo returns to whatever text the
		// model had just before.
		this.oldText = this.descriptionModel.getText();
		this.descriptionModel.setTextAndLayout(this.text);
	}

	public void undo() {
		// The current text is saved so a later execute reapplies it.
		this.text = this.descriptionModel.getText();
		this.descriptionModel.setTextAndLayout(this.oldText);
	}
}
