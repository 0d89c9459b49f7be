/*
 * Paints a single bond between the figure's first and last points and, when the background flag is
 * set, fills a band around it. Each paint computes two lines shifted OFFSET pixels to either side,
 * keeps them in the list fields, builds the hover polygon from them and then calls the superclass
 * outlineShape. getBounds reads the same fields, so the area it adds reflects the most recent
 * paint.
 */
package com.solrotra.nmr.analysis.moleculestructure.figure;

import com.solrotra.nmr.process.common.others.NmrDPLog;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;

/**
 * @ClassName: ChemicalBond1Figure
 * @Description:    化学键（单键）图形
 */
public class ChemicalBond1Figure extends ChemicalBondFigure {

    /**
     * Pixel distance of each side line from the bond, so the hover band is about 2 * OFFSET wide.
     */
    private static final int OFFSET = 3;

    /**
     * Fields rather than locals so getBounds can read the lines from the last paint; they are
     * cleared and refilled on every paint.
     */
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
        g.setForegroundColor(this.getLineColor());

        PointList pl = this.getPoints();
        newPointList1.removeAllPoints();
        newPointList2.removeAllPoints();

        // Vertical and horizontal cases are offset directly, which also keeps drawNewPointList
        // from dividing by a zero x difference.
        Point first = pl.getFirstPoint();
        Point last = pl.getLastPoint();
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
            g.setBackgroundColor(mouseEnterBackGroundColor);
            polygonPointList.removeAllPoints();
            // List 1 forward then list 2 backward keeps the polygon edges from crossing; e.g.
            // (0,10)-(20,10) gives (0,7),(20,7),(20,13),(0,13).
            polygonPointList.addAll(newPointList1);
            polygonPointList.addPoint(newPointList2.getLastPoint());
            polygonPointList.addPoint(newPointList2.getFirstPoint());
            g.fillPolygon(polygonPointList);
        }
        super.outlineShape(g);
    }


    /****************************************
     *  根据直线方程求每根直线向左右的偏移坐标
     *
     *  传入两个端点坐标
     *  获得新的端点坐标，以构成两个平行的直线
     *
     ****************************************/
    private void drawNewPointList(PointList newPl1, PointList newPl2, Point f, Point l){
        // On null input it logs and adds no points, leaving the lists empty.
        if(newPl1 == null || newPl2 == null || f == null || l == null){
            NmrDPLog.proLogger().error("parameter incoming is null in drawNewPointList function!");
            return;
        }
        // Example: f=(0,0), l=(4,3) gives k=0.75, putY=2.4, putX=1.8, both rounded to 2; k>0 so
        // list 1 is (2,-2),(6,1) and list 2 is (-2,2),(2,5).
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
     * Unions the side lines into the superclass bounds only when one of them lies outside those
     * bounds.
     */
    @Override
    public Rectangle getBounds() {
        Rectangle rect = super.getBounds();

        // 将两侧平行线的范围并入边界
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
