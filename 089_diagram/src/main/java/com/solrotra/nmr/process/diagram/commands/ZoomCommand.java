/*
 * Sets the diagram's y scale to a given absolute value as an undoable command. setModel records
 * the scale at that moment, undo restores it, and both directions request a y-axis update.
 */
package com.solrotra.nmr.process.diagram.commands;

import com.solrotra.nmr.process.diagram.model.DiagData;

import org.eclipse.gef.commands.Command;

public class ZoomCommand extends Command {

	private DiagData model;
	private double totalScale;
	private double oldTotalScale;

	public void setModel(DiagData model) {
		this.model = model;
		this.oldTotalScale = this.model.getYScale();
	}

	public void setTotalScale(double totalScale) {
		this.totalScale = totalScale;
	}

	@Override
	public void execute() {
		model.setUpdateYAxis(true);
		model.setYScale(totalScale);
	}

	@Override
	public void undo() {
		model.setUpdateYAxis(true);
		model.setYScale(oldTotalScale);
	}

}
