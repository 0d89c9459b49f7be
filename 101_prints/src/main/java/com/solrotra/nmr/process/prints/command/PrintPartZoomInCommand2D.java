/*
 * Zooms a 2D diagram to the box between two index points and restores the ranges saved by setModel
 * on undo. The box must come from a drag. A drag that is flat in one axis keeps that axis at its
 * old range and zooms only the other.
 */
package com.solrotra.nmr.process.prints.command;

import com.solrotra.nmr.process.prints.models.PrintDiagData2D;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.gef.commands.Command;

public class PrintPartZoomInCommand2D extends Command {

	private PrintDiagData2D model;
	private PrecisionPoint startIndexPoint;
	private PrecisionPoint endIndexPoint;
	private PrecisionPoint oldStart;
	private PrecisionPoint oldEnd;

	public void execute() {
		// Start and end coincide, so there is no box and nothing changes.
		if (this.startIndexPoint.x == this.endIndexPoint.x && this.startIndexPoint.y == this.endIndexPoint.y) {
			return;
		}
		// These tests compare the integer x and y fields, while the range uses the precise values.
		// For example, start (5,2) and end (5,8) keep the old x range and zoom y to 2 through 8.
		// The old values are written into the point objects passed to the setters.
		if (this.startIndexPoint.x == this.endIndexPoint.x) {
			this.startIndexPoint.preciseX = this.oldStart.preciseX;
			this.endIndexPoint.preciseX = this.oldEnd.preciseX;
		} else if (this.startIndexPoint.y == this.endIndexPoint.y) {
			this.startIndexPoint.preciseY = this.oldStart.preciseY;
			this.endIndexPoint.preciseY = this.oldEnd.preciseY;
		}
		this.model.setShowIndexRange((float) this.startIndexPoint.preciseX, (float) this.endIndexPoint.preciseX,
				(float) this.startIndexPoint.preciseY, (float) this.endIndexPoint.preciseY);
	}

	public void setModel(PrintDiagData2D model) {
		this.model = model;
		// The old range is copied into new points, so later changes to the model do not alter what
		// undo restores.
		this.oldStart = new PrecisionPoint(this.model.getStartX(), this.model.getStartY());
		this.oldEnd = new PrecisionPoint(this.model.getEndX(), this.model.getEndY());
	}

	public void setStartIndexPoint(PrecisionPoint startIndexPoint) {
		this.startIndexPoint = startIndexPoint;
	}

	public void setEndIndexPoint(PrecisionPoint endIndexPoint) {
		this.endIndexPoint = endIndexPoint;
	}

	public void undo() {
		this.model.setShowIndexRange((float) this.oldStart.preciseX, (float) this.oldEnd.preciseX,
				(float) this.oldStart.preciseY, (float) this.oldEnd.preciseY);
	}
}
