/*
 * Moves every selected child of a container by the offset between a drag's start and end points.
 * ElementMultipleSelectionUtil may adjust that offset against the container first. Container and
 * both points must be set.
 */
package com.solrotra.nmr.analysis.moleculestructure.command;

import com.solrotra.nmr.analysis.moleculestructure.model.MoleculeStructureContainer;
import com.solrotra.nmr.analysis.moleculestructure.model.MoleculeStructureElement;
import com.solrotra.nmr.analysis.moleculestructure.util.ElementMultipleSelectionUtil;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

public class ElementMultipleMoveCommand extends Command {

	private MoleculeStructureContainer container = null;

	private Point startPoint = null;
	private Point endPoint = null;

	public void setContainer(MoleculeStructureContainer container) {
		this.container = container;
	}

	public void setStartPoint(Point point) {
		this.startPoint = point;
	}

	public void setEndPoint(Point point) {
		this.endPoint = point;
	}

	@Override
	public void execute() {
		Point distancePoint = new Point();

		distancePoint.x = endPoint.x - startPoint.x;
		distancePoint.y = endPoint.y - startPoint.y;
		
		// The offset is adjusted in place before the loop, so the same corrected offset is applied
		// to every selected element.
		ElementMultipleSelectionUtil.correctDistancePoint(distancePoint, container);

		for (MoleculeStructureElement element : container.getChildren()) {
			if (element.isSelected()) {
				// A copy is shifted and set back, so each element receives a new rectangle through
				// setLayout. For example, an offset of (15, -5) moves a layout at (40, 60) to (55,
				// 55).
				Rectangle layout = element.getLayout().getCopy();
			
				layout.x += distancePoint.x;
				layout.y += distancePoint.y;

				element.setLayout(layout);
			}
		}
	}

	@Override
	public boolean canExecute() {
		if (container == null || this.startPoint == null || this.endPoint == null) {
			return false;
		} else {
			return true;
		}

	}

}
