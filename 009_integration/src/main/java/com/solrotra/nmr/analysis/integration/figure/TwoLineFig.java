/*
 * Draws two vertical lines along the left and right edges of its bounds, in red unless another
 * colour is given. IntegrateFigHandler uses it to mark a dragged range.
 */
package com.solrotra.nmr.analysis.integration.figure;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

public class TwoLineFig extends Figure {
	
	private Color lineColor = ColorConstants.red;

	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}
	
	public TwoLineFig() {
		
	}
	
	public TwoLineFig(Color lineColor) {
		this.lineColor = lineColor;
	}
	
	@Override
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		graphics.setForegroundColor(lineColor);
		Rectangle rect = getBounds();
		graphics.drawLine(rect.getTopLeft(), rect.getBottomLeft());
		// The right line sits one pixel in from getTopRight, whose x is one past the last column
		// inside the bounds; without that shift the line would fall outside the bounds. With a
		// width of 1, both lines land on the same column.
		graphics.drawLine(new Point(rect.getTopRight().x - 1,rect.getTopRight().y), new Point(rect.getBottomRight().x - 1, rect.getBottomRight().y));
	}

}
