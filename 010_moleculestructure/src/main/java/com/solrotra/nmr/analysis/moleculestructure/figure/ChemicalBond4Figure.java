/*
 * Paints a quadruple bond as four parallel lines around the segment between the figure's first and
 * last points: an inner pair OFFSET pixels to either side and an outer pair 3 * OFFSET away,
 * giving spacing of about 2 * OFFSET. Each paint recomputes all four lines into the list fields,
 * fills the band spanned by the outer pair when the background flag is set, then strokes the four
 * lines. getBounds unions the four fields into the superclass bounds.
 */
package com.solrotra.nmr.analysis.moleculestructure.figure;

import com.solrotra.nmr.process.common.others.NmrDPLog;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;

/**
 * @ClassName: ChemicalBond4Figure
 * @Description:    四条平行线化学键，内侧偏移 OFFSET，外侧偏移 3 * OFFSET
 */
public class ChemicalBond4Figure extends ChemicalBondFigure {

    /**
     * Inner lines sit at OFFSET, outer at 3 * OFFSET = 9, so adjacent lines are 6 pixels apart.
     */
    private static final int OFFSET = 3;

    PointList newPointList1 = new PointList();
    PointList newPointList2 = new PointList();

    /**
     * Outer pair; lists 1 and 3 lie on one side of the bond, lists 2 and 4 on the other.
     */
    PointList newPointList3 = new PointList();
    PointList newPointList4 = new PointList();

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
        newPointList3.removeAllPoints();
        newPointList4.removeAllPoints();

        Point f = pl.getFirstPoint();
        Point l = pl.getLastPoint();
        if (f.x == l.x) {  // 竖线
            newPointList1.addPoint(f.x - OFFSET, f.y);
            newPointList1.addPoint(l.x - OFFSET, l.y);

            newPointList2.addPoint(f.x + OFFSET, f.y);
            newPointList2.addPoint(l.x + OFFSET, l.y);

            // E.g. vertical (10,0)-(10,20) yields x = 7, 13, 1 and 19 for lists 1 to 4.
            newPointList3.addPoint(f.x - 3*OFFSET, f.y);
            newPointList3.addPoint(l.x - 3*OFFSET, l.y);

            newPointList4.addPoint(f.x + 3*OFFSET, f.y);
            newPointList4.addPoint(l.x + 3*OFFSET, l.y);

        } else if (f.y == l.y) {  // 横线
            newPointList1.addPoint(f.x, f.y - OFFSET);
            newPointList1.addPoint(l.x, l.y - OFFSET);

            newPointList2.addPoint(f.x, f.y + OFFSET);
            newPointList2.addPoint(l.x, l.y + OFFSET);

            newPointList3.addPoint(f.x, f.y - 3*OFFSET);
            newPointList3.addPoint(l.x, l.y - 3*OFFSET);

            newPointList4.addPoint(f.x, f.y + 3*OFFSET);
            newPointList4.addPoint(l.x, l.y + 3*OFFSET);

        } else {
            // Same routine called with the two distances; each call shifts both end points
            // equally, so every pair stays parallel to the bond.
            drawNewPointList(newPointList1, newPointList2, f, l, OFFSET);
            drawNewPointList(newPointList3, newPointList4, f, l, 3*OFFSET);
        }

        if (this.isShowBackGround()) {
            g.setBackgroundColor(mouseEnterBackGroundColor);
            polygonPointList.removeAllPoints();
            // The hover fill uses the outer pair, so it covers all four lines.
            polygonPointList.addAll(newPointList3);
            polygonPointList.addPoint(newPointList4.getLastPoint());
            polygonPointList.addPoint(newPointList4.getFirstPoint());
            g.fillPolygon(polygonPointList);
        }

        g.drawPolyline(newPointList1);
        g.drawPolyline(newPointList2);
        g.drawPolyline(newPointList3);
        g.drawPolyline(newPointList4);
    }


    /****************************************
     *  根据直线方程求每根直线向左右的偏移坐标
     *
     *  传入两个端点坐标和偏移距离
     *  获得新的端点坐标，以构成两侧的平行线
     *
     ****************************************/
    private void drawNewPointList(PointList newPl1, PointList newPl2, Point f, Point l, final int moveDistance){
        // A non-positive distance is logged and skipped as well, leaving the lists empty.
        if(newPl1 == null || newPl2 == null || f == null || l == null || moveDistance <= 0){
            NmrDPLog.proLogger().error("parameter incoming is null in drawNewPointList function!");
            return;
        }
        // Example with moveDistance 9 and f=(0,0), l=(3,4): k≈1.33, putY=9/(5/3)=5.4, putX=7.2,
        // rounded to 5 and 7; k>0 so list 3 is (7,-5),(10,-1) and list 4 is (-7,5),(-4,9).
        double k = (l.y - f.y)*1.0 / (l.x - f.x);  // 斜率

        double k1 = Math.abs(k);
        double putY = moveDistance / Math.sqrt(k1 * k1 + 1);  // 上下偏移的y轴幅度，保证两直线之间的距离等于两倍的偏移值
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
     * Unlike the other bonds it unions all four lists without first checking containment and adds
     * no padding.
     */
    @Override
    public Rectangle getBounds() {
        Rectangle rect = super.getBounds();

        if (newPointList1 != null && newPointList2 != null && newPointList3 != null && newPointList4 != null) {
            rect.union(newPointList1.getBounds());
            rect.union(newPointList2.getBounds());

            rect.union(newPointList3.getBounds());
            rect.union(newPointList4.getBounds());
        }
        return rect;
    }

}
