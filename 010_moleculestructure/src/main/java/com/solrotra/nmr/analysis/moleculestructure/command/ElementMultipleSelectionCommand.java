/*
 * Rubber-band selection: clears the selection of all bonds and children in the container, then
 * lets ElementMultipleSelectionUtil select the elements inside the rectangle spanned by the start
 * and end points.
 */
package com.solrotra.nmr.analysis.moleculestructure.command;

import com.solrotra.nmr.analysis.moleculestructure.model.MoleculeStructureContainer;
import com.solrotra.nmr.analysis.moleculestructure.util.ElementMultipleSelectionUtil;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

public class ElementMultipleSelectionCommand extends Command {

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

		container.unSelectChemicalBondList();
		container.unSelectChildren();

		// Draw2d's two-point Rectangle constructor takes the smaller coordinates as its origin, so
		// a drag in any direction covers the same area.
		Rectangle rectangle = new Rectangle(startPoint, endPoint);
		ElementMultipleSelectionUtil.selectElementInRectangle(rectangle, container);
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
