/*
 * Paints a translucent blue band between two x positions across the full height of the figure's
 * bounds. Both ends start at -1, so the band has zero width until the setters store distinct
 * values. The setters do not repaint by themselves.
 */
package com.solrotra.nmr.analysis.multiplets.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class CoupleMultipletFigure extends Figure {

	private int startX = -1;

	private int endX = -1;

	@Override
	protected void paintFigure(Graphics graphics) {

		super.paintFigure(graphics);

		graphics.pushState();
		
		graphics.setBackgroundColor(ColorConstants.blue);
		graphics.setAlpha(50);
		
		Rectangle range = new Rectangle();
		range.x = startX;
		range.y = getBounds().y;
		range.width = endX - startX;
		range.height = getBounds().height;
		
		graphics.fillRectangle(range);
		
		graphics.popState();

	}

	public void setStartX(int startX) {
		this.startX = startX;
	}

	public void setEndX(int endX) {
		this.endX = endX;
	}

}
