/*
 * Draws a bond as a wedge filled with evenly spaced short cross lines, scaled by the print zoom
 * ratio. outlineShape scales the two bond endpoints and builds two lines parallel to the bond, one
 * on each side at OFFSET. It can fill the band between them as a highlight, then uses the first
 * endpoint as the apex of a triangle whose base joins the far ends of the two parallel lines.
 * shiftBaseLineTowardsVertexInTriangle slides that base toward the apex in LINE_DISTANCE steps,
 * using LinearEquation, shiftLineTowardsPoint and findIntersection to collect one cross line per
 * step. The parallel lines stay in fields after painting so getBounds can include them, and the
 * cross-line endpoints can be read through getters.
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
 * Function: 以等距短线填充三角形显示的键
 */
public class PrintChemicalBond1DownFigure extends PrintChemicalBondFigure {

    /**
     * Half the wedge's base width, in unscaled units; outlineShape and drawNewPointList multiply
     * it by the zoom ratio before use.
     */
    private static final int OFFSET = 4;
    // 线间距
    private static final int LINE_DISTANCE = 6;
    /**
     * Endpoints of the two parallel side lines, two points each; cleared and rebuilt on every
     * outlineShape call and read afterwards by getBounds.
     */
    PointList newPointList1 = new PointList();
    PointList newPointList2 = new PointList();

    /**
     * Endpoints of the cross lines: the points at index i in both lists form one line, the first
     * list lying on the side toward newPointList1 and the second toward newPointList2.
     */
    PointList equidistantPointList1 = new PointList();
    PointList equidistantPointList2 = new PointList();

    public PointList getEquidistantPointList1() {
        return equidistantPointList1;
    }

    public PointList getEquidistantPointList2() {
        return equidistantPointList2;
    }

