/*
 * Transparent figure that draws one vertical pivot line at a caller-set x; the line can be hidden
 * while the figure stays in place.
 */
package com.solrotra.nmr.process.common.ui.figures;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;


public class PivotLineFigure extends Figure {
	
	private int x;
	private boolean showPivotLine=true;
	
	
	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public boolean isShowPivotLine() {
		return showPivotLine;
	}

	public void setShowPivotLine(boolean showPivotLine) {
		this.showPivotLine = showPivotLine;
	}
	
	public PivotLineFigure(Color foreColor) {
		setOpaque(false);
		setForegroundColor(foreColor);
	}
	
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		
		if(showPivotLine){
			// A zero-width rectangle gives top and bottom points at the same x. That x is
			// absolute, not offset by bounds.x, and the line runs 3 pixels past the bottom of the
			// bounds.
			Rectangle line = new Rectangle(x, getBounds().y, 0, getBounds().height + 3);
			graphics.drawLine(line.getTopLeft(), line.getBottomRight());
		}
	}

}
