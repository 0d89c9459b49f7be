/*
 * Transparent container for printed diagram figures; its children are placed at fixed rectangles
 * once initLayoutManager has installed an XYLayout.
 */
package com.solrotra.nmr.process.prints.figures;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Rectangle;

public class PrintDiagContainerFigure extends Figure {
	
	public PrintDiagContainerFigure() {
		setOpaque(false);
	}
	

	// The type is ignored; an XYLayout is always used.
	public void initLayoutManager(Class layoutManagerType) {
		this.setLayoutManager(new XYLayout());
	}
	

	
	/**
	 * Sets both the parent's constraint and the bounds, so the new rectangle takes effect before
	 * the parent next lays out its children.
	 */
	public void setLayout(Rectangle rect){
	    getParent().setConstraint (this, rect);
		setBounds(new Rectangle(rect.x, rect.y, rect.width, rect.height));
	}
	
	protected void paintFigure(Graphics g) {
		super.paintFigure(g);
	}
	
	public boolean containsPoint(int x, int y) {
		return super.containsPoint(x,y);
	}
}
