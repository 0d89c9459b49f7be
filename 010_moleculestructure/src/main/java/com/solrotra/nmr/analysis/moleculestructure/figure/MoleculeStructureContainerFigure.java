package com.solrotra.nmr.analysis.moleculestructure.figure;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Container of the structure editor: children placed by XYLayout constraints.
 */
public class MoleculeStructureContainerFigure extends Figure {

	public MoleculeStructureContainerFigure() {
		setLayoutManager(new XYLayout());
		this.setOpaque(true);
		this.setBorder(new LineBorder(ColorConstants.lightGray, 1));
	}

	/**
	 * Places this container in its parent's layout; needs a parent.
	 */
	public void setLayout(Rectangle rect) {
		this.getParent().setConstraint(this, rect);
	}
}
