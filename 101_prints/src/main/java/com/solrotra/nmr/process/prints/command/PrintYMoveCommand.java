/*
 * Shifts a print diagram vertically by a pixel offset expressed as a fraction of the figure
 * height, and undo appends the negated fraction.
 */
package com.solrotra.nmr.process.prints.command;

public class PrintYMoveCommand extends PrintMoveCommand {

	private int appendOffsetY;

	public void execute() {
		getModel().appendYOffsetS(
				(float) appendOffsetY / getSize().height);
	}

	public void setAppendOffsetY(int appendOffsetY) {
		this.appendOffsetY = appendOffsetY;
	}
	
	public void undo() {
		getModel().appendYOffsetS(
				(float) -appendOffsetY / getSize().height);
	}

}
