/*
 * Holds the figures of a molecule structure as an opaque box with a light grey one-pixel border,
 * placing children by XY rectangle constraints. setLayout hands this box's own rectangle to its
 * parent's layout, so it must already have a parent.
 */
package com.solrotra.nmr.analysis.multiplets.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Rectangle;

public class DPMoleculeStructureContainerFigure extends Figure {

	public DPMoleculeStructureContainerFigure() {
		
		XYLayout layout = new XYLayout();
		setLayoutManager(layout);

		this.setOpaque(true);
		this.setBorder(new LineBorder(ColorConstants.lightGray,1));
		
	}
	
	public void setLayout(Rectangle rect) {
		this.getParent().setConstraint(this, rect);
	}	
	
	@Override
	protected void paintFigure(Graphics graphics) {
		
		super.paintFigure(graphics);
		
		
	}

}
