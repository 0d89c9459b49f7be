/*
 * Vertical drag. execute adds appendOffsetY divided by figure height as a fractional offset, and
 * undo adds its negative; for example, 50 px over a 200 px height is 0.25.
 */
package com.solrotra.nmr.process.diagram.commands;

public class DPYMoveCommand extends DPMoveCommand {

	private int appendOffsetY;

	public void execute() {
		getModel().appendYOffsetS((float) appendOffsetY / getSize().height);
	}

	public void setAppendOffsetY(int appendOffsetY) {
		this.appendOffsetY = appendOffsetY;
	}

	@Override
	public void undo() {
		getModel().appendYOffsetS((float) -appendOffsetY / getSize().height);
	}
	
}
