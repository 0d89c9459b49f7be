/*
 * Draws a red guide line through the focus point, vertical across the figure's height for TOP and
 * horizontal across its width for LEFT.
 */
package com.solrotra.nmr.process.diagram2d.figure;

import com.solrotra.nmr.process.common.editor.models.helper.LayoutOrient;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;

public class PointLineFigure extends Figure {

	private Point focusPoint = null;

	private LayoutOrient orient;

	public PointLineFigure(LayoutOrient orient) {
		super();
		this.orient = orient;
	}

	public void setFocusPoint(Point focusPoint) {
		this.focusPoint = focusPoint;
	}

	/**
	 * Replaces Figure.paint entirely, so no border or children are painted; nothing is drawn
	 * without a focus point or for other orientations.
	 */
	@Override
	public void paint(Graphics graphics) {
		if (orient.equals(LayoutOrient.TOP)) {
			if (focusPoint != null) {
				graphics.setForegroundColor(ColorConstants.red);
				graphics.drawLine(focusPoint.x, bounds.y, focusPoint.x,
						bounds.y + bounds.height);
			}
		} else {
			if (orient.equals(LayoutOrient.LEFT)) {
				if (focusPoint != null) {
					graphics.setForegroundColor(ColorConstants.red);
					graphics.drawLine(bounds.x, focusPoint.y, bounds.x
							+ bounds.width, focusPoint.y);
				}
			}
		}

	}

}
