/*
 * Draws a plain bond as one line between its two endpoints, both scaled by the print zoom ratio,
 * with the line width scaled the same way. Around that line it builds two parallel lines OFFSET
 * away on either side, choosing the vertical, horizontal or slanted case. Those lines serve only
 * the highlight band, filled when isShowBackGround() is true, and getBounds, which reads them
 * after painting to widen the figure's bounds.
 */
package com.solrotra.nmr.process.prints.figures;

import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.prints.utils.PrintResolutionRatio;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;

/**
 * Function: 正常显示的键
 */
public class PrintChemicalBond1Figure extends PrintChemicalBondFigure {

    /**
     * Half the highlight band's width, in unscaled units.
     */
    private static final int OFFSET = 3;
    /**
     * Side lines of the band, two points each; rebuilt on every paint and kept afterwards for
     * getBounds.
     */
    PointList newPointList1 = new PointList();
    PointList newPointList2 = new PointList();

    protected void outlineShape(Graphics g) {
        double zoominratio = PrintResolutionRatio.getInstance().getPrintfZoominRatio();
        // 设置抗锯齿
        g.setAntialias(SWT.ON);
        // 默认使用线条颜色
        setLineColor(PrintChemicalBondFigure.unselectedLineColor);
        g.setForegroundColor(getLineColor());

        PointList pointList = getPoints();
        newPointList1.removeAllPoints();
        newPointList2.removeAllPoints();

        Point firstPoint = pointList.getFirstPoint();
        // Each coordinate is scaled by the zoom ratio and truncated, so (10, 7) at zoom 1.5
        // becomes (15, 10).
        firstPoint.x = (int) (firstPoint.x * zoominratio);
        firstPoint.y = (int) (firstPoint.y * zoominratio);
        Point lastPoint = pointList.getLastPoint();
        lastPoint.x = (int) (lastPoint.x * zoominratio);
        lastPoint.y = (int) (lastPoint.y * zoominratio);

        // 垂直线段
        if(firstPoint.x == lastPoint.x) {
    		// The offset is subtracted or added before truncation, so x = 10 at zoom 1.5 gives 5
    		// on the left and 14 on the right.
    		newPointList1.addPoint((int)(firstPoint.x - OFFSET * zoominratio), firstPoint.y);
    		newPointList1.addPoint((int)(lastPoint.x - OFFSET * zoominratio), lastPoint.y);
            newPointList2.addPoint((int)(firstPoint.x + OFFSET * zoominratio), firstPoint.y);
            newPointList2.addPoint((int)(lastPoint.x + OFFSET * zoominratio), lastPoint.y);
        }
        // 水平线段
        else if(firstPoint.y == lastPoint.y) {
    		newPointList1.addPoint(firstPoint.x, (int)(firstPoint.y - OFFSET * zoominratio));
    		newPointList1.addPoint(lastPoint.x, (int)(lastPoint.y - OFFSET * zoominratio));
            newPointList2.addPoint(firstPoint.x, (int)(firstPoint.y + OFFSET * zoominratio));
            newPointList2.addPoint(lastPoint.x, (int)(lastPoint.y + OFFSET * zoominratio));
        }
        // 倾斜线段
        else {
        	drawNewPointList(newPointList1, newPointList2, firstPoint, lastPoint);
        }

        // 画背景图
        if(isShowBackGround()) {
            setBackgroundColor(mouseEnterBackGroundColor);
            polygonPointList.removeAllPoints();
            polygonPointList.addAll(newPointList1);
            polygonPointList.addPoint(newPointList2.getLastPoint());
            polygonPointList.addPoint(newPointList2.getFirstPoint());
            g.fillPolygon(polygonPointList);
        }
        // The band leaves the stroke unchanged: the bond is still the single line between the
        // scaled endpoints, one unscaled unit wide.
        g.setLineWidth((int) (1.0 * zoominratio));
        g.drawLine(firstPoint, lastPoint);
    }

    /**
     * 将线段两端点沿垂直方向两侧偏移，得到两条平行线的端点并存入newPointList1，newPointList2
     */
    private void drawNewPointList(PointList newPointList1, PointList newPointList2, Point firstPoint, Point lastPoint) {
        double zoominratio = PrintResolutionRatio.getInstance().getPrintfZoominRatio();
        if(newPointList1 == null || newPointList2 == null || firstPoint == null || lastPoint == null) {
            NmrDPLog.proLogger().error("parameter incoming is null in drawNewPointList function!");
            return;
        }
        // Reached only when neither the x nor the y values are equal, so the slope is finite and
        // non-zero.
        double k0 = (lastPoint.y - firstPoint.y) * 1.0 / (lastPoint.x - firstPoint.x);
        double k = Math.abs(k0);
        // y偏移量=OFFSET / Math.sqrt(k*k + 1);
        double yOffset0 = OFFSET * zoominratio / Math.sqrt(k * k + 1);
        // x偏移量=k倍y偏移量
        double xOffset0 = yOffset0*k;

        // For k = 2 at zoom 1 the perpendicular parts 3 / √5 ≈ 1.34 and 2.68 round to 1 and 3.
        int xOffset = (int) Math.round(xOffset0);
        int yOffset = (int) Math.round(yOffset0);

        // 既不是水平直线也不是竖直直线
    	if(k0 > 0) {
    		// A positive slope takes its perpendicular as (+x, −y) and a negative one as (−x, −y);
    		// newPointList1 always lies on the smaller-y side.
    		newPointList1.addPoint(firstPoint.x + xOffset, firstPoint.y - yOffset);
    		newPointList1.addPoint(lastPoint.x + xOffset, lastPoint.y - yOffset);
            newPointList2.addPoint(firstPoint.x - xOffset, firstPoint.y + yOffset);
            newPointList2.addPoint(lastPoint.x - xOffset, lastPoint.y + yOffset);
        }
    	else {
    		newPointList1.addPoint(firstPoint.x - xOffset, firstPoint.y - yOffset);
    		newPointList1.addPoint(lastPoint.x - xOffset, lastPoint.y - yOffset);
            newPointList2.addPoint(firstPoint.x + xOffset, firstPoint.y + yOffset);
            newPointList2.addPoint(lastPoint.x + xOffset, lastPoint.y + yOffset);
        }
    }

    @Override
    public Rectangle getBounds() {
        // Includes both side lines so that the band, which can reach past the line itself, lies
        // within the bounds.
        Rectangle rectangle = super.getBounds();
        if(newPointList1 == null || newPointList2 == null) {
            return rectangle;
        }
        if(!rectangle.contains(newPointList1.getBounds()) || !rectangle.contains(newPointList2.getBounds())) {
            rectangle.union(newPointList1.getBounds());
            rectangle.union(newPointList2.getBounds());
        }
        return rectangle;
    }
}
