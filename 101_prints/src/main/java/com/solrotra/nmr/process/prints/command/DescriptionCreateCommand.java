/*
 * Adds a description model as a child of a diagram element, and removes it again on undo. The
 * caller passes the description through setLogo and the parent through setElement. Each setter
 * silently ignores an argument of the wrong type, so canExecute stays false until both have been
 * accepted.
 */
package com.solrotra.nmr.process.prints.command;

import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.prints.models.DescriptionModel;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

public class DescriptionCreateCommand extends Command {

	private DPElement element;
	private DescriptionModel descrip = null;

	public DescriptionCreateCommand() {
		element = null;
	}

	public void setLogo(Object descrip) {
		if (descrip instanceof DescriptionModel) {
			this.descrip = (DescriptionModel) descrip;
		}
	}

	public void setElement(Object element) {
		if (element instanceof DPElement) {
			this.element = (DPElement) element;
		}
	}

	/**
	 * The layout goes straight onto the description model, so setLogo must be called first or the
	 * layout is dropped.
	 */
	public void setLayout(Rectangle newLayout) {

		if (this.descrip == null)
			return;
		this.descrip.setLayout(newLayout);
	}

	public boolean canExecute() {
		if (this.descrip == null || element == null)
			return false;
		return true;
	}

	public void execute() {
		element.addChild(this.descrip);
	}

	@Override
	public boolean canUndo() {
		if (this.descrip == null || element == null) {
			return false;
		}

		// Undo is offered only while the element still holds this description.
		return element.contains(this.descrip);
	}

	@Override
	public void undo() {
		element.removeChild(this.descrip);
	}

}
