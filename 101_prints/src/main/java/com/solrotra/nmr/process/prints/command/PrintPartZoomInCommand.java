/*
 * Zooms a 1D diagram to a chosen x range and restores the earlier range on undo.
 */
package com.solrotra.nmr.process.prints.command;

import com.solrotra.nmr.process.prints.models.PrintDiagData;

import org.eclipse.gef.commands.Command;

public class PrintPartZoomInCommand extends Command {

	private PrintDiagData model;
	private float startX;
	private float endX;
	private float oldStartX;
	private float oldEndX;

	public void setModel(PrintDiagData model) {
		// The range to restore is saved here, so setModel must come before execute, and the range
		// is taken at that moment.
		this.model = model;
		this.oldStartX = model.getStartX();
		this.oldEndX = model.getEndX();
	}

	public void setStartX(float startX) {
		this.startX = startX;
	}

	public void setEndX(float endX) {
		this.endX = endX;
	}

	public void execute() {
		model.setxRange(startX, endX);
	}

	public void undo() {
		model.setxRange(oldStartX, oldEndX);
	}
}