    protected void outlineShape(Graphics g) {
        double zoominratio = PrintResolutionRatio.getInstance().getPrintfZoominRatio();
        // Truncated to whole pixels, so OFFSET 4 at zoom 1.5 gives 6.
        int newOffset = (int) (OFFSET * zoominratio);
        // 设置抗锯齿
        g.setAntialias(SWT.ON);
        // 默认两条线都使用线条颜色
        setLineColor(PrintChemicalBondFigure.unselectedLineColor);
        g.setForegroundColor(getLineColor());

        PointList pointList = getPoints();
        Point firstPoint = pointList.getFirstPoint();
        // Each coordinate is scaled by the zoom ratio and truncated, so (10, 7) at zoom 1.5
        // becomes (15, 10); every later step works in these scaled coordinates.
        firstPoint.x = (int) (firstPoint.x * zoominratio);
        firstPoint.y = (int) (firstPoint.y * zoominratio);
        Point lastPoint = pointList.getLastPoint();
        lastPoint.x = (int) (lastPoint.x * zoominratio);
        lastPoint.y = (int) (lastPoint.y * zoominratio);

        newPointList1.removeAllPoints();
        newPointList2.removeAllPoints();

        // 垂直线段
        if(firstPoint.x == lastPoint.x) {
    		// Equal x means a vertical bond, where the slope in drawNewPointList would divide by
    		// zero, so the side lines are shifted along x only.
    		newPointList1.addPoint(firstPoint.x - newOffset, firstPoint.y);
    		newPointList1.addPoint(lastPoint.x - newOffset, lastPoint.y);
            newPointList2.addPoint(firstPoint.x + newOffset, firstPoint.y);
            newPointList2.addPoint(lastPoint.x + newOffset, lastPoint.y);
        }
        // 水平线段
        else if(firstPoint.y == lastPoint.y) {
    		// A horizontal bond has slope zero, so the side lines are shifted along y only.
    		newPointList1.addPoint(firstPoint.x, firstPoint.y - newOffset);
    		newPointList1.addPoint(lastPoint.x, lastPoint.y - newOffset);
            newPointList2.addPoint(firstPoint.x, firstPoint.y + newOffset);
            newPointList2.addPoint(lastPoint.x, lastPoint.y + newOffset);
        }
        // 倾斜线段
        else {
    		// Any other slope needs the perpendicular offset split into an x part and a y part.
    		drawNewPointList(newPointList1, newPointList2, firstPoint, lastPoint);
        }

        // 画背景图
        if(isShowBackGround()) {
            // pushState and popState keep the highlight colour from changing the graphics state
            // used by the cross lines drawn below.
            g.pushState();
            g.setBackgroundColor(mouseEnterBackGroundColor);
            polygonPointList.removeAllPoints();
            // The polygon runs along newPointList1 from first to last, then back along
            // newPointList2 from last to first, so its edges trace the band without crossing.
            polygonPointList.addAll(newPointList1);
            polygonPointList.addPoint(newPointList2.getLastPoint());
            polygonPointList.addPoint(newPointList2.getFirstPoint());
            g.fillPolygon(polygonPointList);
            g.popState();
        }

        PointList triangle = new PointList();
        Point topPoint = new Point();
        // The triangle needs both side lines to hold exactly two points; otherwise nothing more is
        // drawn.
        if(newPointList1 == null || newPointList1.size() != 2
                || newPointList2 == null || newPointList2.size() != 2) {
            return;
        }

        // The apex is the scaled first endpoint and the base joins the far ends of the two side
        // lines, so the wedge starts as a point at the first endpoint and is 2 × newOffset wide at
        // the last.
        topPoint.x = firstPoint.x;
        topPoint.y = firstPoint.y;
        triangle.addPoint(topPoint);
        triangle.addPoint(newPointList1.getLastPoint());
        triangle.addPoint(newPointList2.getLastPoint());
        equidistantPointList1.removeAllPoints();
        equidistantPointList2.removeAllPoints();
        // The cross-line lists are cleared just before this call, so if it returns early they stay
        // empty and the check below skips drawing.
        shiftBaseLineTowardsVertexInTriangle(triangle.getPoint(0), triangle.getPoint(1), triangle.getPoint(2), equidistantPointList1, equidistantPointList2);
        if(equidistantPointList1 == null || equidistantPointList1.size() == 0 || equidistantPointList2 == null || equidistantPointList2.size() == 0) {
            return;
        }
        
        // 设置线条宽度
        g.setLineWidth((int) (1.0 * zoominratio));

        // Each loop step in shiftBaseLineTowardsVertexInTriangle adds one point to both lists, so
        // their sizes normally match; the minimum keeps indexing within each.
        int pointNum = Math.min(equidistantPointList1.size(), equidistantPointList2.size());
        for(int i = 0; i < pointNum; i++) {
            // Each line joins the two sides of the triangle at the same shift step.
            g.drawLine(equidistantPointList1.getPoint(i), equidistantPointList2.getPoint(i));
        }
    }

