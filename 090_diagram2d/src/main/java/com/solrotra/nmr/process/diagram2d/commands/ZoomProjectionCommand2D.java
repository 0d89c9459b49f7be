/*
 * Multiplies a projection's vertical scale by a factor; setModel records the scale that undo goes
 * back to.
 */
package com.solrotra.nmr.process.diagram2d.commands;

import com.solrotra.nmr.process.diagram2d.model.Projection;

import org.eclipse.gef.commands.Command;

public class ZoomProjectionCommand2D extends Command {
	private Projection model;
	private float oldScale;
	private float appendScale;

	public void setModel(Projection model) {
		this.model = model;
		oldScale = this.model.getyScale();
	}
	
	public void setAppendScale(float appendScale) {
		this.appendScale = appendScale;
	}

	public void execute() {
		// A factor of 2 turns a scale of 0.5 into 1.0.
		model.setyScale(model.getyScale() * appendScale);
	}
	
	public void undo() {
		model.setyScale(oldScale);
	}
}
