package com.solrotra.nmr.process.prints.command;

import com.solrotra.nmr.process.prints.models.PrintProjection;

import org.eclipse.gef.commands.Command;

/**
 * Shifts a projection by an offset. Undo subtracts the same offset again, so the projection
 * returns to where it was before execute.
 */
public class PrintProjectionMoveCommand extends Command {

	private PrintProjection model;
	private float offset;

	public void execute() {
		model.addOffset(offset);
	}

	public void undo() {
		model.addOffset(-offset);
	}

	public void setModel(PrintProjection model) {
		this.model = model;
	}

	/**
	 * The int offset is stored as a float and passed unchanged to addOffset.
	 */
	public void setOffset(int offset) {
		this.offset = offset;
	}

}
