/*
 * Paints a bond as a solid wedge: a triangle with its tip at the figure's first point and its base
 * spanning two points offset OFFSET pixels to either side of the last point. Each paint computes
 * two side lines into the list fields, optionally fills a hover band from them, then fills the
 * triangle in the line colour. getBounds widens the superclass bounds with the same fields, so it
 * reflects the most recent paint.
 */
package com.solrotra.nmr.analysis.moleculestructure.figure;

import com.solrotra.nmr.process.common.others.NmrDPLog;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;

/**
 * @ClassName: ChemicalBond1UpFigure
 * @Description:   实心三角形化学键
 */
public class ChemicalBond1UpFigure extends ChemicalBondFigure {

    /**
     * Half the width of the wedge's base and of the hover band, in pixels.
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
        // The line colour is set as the background because fillPolygon uses the background colour;
        // the wedge is filled, not stroked.
        g.setBackgroundColor(this.getLineColor());

        PointList pl = this.getPoints();
        Point first = pl.getFirstPoint();
        Point last = pl.getLastPoint();

        newPointList1.removeAllPoints();
        newPointList2.removeAllPoints();
        if (first.x == last.x) {  // 竖线
            newPointList1.addPoint(first.x - OFFSET, first.y);
            newPointList1.addPoint(last.x - OFFSET, last.y);
            newPointList2.addPoint(first.x + OFFSET, first.y);
            newPointList2.addPoint(last.x + OFFSET, last.y);
        } else if (first.y == last.y) {  // 横线
            newPointList1.addPoint(first.x, first.y - OFFSET);
            newPointList1.addPoint(last.x, last.y - OFFSET);
            newPointList2.addPoint(first.x, first.y + OFFSET);
            newPointList2.addPoint(last.x, last.y + OFFSET);
        } else {
            drawNewPointList(newPointList1, newPointList2, first, last);
        }

        if (this.isShowBackGround()) {
            // The hover fill changes the background colour; pushState and popState restore the
            // line colour before the wedge is filled.
            g.pushState();
            g.setBackgroundColor(mouseEnterBackGroundColor);
            polygonPointList.removeAllPoints();
            polygonPointList.addAll(newPointList1);
            polygonPointList.addPoint(newPointList2.getLastPoint());
            polygonPointList.addPoint(newPointList2.getFirstPoint());
            g.fillPolygon(polygonPointList);
            g.popState();
        }

        PointList newFill = new PointList();
        Point pointTop = new Point();
        // The triangle needs both end points of each list; the lists stay empty when
        // drawNewPointList returned early on null input.
        if (newPointList1 == null || newPointList1.size() != 2) {
            return;
        }
        if (newPointList2 == null || newPointList2.size() != 2) {
            return;
        }

        // 以起点为顶点，两条偏移线的终点为底边，填充三角形
        pointTop.x = first.x;
        pointTop.y = first.y;
        newFill.addPoint(pointTop);
        // Base corners are the last points of the side lines, so for (0,0)-(20,0) the triangle is
        // (0,0),(20,-3),(20,3).
        newFill.addPoint(newPointList1.getLastPoint());
        newFill.addPoint(newPointList2.getLastPoint());
        g.fillPolygon(newFill);
    }


    /****************************************
     *  根据传进来的点，同时往外拉伸，拉伸距离为 OFFSET
     *  1、求出直线方程
     *  2、沿垂直于直线的方向向两侧拉伸
    ****************************************/
    private void drawNewPointList(PointList newPl1, PointList newPl2, Point f, Point l){
        if(newPl1 == null || newPl2 == null || f == null || l == null){
            NmrDPLog.proLogger().error("parameter incoming is null in drawNewPointList function!");
            return;
        }
        // Reached only for sloped segments, so l.x - f.x is non-zero. Example: f=(0,0), l=(3,-4):
        // k=-4/3, putY=3/(5/3)=1.8, putX=2.4, both rounded to 2; k is not positive so list 1 is
        // (-2,-2),(1,-6) and list 2 is (2,2),(5,-2).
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


    // 将两侧偏移线的范围并入边界
    @Override
    public Rectangle getBounds() {
        // Since the wedge base reaches OFFSET past the last point, the side lines are unioned into
        // the bounds when either lies outside them.
        Rectangle rect = super.getBounds();

        if (newPointList1 == null || newPointList2 == null) {
            return rect;
        }
        if (!rect.contains(newPointList1.getBounds()) || !rect.contains(newPointList2.getBounds())) {
            rect.union(newPointList1.getBounds());
            rect.union(newPointList2.getBounds());
        }
        return rect;
    }


}
