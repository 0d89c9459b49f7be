package com.solrotra.nmr.sequence.core.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

/**
 * If Element holds slices that run only while its condition holds. The slices layout leaves out an
 * IfFigure whose condition is false; a shown one draws a pair of brackets with "if" inside.
 * 
 * @see ControlFigure
 */
public class IfFigure extends ControlFigure {

	/**
	 * True until the edit part has evaluated the condition to false.
	 */
	private boolean condition = true;

	public boolean isCondition() {
		return condition;
	}

	public void setCondition(boolean condition) {
		this.condition = condition;
		revalidate();
	}

	@Override
	public void paintFigure(Graphics g) {
		super.paintFigure(g);
		Rectangle r = bounds;
		int oldLineWidth = g.getLineWidth();
		g.setLineWidth(2);
		Color oldColor = g.getForegroundColor();
		g.setForegroundColor(ColorConstants.darkGreen);

		g.drawLine(r.x + 10, r.y, r.x, r.y + 10);
		g.drawLine(r.x, r.y + 10, r.x, r.y + r.height - 10);
		g.drawLine(r.x, r.y + r.height - 10, r.x + 10, r.y + r.height);

		g.drawLine(r.x + r.width - 10, r.y, r.x + r.width, r.y + 10);
		g.drawLine(r.x + r.width, r.y + 10, r.x + r.width, r.y + r.height - 10);
		g.drawLine(r.x + r.width, r.y + r.height - 10, r.x + r.width - 10, r.y + r.height);
		g.drawText("if", r.x + 4, r.y + 10);
		g.setLineWidth(oldLineWidth);
		g.setForegroundColor(oldColor);
	}
}
