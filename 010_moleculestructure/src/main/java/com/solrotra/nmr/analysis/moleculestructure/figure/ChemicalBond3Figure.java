/*
 * Paints a triple bond: the figure's own point list in the middle plus two parallel lines OFFSET
 * pixels to either side of the segment between its first and last points. Each paint recomputes
 * the side lines into the two list fields, fills the band between them when the background flag is
 * set, then strokes all three lines. getBounds widens the superclass bounds with the side-line
 * fields from the most recent paint.
 */
package com.solrotra.nmr.analysis.moleculestructure.figure;

import com.solrotra.nmr.process.common.others.NmrDPLog;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;

/**
 * @ClassName: ChemicalBond3Figure
 * @Description:    三条平行线化学键
 */
public class ChemicalBond3Figure extends ChemicalBondFigure {

    /**
     * Wider than the two-line bonds so three strokes fit; the outer lines end up about 10 pixels
     * apart.
     */
    private static final int OFFSET = 5;

    PointList newPointList1 = new PointList();
    /**
     * Only the outer lines are stored; the middle line is the figure's own point list.
     */
    PointList newPointList3 = new PointList();

    @Override
    protected void outlineShape(Graphics g) {
        g.setAntialias(SWT.ON);  //  抗锯齿效果
        if (isSelected()) {
            this.setLineColor(selectedLineColor);
        } else {
            this.setLineColor(unselectedLineColor);
        }
        g.setForegroundColor(this.getLineColor());


        PointList pl = this.getPoints();
        newPointList1.removeAllPoints();
        newPointList3.removeAllPoints();

        Point f = pl.getFirstPoint();
        Point l = pl.getLastPoint();
        if (f.x == l.x) {  // 竖线
            newPointList1.addPoint(f.x - OFFSET, f.y);
            newPointList1.addPoint(l.x - OFFSET, l.y);

            newPointList3.addPoint(f.x + OFFSET, f.y);
            newPointList3.addPoint(l.x + OFFSET, l.y);

        } else if (f.y == l.y) {  // 横线
            newPointList1.addPoint(f.x, f.y - OFFSET);
            newPointList1.addPoint(l.x, l.y - OFFSET);

            newPointList3.addPoint(f.x, f.y + OFFSET);
            newPointList3.addPoint(l.x, l.y + OFFSET);

        } else {
            drawNewPointList(newPointList1, newPointList3, f, l);
        }

        if (this.isShowBackGround()) {
            g.setBackgroundColor(mouseEnterBackGroundColor);
            // Polygon runs along list 1 then back along list 3 so it covers the whole band around
            // all three lines.
            polygonPointList.removeAllPoints();
            polygonPointList.addAll(newPointList1);
            polygonPointList.addPoint(newPointList3.getLastPoint());
            polygonPointList.addPoint(newPointList3.getFirstPoint());
            g.fillPolygon(polygonPointList);
        }

        g.drawPolyline(newPointList1);
        // The full point list is drawn, including any interior points, while the side lines use
        // only its end points.
        g.drawPolyline(pl);
        g.drawPolyline(newPointList3);
    }


    /****************************************
     *  根据直线方程求每根直线向左右的偏移坐标
     *
     *  传入两个端点坐标
     *  获得新的端点坐标，以构成两侧的平行线
     *
     ****************************************/
    private void drawNewPointList(PointList newPl1, PointList newPl2, Point f, Point l){
        if(newPl1 == null || newPl2 == null || f == null || l == null){
            NmrDPLog.proLogger().error("parameter incoming is null in drawNewPointList function!");
            return;
        }
        // Example: f=(0,0), l=(4,-3): k=-0.75, putY=5/1.25=4, putX=3, exact integers; k is not
        // positive so list 1 is (-3,-4),(1,-7) and list 2 is (3,4),(7,1), each 5 pixels from the
        // middle line.
        double k = (l.y - f.y)*1.0 / (l.x - f.x);  // 斜率

        double k1 = Math.abs(k);
        double putY = OFFSET / Math.sqrt(k1 * k1 + 1);  // 上下偏移的y轴幅度，保证两直线之间的距离等于两倍的偏移值
        double putX = putY * k1;  // 左右偏移的x轴幅度 x = y * |k|
        int leftOffset = (int)Math.round(putX);
        int topOffset = (int)Math.round(putY);

        if(k > 0){ // 斜率大于0
            newPl1.addPoint(f.x + leftOffset, f.y - topOffset);
            newPl1.addPoint(l.x + leftOffset, l.y - topOffset);

            newPl2.addPoint(f.x - leftOffset, f.y + topOffset);
            newPl2.addPoint(l.x - leftOffset, l.y + topOffset);
        }else{ // 斜率小于0
            newPl1.addPoint(f.x - leftOffset, f.y - topOffset);
            newPl1.addPoint(l.x - leftOffset, l.y - topOffset);

            newPl2.addPoint(f.x + leftOffset, f.y + topOffset);
            newPl2.addPoint(l.x + leftOffset, l.y + topOffset);
        }
    }


    // 将两侧平行线的范围并入边界，并向外扩展 OFFSET
    @Override
    public Rectangle getBounds() {
        // After the union it also pads by OFFSET, but only when a side line lay outside the
        // superclass bounds.
        Rectangle rect = super.getBounds();

        if (newPointList1 == null || newPointList3 == null) {
            return rect;
        }
        if (!rect.contains(newPointList1.getBounds()) || !rect.contains(newPointList3.getBounds())) {
            rect.union(newPointList1.getBounds());
            rect.union(newPointList3.getBounds());
            rect.expand(OFFSET, OFFSET);
        }
        return rect;
    }


}
