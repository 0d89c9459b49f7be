/*
 * Transparent figure that draws a horizontal line across its bounds at a y offset from the top,
 * with a text label at the left edge.
 */
package com.solrotra.nmr.process.common.ui.figures;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.Color;


public class HorizontalLine extends Figure {

	private int y;
	
	public HorizontalLine(Color foreColor) {
		setOpaque(false);
		setForegroundColor(foreColor);
	}
	
	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	private String info = "";
	/**
	 * Vertical distance from y to the label, default 60.
	 */
	private int span = 60 ;
	
	public String getInfo() {
		return info;
	}

	public int getSpan() {
		return span;
	}

	public void setSpan(int span) {
		this.span = span;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		int startX=bounds.x;
		// The label's y is y + span, which does not include bounds.y, while the line uses y +
		// bounds.y; for example, bounds.y 20, y 30 and span 60 place the line at 50 and the text
		// at 90.
		int startY=y+span;
		graphics.drawText(getInfo(), new Point(startX, startY));
		graphics.drawLine(getBounds().x, y + bounds.y, getBounds().getBottomRight().x, y + bounds.y);
	}

}
