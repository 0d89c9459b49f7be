/*
 * Draws the outline of the rectangle spanned by a start point and an end point; nothing is drawn
 * while either point is unset.
 */
package com.solrotra.nmr.analysis.moleculestructure.figure;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 *
 *  解释：画矩形框Figure
 */
public class RectangleFigure extends Figure {


    private Point startPoint = null;
    private Point endPoint = null;

    public void setStartPoint(Point startPoint) {
        this.startPoint = startPoint;
    }

    public void setEndPoint(Point endPoint) {
        this.endPoint = endPoint;
    }

    /**
     * (non-Javadoc)
     *
     * @see org.eclipse.draw2d.Figure#paintFigure(org.eclipse.draw2d.Graphics)
     */
    @Override
    protected void paintFigure(Graphics graphics) {
        super.paintFigure(graphics);
        if (startPoint == null || endPoint == null) {
            return;
        }
        // Building the rectangle from two points normalizes it, so it comes out the same whichever
        // of the two points is the top-left corner.
        Rectangle rect = new Rectangle(startPoint, endPoint);
        graphics.setForegroundColor(ColorConstants.black);
        graphics.drawRectangle(rect);
    }

}
