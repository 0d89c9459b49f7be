/*
 * Crosshair that also draws a 20-pixel circle centred on the focus point, offset by the bounds
 * origin in the same way as the cross lines.
 */
package com.solrotra.nmr.process.common.ui.figures;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.graphics.Color;


public class CrossCircleFigure extends CrossFigure{
	
	public CrossCircleFigure(Color foreColor) {
		super(foreColor);
	}
	
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		
		graphics.drawOval(focusPoint.x + bounds.x - 10 , focusPoint.y + bounds.y - 10, 20, 20);
	}
}
