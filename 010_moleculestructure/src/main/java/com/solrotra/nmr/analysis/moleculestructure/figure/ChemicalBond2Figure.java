/*
 * Paints a double bond as two parallel lines, each OFFSET pixels to one side of the segment
 * between the figure's first and last points; the segment itself is not drawn. Each paint
 * recomputes both lines into the list fields, fills the band between them when the background flag
 * is set, then strokes them. getBounds unions those fields into the superclass bounds and pads by
 * OFFSET, so it tracks the latest paint.
 */
package com.solrotra.nmr.analysis.moleculestructure.figure;

import com.solrotra.nmr.process.common.others.NmrDPLog;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;

/**
 * @ClassName: ChemicalBond2Figure
 * @Description:    两条平行线化学键
 */
public class ChemicalBond2Figure extends ChemicalBondFigure {

    /**
     * Each line sits this far from the centre, so the two are about 2 * OFFSET = 6 pixels apart.
     */
    private static final int OFFSET = 3;

    PointList newPointList1 = new PointList();
    PointList newPointList2 = new PointList();

    @Override
    protected void outlineShape(Graphics g) {
        g.setAntialias(SWT.ON);  //  抗锯齿效果

        if (isSelected()) {
            this.setLineColor(selectedLineColor);
        } else {
            this.setLineColor(unselectedLineColor);
        }
        // Foreground colour, since drawPolyline strokes with it.
        g.setForegroundColor(this.getLineColor());

        PointList pl = this.getPoints();

        newPointList1.removeAllPoints();
        newPointList2.removeAllPoints();
        Point f = pl.getFirstPoint();
        Point l = pl.getLastPoint();
        // Axis-aligned bonds shift straight across; e.g. vertical (5,0)-(5,10) gives (2,0)-(2,10)
        // and (8,0)-(8,10).
        if (f.x == l.x) {  // 竖线
            newPointList1.addPoint(f.x - OFFSET, f.y);
            newPointList1.addPoint(l.x - OFFSET, l.y);

            newPointList2.addPoint(f.x + OFFSET, f.y);
            newPointList2.addPoint(l.x + OFFSET, l.y);

        } else if (f.y == l.y) {  // 横线
            newPointList1.addPoint(f.x, f.y - OFFSET);
            newPointList1.addPoint(l.x, l.y - OFFSET);

            newPointList2.addPoint(f.x, f.y + OFFSET);
            newPointList2.addPoint(l.x, l.y + OFFSET);

        } else {
            drawNewPointList(newPointList1, newPointList2, f, l);
        }

        // Filled before the lines are stroked so the strokes sit on top of the fill.
        if(this.isShowBackGround()){
            g.setBackgroundColor(mouseEnterBackGroundColor);
            polygonPointList.removeAllPoints();
            polygonPointList.addAll(newPointList1);
            polygonPointList.addPoint(newPointList2.getLastPoint());
            polygonPointList.addPoint(newPointList2.getFirstPoint());
            g.fillPolygon(polygonPointList);
        }

        g.drawPolyline(newPointList1);
        g.drawPolyline(newPointList2);
    }


    /****************************************
     *  根据直线方程求每根直线向左右的偏移坐标
     *
     *  传入两个端点坐标
     *  获得新的端点坐标，以构成两个平行的直线
     *
     ****************************************/
    private void drawNewPointList(PointList newPl1, PointList newPl2, Point f, Point l){
        if(newPl1 == null || newPl2 == null || f == null || l == null){
            NmrDPLog.proLogger().error("parameter incoming is null in drawNewPointList function!");
            return;
        }
        // Only reached when x differs. Example: f=(0,0), l=(1,1): k=1, putY=putX=3/sqrt(2)≈2.12,
        // rounded to 2; list 1 is (2,-2),(3,-1) and list 2 is (-2,2),(-1,3), so rounding leaves
        // the lines about 5.7 pixels apart.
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


    /**
     * Pads by OFFSET after the union, but only when one of the lines was outside the superclass
     * bounds; otherwise those bounds are returned as is.
     */
    @Override
    public Rectangle getBounds() {
        Rectangle rect = super.getBounds();

        // 将两条平行线的范围并入边界，并向外扩展 OFFSET
        if (newPointList1 == null || newPointList2 == null) {
            return rect;
        }
        if (!rect.contains(newPointList1.getBounds()) || !rect.contains(newPointList2.getBounds())) {
            rect.union(newPointList1.getBounds());
            rect.union(newPointList2.getBounds());
            rect.expand(OFFSET, OFFSET);
        }
        return rect;
    }


}
