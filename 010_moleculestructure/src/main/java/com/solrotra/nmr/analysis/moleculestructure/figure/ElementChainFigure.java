/*
 * Draws a black antialiased polyline between a start point and an end point, with the path's
 * points supplied by DrawElementChainUtil from the two points given through the setters. The
 * figure keeps no other state and recomputes the path on every paint.
 */
package com.solrotra.nmr.analysis.moleculestructure.figure;

import com.solrotra.nmr.analysis.moleculestructure.util.DrawElementChainUtil;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.swt.SWT;

/**
 *
 *  解释：元素补全链Figure
 */
public class ElementChainFigure extends Figure {


    private Point startPoint = null;
    private Point endPoint = null;

    /**
     * The start and end are read only at paint time, so callers set both and then repaint.
     */
    public void setStartPoint(Point startPoint) {
        this.startPoint = startPoint;
    }

    public void setEndPoint(Point endPoint) {
        this.endPoint = endPoint;
    }

    /* (non-Javadoc)
     * @see org.eclipse.draw2d.Figure#paintFigure(org.eclipse.draw2d.Graphics)
     */
    @Override
    protected void paintFigure(Graphics graphics) {
        super.paintFigure(graphics);
        //画链
        PointList pointList = DrawElementChainUtil.getElementChainPointList(startPoint, endPoint);
        graphics.setForegroundColor(ColorConstants.black);
        graphics.setAntialias(SWT.ON); //防止锯齿
        graphics.drawPolyline(pointList);
    }

}
