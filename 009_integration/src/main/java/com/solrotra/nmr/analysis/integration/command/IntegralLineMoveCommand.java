/*
 * Moves an integral curve by adding a move factor to its Integration model, and undoes the move by
 * adding the opposite amount. The size and location fields are only held for callers; execute and
 * undo read only the model and appendMoveFactor.
 */
package com.solrotra.nmr.analysis.integration.command;

import com.solrotra.nmr.analysis.integration.model.Integration;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;

public class IntegralLineMoveCommand extends Command {
	private Integration model;

	private Dimension size;

	private Point startLocation;

	private Point endLocation;

	/**
	 * The amount passed to the model on execute; undo passes it negated, for example 2.5 and then
	 * -2.5.
	 */
	private float appendMoveFactor;

	public Integration getModel() {
		return model;
	}

	public void setModel(Integration model) {
		this.model = model;
	}

	public Dimension getSize() {
		return size;
	}

	public void setSize(Dimension size) {
		this.size = size;
	}

	public Point getStartLocation() {
		return startLocation;
	}

	public void setStartLocation(Point startLocation) {
		this.startLocation = startLocation;
	}

	public Point getEndLocation() {
		return endLocation;
	}

	public void setEndLocation(Point endLocation) {
		this.endLocation = endLocation;
	}

	public void setAppendMoveFactor(float appendOffset) {
		this.appendMoveFactor = appendOffset;
	}

	@Override
	public void execute() {
		getModel().appendMoveFactor(appendMoveFactor);
	}

	@Override
	public void undo() {
		getModel().appendMoveFactor(-appendMoveFactor);
	}
}
