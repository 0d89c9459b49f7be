/*
 * A small marker drawn as an outlined triangle, 12 pixels tall, pointing up from the bottom edge
 * of its bounds. Only the bottom 12-pixel strip responds to hit tests. Each bounds change fires
 * DECOUPLING_CHANGE with the old and new rectangles.
 */
package com.solrotra.nmr.sequence.core.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;

public class DecouplingFigure extends Figure {

	public static final String DECOUPLING_CHANGE = "decoupling_change";

	public DecouplingFigure() {
		this.setPreferredSize(22, 40);

		// Set the minimum size
		this.setMinimumSize(new Dimension(10, 10));
	}

	/**
	 * 仅在下三角形可点击
	 */
	@Override
	public boolean containsPoint(int x, int y) {

		// The bounds are strict on every side. For bounds (0,0,22,40), hits count only for x from
		// 1 to 21 and y from 29 to 39.
		if (x > bounds.x && x < (bounds.x + bounds.width)
				&& y > (bounds.y + bounds.height - 12)
				&& y < (bounds.y + bounds.height)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);

		graphics.pushState();
		graphics.setLineWidth(1);
		graphics.setForegroundColor(ColorConstants.black);

		PointList points = new PointList();
		// The base corners use height − 1 so the bottom edge stays inside the figure's clip.
		points.addPoint(new Point(bounds.x, bounds.y + bounds.height - 1));
		points.addPoint(new Point(bounds.x + bounds.width / 2, bounds.y
				+ bounds.height - 12));
		points.addPoint(new Point(bounds.x + bounds.width, bounds.y
				+ bounds.height - 1));

		graphics.drawPolygon(points);
		graphics.popState();
	}

	@Override
	public void setBounds(Rectangle rect) {
		// The copy keeps the old rectangle after super.setBounds updates the bounds.
		Rectangle oldRect = bounds.getCopy();
		super.setBounds(rect);
		firePropertyChange(DECOUPLING_CHANGE, oldRect, rect);
	}
}
