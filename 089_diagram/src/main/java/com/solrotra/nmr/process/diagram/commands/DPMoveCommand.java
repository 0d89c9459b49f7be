/*
 * Holds the state shared by diagram drag commands: the DiagData model, drag start and end points,
 * and figure size. Subclasses supply execute and undo.
 */
package com.solrotra.nmr.process.diagram.commands;

import com.solrotra.nmr.process.diagram.model.DiagData;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;

/**
 * 移动后的撤销重做
 */
public abstract class DPMoveCommand extends Command {

	private DiagData model;
	
	private Point startLocation;
	
	private Point endLocation;

	private Dimension size;

	public void setModel(Object model) {
		// Casts to DiagData, so any other model type fails here.
		this.model = (DiagData) model;
	}

	public void setStartLocation(Point startLocation) {
		this.startLocation = startLocation;
	}

	public void setEndLocation(Point endLocation) {
		this.endLocation = endLocation;
	}

	public DiagData getModel() {
		return model;
	}

	public Point getStartLocation() {
		return startLocation;
	}

	public Point getEndLocation() {
		return endLocation;
	}

	public Dimension getSize() {
		return size;
	}

	/**
	 * DPYMoveCommand divides by this height, so size must be set before execute.
	 */
	public void setSize(Dimension size) {
		this.size = size;
	}

}
