/*
 * Sets the Y scale of a print diagram to a requested total, and undo restores the Y scale captured
 * in setModel; both flag the Y axis for update first.
 */
package com.solrotra.nmr.process.prints.command;

import com.solrotra.nmr.process.prints.models.PrintDiagData;

import org.eclipse.gef.commands.Command;

public class PrintZoomCommand extends Command{
	private PrintDiagData model;
	private double totalScale;
	private double oldTotalScale;

	public void setModel(PrintDiagData model) {
		this.model = model;
		oldTotalScale = this.model.getYScale();
	}
	
	public void setTotalScale(double totalScale) {
		this.totalScale = totalScale;
	}

	public void execute() {
		model.setUpdateYAxis(true);
		model.setYScale(totalScale);
	}
	
	public void undo() {
		model.setUpdateYAxis(true);
		model.setYScale(oldTotalScale);
	}
}
