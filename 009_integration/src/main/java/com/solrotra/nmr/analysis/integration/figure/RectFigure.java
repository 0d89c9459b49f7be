/*
 * Paints a rectangle outline between a start and an end point given relative to the figure's own
 * bounds origin. Width and height are end minus start, so the end point is expected to lie right
 * of and below the start point.
 */
package com.solrotra.nmr.analysis.integration.figure;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;

public class RectFigure extends Figure {

	// 点的下标
	private Point startIndex;
	private Point endIndex;

	public RectFigure(final Point startAbsIndex, final Point endAbsIndex) {
			startIndex = startAbsIndex ;
			endIndex = endAbsIndex ;
	}
	
	public Point getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(Point startIndex) {
		this.startIndex = startIndex;
	}

	public Point getEndIndex() {
		return endIndex;
	}

	public void setEndIndex(Point endIndex) {
		this.endIndex = endIndex;
	}

	@Override
	protected void paintFigure(final Graphics graphics) {
		int w = endIndex.x - startIndex.x;
		int h = endIndex.y - startIndex.y;
		// Adding the bounds origin makes the points absolute; start (5,5), end (25,15) and bounds
		// at (100,0) draw a 20 by 10 box at (105,5).
		graphics.drawRectangle(startIndex.x + bounds.x, startIndex.y + bounds.y, w, h);
	}
}
