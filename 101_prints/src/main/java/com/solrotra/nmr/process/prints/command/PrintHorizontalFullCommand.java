/*
 * Sets a 1D diagram's x range to the given start and end, and on undo restores the range that was
 * current when setModel ran.
 */
package com.solrotra.nmr.process.prints.command;

import com.solrotra.nmr.process.prints.models.PrintDiagData;

import org.eclipse.gef.commands.Command;

public class PrintHorizontalFullCommand extends Command {

	private PrintDiagData model;
	private float startX;
	private float endX;
	private float oldStartX;
	private float oldEndX;

	public PrintHorizontalFullCommand() {
		super();
	}

	public void setModel(PrintDiagData model) {
		// The old range is captured here, not in execute, so setModel must be called before
		// execute for undo to work.
		this.model = model;
		oldStartX = model.getStartX();
		oldEndX = model.getEndX();
	}

	public void setStartX(float startX) {
		this.startX = startX;
	}

	public void setEndX(float endX) {
		this.endX = endX;
	}

	/**
	 * The command runs only when the model reports that its x range needs resetting; setModel must
	 * be called before this.
	 */
	public boolean canExecute() {
		return model.checkNeedResetX();
	}

	@Override
	public void execute() {
		model.setxRange(startX, endX);
	}

	@Override
	public void undo() {
		model.setxRange(oldStartX, oldEndX);
	}

}
