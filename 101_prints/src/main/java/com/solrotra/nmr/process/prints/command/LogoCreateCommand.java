/*
 * Adds a logo model as a child of a diagram element and removes it on undo. setLogo and setElement
 * accept only a LogoModel and a DPElement, and silently ignore anything else. canExecute and
 * canUndo both stay false until both have been set.
 */
package com.solrotra.nmr.process.prints.command;

import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.prints.models.LogoModel;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

public class LogoCreateCommand extends Command {

	private DPElement element;
	private LogoModel logo = null;

	public LogoCreateCommand() {
		element = null;
	}

	public void setLogo(Object logo) {
		if (logo instanceof LogoModel) {
			this.logo = (LogoModel) logo;
		}
	}

	public void setElement(Object element) {
		if (element instanceof DPElement) {
			this.element = (DPElement) element;
		}
	}

	/**
	 * The layout is written into the logo model itself, so setLogo must run before this call or
	 * the layout is ignored.
	 */
	public void setLayout(Rectangle newLayout) {

		if (this.logo == null)
			return;
		this.logo.setLayout(newLayout);
	}

	public boolean canExecute() {
		if (this.logo == null || element == null)
			return false;
		return true;
	}

	public void execute() {
		element.addChild(this.logo);
	}

	@Override
	public boolean canUndo() {
		if (this.logo == null || element == null) {
			return false;
		}

		// Undo is allowed only while the element still contains the logo.
		return element.contains(this.logo);
	}

	@Override
	public void undo() {
		element.removeChild(this.logo);
	}

}
