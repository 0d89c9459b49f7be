/*
 * A command that resets the 2D model's show range to the full data. Undo restores the X and Y
 * ranges that setModel recorded.
 */
package com.solrotra.nmr.process.diagram2d.commands;

import com.solrotra.nmr.process.diagram2d.model.DiagData2D;

import org.eclipse.gef.commands.Command;

public class ShowFullCommand2D extends Command {

	private DiagData2D model;
	private float oldStartX;
	private float oldEndX;
	private float oldStartY;
	private float oldEndY;

	public ShowFullCommand2D() {
		super();
	}

	/**
	 * Records the X and Y show ranges so undo can restore them after resetShowRange.
	 */
	public void setModel(DiagData2D model) {
		this.model = model;
		this.oldStartY = model.getStartY();
		this.oldEndY = model.getEndY();
		this.oldEndX = model.getEndX();
		this.oldStartX = model.getStartX();
	}

	/**
	 * Always executable, but setModel must come before execute.
	 */
	public boolean canExecute() {
		return true;
	}

	public void execute() {
		model.resetShowRange();
	}

	public void undo() {
		model.setShowIndexRange(oldStartX, oldEndX, oldStartY, oldEndY);
	}
}
