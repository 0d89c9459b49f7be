/*
 * Transparent figure that draws a horizontal threshold line across its bounds. It also holds the
 * threshold value and a type string that callers switch between the two constants.
 */
package com.solrotra.nmr.process.common.ui.figures;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.graphics.Color;


public class ThreSholdFigure extends Figure {

	public static final String Type_Shold = "Threshold";
	public static final String Type_Move = "Move";
	
	private int y;
	private float threshold;
	/**
	 * Defaults to Type_Shold; setType accepts any string.
	 */
	private String type = Type_Shold;

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public float getThreshold() {
		return threshold;
	}

	public void setThreshold(float threshold) {
		this.threshold = threshold;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ThreSholdFigure(Color foreColor) {
		setOpaque(false);
		setForegroundColor(foreColor);
	}
	
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		// y is used as an absolute coordinate and is not offset by bounds.y.
		graphics.drawLine(getBounds().x, y, getBounds().getBottomRight().x, y);
	}
}