    /**
     * 将线段两端点沿垂直方向两侧偏移，得到两条平行线的端点并存入newPointList1，newPointList2
     */
    private void drawNewPointList(PointList newPointList1, PointList newPointList2, Point firstPoint, Point lastPoint) {
        double zoominratio = PrintResolutionRatio.getInstance().getPrintfZoominRatio();
        double newOffset = OFFSET * zoominratio;
        if(newPointList1 == null || newPointList2 == null || firstPoint == null || lastPoint == null) {
            NmrDPLog.proLogger().error("parameter incoming is null in drawNewPointList function!");
            return;
        }
        // Callers reach this only for segments that are neither vertical nor horizontal, so the x
        // difference is never zero and k0 is a finite, non-zero slope.
        double k0 = (lastPoint.y - firstPoint.y) * 1.0 / (lastPoint.x - firstPoint.x);
        double k = Math.abs(k0);
        // y偏移量=OFFSET / Math.sqrt(k*k + 1);
        double yOffset0 = newOffset / Math.sqrt(k * k + 1);
        // x偏移量=k倍y偏移量
        double xOffset0 = yOffset0 * k;

        // The vector (k, 1) / √(k² + 1) scaled by newOffset is perpendicular to the bond; for k =
        // 1 and newOffset 4 both parts are about 2.83 and round to 3.
        int xOffset = (int) Math.round(xOffset0);
        int yOffset = (int) Math.round(yOffset0);

        // 既不是水平直线也不是竖直直线
    	if(k0 > 0) {
    		// For a positive slope the perpendicular is taken as (+x, −y) and for a negative slope
    		// as (−x, −y); either way newPointList1 lies on the smaller-y side and newPointList2
    		// mirrors it.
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
        // Widens the figure's bounds to cover both side lines, which lie up to newOffset beyond
        // the bond itself, so the highlight band and the wedge fall inside the reported area.
        Rectangle rectangle = super.getBounds();
        if(newPointList1 == null || newPointList2 == null) {
            return rectangle;
        }
        // The union is done only when a side line reaches outside the current rectangle.
        if(!rectangle.contains(newPointList1.getBounds()) || !rectangle.contains(newPointList2.getBounds())) {
            rectangle.union(newPointList1.getBounds());
            rectangle.union(newPointList2.getBounds());
        }
        return rectangle;
    }

    /**
     * 将底边p1p2按固定间距逐步向顶点vertex平移，记录每条平移线与两腰的交点
     * @param vertex 顶点
     * @param p1
     * @param p2 vertex p1 p2 组成一个三角形
     * @param pList1
     * @param pList2 存储等距平行线的端点
     */
    private void shiftBaseLineTowardsVertexInTriangle(Point vertex, Point p1, Point p2, PointList pList1, PointList pList2) {
        double zoominratio = PrintResolutionRatio.getInstance().getPrintfZoominRatio();
        // Spacing is truncated after scaling, so LINE_DISTANCE 6 at zoom 1.5 gives 9.
        int newLineDistance = (int)(LINE_DISTANCE * zoominratio);

        if(vertex == null || p1 == null || p2 == null || pList1 == null || pList2 == null) {
            NmrDPLog.proLogger().error("The param is null in shiftBaseLineTowardsVertexInTriangle function!");
            return;
        }
        // Clears the output lists so that they end up holding only this triangle's cross lines.
        if(pList1.size() > 0) {
            pList1.removeAllPoints();
        }
        if(pList2.size() > 0) {
            pList2.removeAllPoints();
        }
        // The two sides run from the vertex to each base end; the base p1p2 is the line that gets
        // shifted.
        LinearEquation lineV2P1 = new LinearEquation(vertex, p1);
        LinearEquation lineV2P2 = new LinearEquation(vertex, p2);
        LinearEquation lineP2P = new LinearEquation(p1, p2);

        double lineP2P_a = lineP2P.getA();
        double lineP2P_b = lineP2P.getB();
        double lineP2P_c = lineP2P.getC();
        // 点到直线的距离
        double distance = Math.abs(lineP2P_a * vertex.x + lineP2P_b * vertex.y + lineP2P_c) / Math.sqrt(lineP2P_a * lineP2P_a + lineP2P_b * lineP2P_b);
        // 向顶点移动底线，直到越过顶点
        for(int i = 0; distance > i * newLineDistance; i++) {
            // Step i shifts the base by i × spacing, starting with the base itself at i = 0 and
            // stopping before the vertex: distance 20 with spacing 6 gives shifts 0, 6, 12 and 18,
            // so four cross lines.
            LinearEquation newBaseLine = shiftLineTowardsPoint(lineP2P, vertex, i * newLineDistance);
            if(newBaseLine == null) {
                break;
            }
            Point intersection1 = findIntersection(lineV2P1, newBaseLine);
            Point intersection2 = findIntersection(lineV2P2, newBaseLine);
            // A missing intersection with either side ends the loop, so both lists keep the same
            // length.
            if(intersection1 == null || intersection2 == null) {
                break;
            }
            pList1.addPoint(intersection1);
            pList2.addPoint(intersection2);
        }
    }

    /**
     * 将直线向point所在一侧平移distance距离
     * @param line 原线
     * @param point 平移方向上的点
     * @param distance 平移距离
     * @return 平移后的线
     */
    private LinearEquation shiftLineTowardsPoint(LinearEquation line, Point point, int distance) {
        if(line == null || point == null) {
            NmrDPLog.proLogger().error("The param is null in shiftLineTowardsPoint function!");
            return null;
        }

        int x = point.x;
        int y = point.y;

        double a = line.getA();
        double b = line.getB();
        double c = line.getC();

        // 计算点带入当前线后的值
        double position = a * x + b * y + c;

        // 判断点在线的哪侧
        boolean towardsPoint = position > 0;

        // 计算新线的 C 值
        double magnitude = Math.sqrt(a * a + b * b);
        // Moving toward the point must reduce the point's value a·x + b·y + c by distance × √(a² +
        // b²); line x = 0 (a 1, b 0, c 0) with point (10, 0) gives position 10, and distance 6
        // yields c = −6, the line x = 6. A point exactly on the line is treated as lying on the
        // negative side.
        double newC = c + (towardsPoint ? -1 : 1) * distance * magnitude;

        return new LinearEquation(a, b, newC);
    }

    // 计算两直线交点
    private Point findIntersection(LinearEquation line1, LinearEquation line2) {
        if(line1 == null || line2 == null) {
            NmrDPLog.proLogger().error("The param is null in findIntersection function!");
            return null;
        }
        double a1 = line1.getA();
        double b1 = line1.getB();
        double c1 = line1.getC();
        double a2 = line2.getA();
        double b2 = line2.getB();
        double c2 = line2.getC();

        // Solves a1·x + b1·y = −c1 and a2·x + b2·y = −c2 by Cramer's rule; a determinant within
        // 1e-10 of zero counts as parallel and yields null.
        double determinant = a1 * b2 - a2 * b1;

        if (Math.abs(determinant) < 1e-10) {
            NmrDPLog.proLogger().error("The two lines are parallel or coincide!");
            return null;
        }
        else {
            double x0 = (b1 * c2 - b2 * c1) / determinant;
            double y0 = (a2 * c1 - a1 * c2) / determinant;

            // Rounded to the nearest pixel, so each intersection is exact only to within half a
            // pixel.
            int x = (int) Math.round(x0);
            int y = (int) Math.round(y0);

            return new Point(x, y);
        }
    }

    // 直线 ax+by+c=0
    private class LinearEquation {
        // 直线 ax+by+c=0
        private double a = 0.0;
        private double b = 0.0;
        private double c = 0.0;

        /**
         * Builds a line directly from its coefficients, as shiftLineTowardsPoint does to keep the
         * original a and b.
         */
        public LinearEquation(double a, double b, double c) {
            this.a = a;
            this.b = b;
            this.c = c;
        }

        /**
         * Builds the line through two points; with a null point the coefficients stay 0.0.
         */
        public LinearEquation(Point p1, Point p2) {
            calculateLinearBy2Point(p1, p2);
        }

        /**
         * 由两个点获得直线
         * @param p1
         * @param p2
         */
        public void calculateLinearBy2Point(Point p1, Point p2) {
            if(p1 == null || p2 == null) {
                NmrDPLog.proLogger().error("The param is null in calculateLinearBy2Point function!");
                return;
            }
            // a = Δy and b = −Δx form the segment's normal, and c makes p1 satisfy the equation;
            // p1 (0, 0) and p2 (4, 2) give 2x − 4y = 0.
            this.a = p2.y-p1.y;
            this.b = p1.x-p2.x;
            this.c = -(this.a*p1.x + this.b*p1.y);
        }

        public double getA() {
            return a;
        }

        public void setA(double a) {
            this.a = a;
        }

        public double getB() {
            return b;
        }

        public void setB(double b) {
            this.b = b;
        }

        public double getC() {
            return c;
        }

        public void setC(double c) {
            this.c = c;
        }
    }
}
