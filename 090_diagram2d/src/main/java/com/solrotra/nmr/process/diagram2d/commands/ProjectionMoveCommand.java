package com.solrotra.nmr.process.diagram2d.commands;

import com.solrotra.nmr.process.diagram2d.model.HorizontalProjection;
import com.solrotra.nmr.process.diagram2d.model.Projection;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;

/**
 * Shifts a projection by an offset. Undo does not reuse the offset. It recomputes the shift from
 * the drag start and end divided by the size height, using Y for horizontal projections and X
 * otherwise.
 */
public class ProjectionMoveCommand extends Command {

	private Projection model;
	private float offset;

	private Dimension size;
	private Point startLocation;
	private Point endLocation;

	public void execute() {
		model.addOffset(offset);
	}

	public void undo() {
		if (model instanceof HorizontalProjection) {
			// For example, start y 100, end y 140 and height 200 give an added offset of -0.2.
			model.addOffset((float) (getStartLocation().y - getEndLocation().y) / getSize().height);
		} else {
			model.addOffset((float) (getStartLocation().x - getEndLocation().x) / getSize().height);
		}
	}

	public void setModel(Projection model) {
		this.model = model;
	}

	/**
	 * The int offset is stored as a float and passed unchanged to addOffset.
	 */
	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setSize(Dimension size) {
		this.size = size;
	}

	public void setStartLocation(Point startLocation) {
		this.startLocation = startLocation;
	}

	public void setEndLocation(Point endLocation) {
		this.endLocation = endLocation;
	}

	public Dimension getSize() {
		return size;
	}

	public Point getStartLocation() {
		return startLocation;
	}

	public Point getEndLocation() {
		return endLocation;
	}

}
