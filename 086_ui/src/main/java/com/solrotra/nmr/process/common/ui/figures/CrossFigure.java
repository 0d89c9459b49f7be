/*
 * Transparent crosshair that draws one vertical and one horizontal line through a focus point
 * across the parent's whole area. The focus point is relative to the bounds origin, and subclasses
 * paint extra markers on top using the same offset.
 */
package com.solrotra.nmr.process.common.ui.figures;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;


public class CrossFigure extends Figure {

	/**
	 * Relative to the bounds origin; it must be set before any paint that draws the cross lines,
	 * because painting reads its coordinates.
	 */
	protected Point focusPoint;
	
	private boolean showCrossLine = true;
	
	
	public boolean isShowCrossLine() {
		return showCrossLine;
	}

	public void setShowCrossLine(boolean showCrossLine) {
		this.showCrossLine = showCrossLine;
	}
	
	public CrossFigure(Color foreColor){
		setOpaque(false);
		setForegroundColor(foreColor);
	}
	
	public Point getFocusPoint() {
		return focusPoint;
	}

	public void setFocusPoint(Point focusPoint) {
		this.focusPoint = focusPoint;
	}
	
	public void setFocusPoint(int x, int y) {
		setFocusPoint(new Point(x, y));
	}
	
	@Override
	protected void paintFigure(Graphics graphics) {
		
		// On every paint the figure takes the parent's bounds as its own, so the lines keep
		// spanning the parent after the parent is resized.
		Rectangle bounds = getParent().getBounds();
		setBounds(bounds);
	
		if(showCrossLine){
			graphics.drawLine(new Point(bounds.x + focusPoint.x, bounds.y),
					new Point(bounds.x + focusPoint.x, bounds.y + bounds.height));
			graphics.drawLine(new Point(bounds.x, bounds.y + focusPoint.y),
					new Point(bounds.x + bounds.width, bounds.y + focusPoint.y));
		}
	}
	
	
}
