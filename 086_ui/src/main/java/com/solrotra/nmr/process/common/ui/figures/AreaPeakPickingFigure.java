/*
 * Transparent figure that outlines a horizontal span as a red rectangle covering the full height
 * of its bounds, between two x positions set by the caller.
 */
package com.solrotra.nmr.process.common.ui.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

public class AreaPeakPickingFigure extends Figure {
	
	private int startX,endX;
	public AreaPeakPickingFigure(Color foreColor) {
		setOpaque(false);
		setForegroundColor(foreColor);
		startX = 0;
		endX = 0;
	}
	
	public void setStartX(int startX){
		this.startX = startX;
	}
	
	public void setEndX(int endX){
		this.endX = endX;
	}
	
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		// x values are absolute and are not offset by bounds.x; width is endX - startX, so startX
		// 40 and endX 90 give a 50-pixel box, and the 0/0 defaults give zero width.
		Rectangle rect = new Rectangle(startX, getBounds().y, endX - startX, getBounds().height);
		graphics.setForegroundColor(ColorConstants.red);
		graphics.drawRectangle(rect);
	}
	
	
}
