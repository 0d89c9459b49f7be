/*
 * Adds a parameter model as a child of a diagram element and removes it on undo. setLogo takes the
 * parameter model; it and setElement ignore arguments of the wrong type. canExecute and canUndo
 * stay false until both have been set.
 */
package com.solrotra.nmr.process.prints.command;

import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.prints.models.ParamsModel;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

public class ParamsCreateCommand extends Command {

	private DPElement element;
	private ParamsModel params = null;

	public ParamsCreateCommand() {
		element = null;
	}

	public void setLogo(Object descrip) {
		if (descrip instanceof ParamsModel) {
			this.params = (ParamsModel) descrip;
		}
	}

	public void setElement(Object element) {
		if (element instanceof DPElement) {
			this.element = (DPElement) element;
		}
	}

	/**
	 * setLogo must come first, otherwise the layout has no model to go to and is dropped.
	 */
	public void setLayout(Rectangle newLayout) {

		if (this.params == null)
			return;
		this.params.setLayout(newLayout);
	}

	public boolean canExecute() {
		if (this.params == null || element == null)
			return false;
		return true;
	}

	public void execute() {
		element.addChild(this.params);
	}

	@Override
	public boolean canUndo() {
		if (this.params == null || element == null) {
			return false;
		}

		// Undo is offered only while the element still contains the parameters.
		return element.contains(this.params);
	}

	@Override
	public void undo() {
		element.removeChild(this.params);
	}

}
