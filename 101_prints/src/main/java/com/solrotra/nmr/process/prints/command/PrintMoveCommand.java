/*
 * Shared state for diagram move commands: the target model, start and end locations and a size,
 * each with a plain setter and getter. Subclasses supply execute and undo and read this state.
 * setModel casts without a check, so an argument that is not a PrintDiagData throws
 * ClassCastException.
 */
package com.solrotra.nmr.process.prints.command;

import com.solrotra.nmr.process.prints.models.PrintDiagData;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;

public abstract class PrintMoveCommand extends Command {

	private PrintDiagData model;
	
	private Dimension size;
	private Point startLocation;
	private Point endLocation;
	
	
	
	public void setModel(Object model) {
		this.model = (PrintDiagData)model;
	}

	public void setStartLocation(Point startLocation) {
		this.startLocation = startLocation;
	}

	public void setEndLocation(Point endLocation) {
		this.endLocation = endLocation;
	}
	
	
	public PrintDiagData getModel() {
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

	public void setSize(Dimension size) {
		this.size = size;
	}

	
}
