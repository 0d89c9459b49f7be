/*
 * Opaque container with a one-pixel line border that places child figures at fixed rectangles
 * through an XYLayout; setLayout needs a parent to already be set.
 */
package com.solrotra.nmr.process.prints.figures;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Rectangle;

public class PrintDPMoleculeStructureContainerFigure extends Figure {
	
	public PrintDPMoleculeStructureContainerFigure() {
		XYLayout layout = new XYLayout();

		setLayoutManager(layout);
		setOpaque(true);
		setBorder(new LineBorder(1));	
	}
	

	public void setLayout(Rectangle rect){
	    getParent().setConstraint (this, rect);
	}
		

	protected void paintFigure(Graphics g) {
		super.paintFigure(g);
	}
}
