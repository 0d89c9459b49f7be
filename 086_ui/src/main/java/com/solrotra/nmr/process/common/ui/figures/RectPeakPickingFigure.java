/*
 * Figure that outlines in red the rectangle spanned by two corner points supplied by the caller.
 */
package com.solrotra.nmr.process.common.ui.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

public class RectPeakPickingFigure extends Figure {

	private Point start, end;
	
	public RectPeakPickingFigure(){
	
	}
	
	public void setStartPoint(Point start){
		this.start = start;
	}
	
	public void setEndPoint(Point end){
		this.end = end;
	}
	
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		
		// Both points must be set before painting. Building the rectangle from two points orders
		// the corners, so a drag can run in any direction.
		Rectangle rect = new Rectangle(start, end);
		graphics.setForegroundColor(ColorConstants.red);
		graphics.drawRectangle(rect);
	}
}
