/*
 * Paints a translucent green band marking a fitting range, spanning startX to endX horizontally
 * and the figure's full height.
 */
package com.solrotra.nmr.analysis.multiplets.curvefitting;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * 拟合范围显示
 */
public class FittngRangeFigure extends Figure {
	/**
	 * Both ends start at -1, giving a zero-width band until set; they are used in the same
	 * coordinate space as getBounds().
	 */
	private int startX = -1;
	private int endX = -1;

	@Override
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);

		// 绘制半透明的拟合范围
		graphics.pushState();
		graphics.setBackgroundColor(ColorConstants.green);
		graphics.setAlpha(50);
		Rectangle range = new Rectangle();
		range.x = startX;
		range.y = getBounds().y;
		range.width = endX - startX;
		range.height = getBounds().height;
		graphics.fillRectangle(range);
		graphics.popState();
	}

	/**
	 * Setters do not repaint; the band changes on the figure's next paint.
	 */
	public void setStartX(int startX) {
		this.startX = startX;
	}

	public void setEndX(int endX) {
		this.endX = endX;
	}

}
