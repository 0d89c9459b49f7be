/*
 * Draws a double bond for printing as two parallel segments, each 3 units (times the print zoom
 * ratio) to one side of the connection's scaled end points. outlineShape scales the first and last
 * points by the shared print zoom ratio. It then rebuilds newPointList1 and newPointList2, by
 * straight axis shifts for vertical or horizontal bonds or through drawNewPointList for slanted
 * ones. It optionally fills the band between them and strokes both lines. The two lists are fields
 * rebuilt on each paint, so getBounds sees the geometry of the last paint.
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
 * 描述:
 * 	双键(用上下各偏移3的两条线段)
 **/
public class PrintChemicalBond2Figure extends PrintChemicalBondFigure{
	/** 将原始的PointList向上(左)偏移3*/
	PointList newPointList1;
	/** 将原始的PointList向下(右)偏移3*/
	PointList newPointList2;

	/**
	 * Distance of each line from the bond before scaling, used by the axis-aligned shifts and by
	 * the getBounds margin.
	 */
	private static final int OFFSET = 3;	//点偏移量

	public PrintChemicalBond2Figure() {
		newPointList1 = new PointList();
		newPointList2 = new PointList();
	}
	
	public PointList getNewPointList1() {
		return newPointList1;
	}

	public PointList getNewPointList2() {
		return newPointList2;
	}

	@Override
	protected void outlineShape(Graphics g) {
		// Every coordinate and offset below is multiplied by this ratio.
		double zoominratio = PrintResolutionRatio.getInstance().getPrintfZoominRatio();
		
		g.setAntialias(SWT.ON);

		/**
		 * 打印时化学键统一用黑色
		 */
		setLineColor(PrintChemicalBondFigure.unselectedLineColor);

		//设置画笔颜色
		g.setForegroundColor(getLineColor());

		PointList pointList = getPoints(); // 原化学键的2点点集
		// The lists are reused across paints, so they must be emptied first; otherwise each paint
		// would append two more points and draw extra segments.
		newPointList1.removeAllPoints(); //	向上(左)偏移3之后的化学键
		newPointList2.removeAllPoints(); // 向下(右)偏移3之后的化学键
		
		Point firstPoint = pointList.getFirstPoint();
		// Scaled values are truncated to int, e.g. x = 105 at ratio 1.5 gives 157.
		firstPoint.x = (int)(firstPoint.x * zoominratio);
		firstPoint.y = (int)(firstPoint.y * zoominratio);
		Point lastPoint = pointList.getLastPoint();
		lastPoint.x = (int)(lastPoint.x * zoominratio);
		lastPoint.y = (int)(lastPoint.y * zoominratio);
		// A vertical bond is shifted purely along x. This branch also keeps the slope division in
		// drawNewPointList from ever seeing equal x values.
		if (firstPoint.x == lastPoint.x) {
			// x相等直接加/减3
			newPointList1.addPoint((int)(firstPoint.x-OFFSET*zoominratio), firstPoint.y);
			newPointList1.addPoint((int)(lastPoint.x-OFFSET*zoominratio), lastPoint.y);
			newPointList2.addPoint((int)(firstPoint.x+OFFSET*zoominratio), firstPoint.y);
			newPointList2.addPoint((int)(lastPoint.x+OFFSET*zoominratio), lastPoint.y);
		} else if (firstPoint.y == lastPoint.y) {
			// y相等直接加/减3
			newPointList1.addPoint(firstPoint.x, (int)(firstPoint.y-OFFSET*zoominratio));
			newPointList1.addPoint(lastPoint.x, (int)(lastPoint.y-OFFSET*zoominratio));
			newPointList2.addPoint(firstPoint.x, (int)(firstPoint.y+OFFSET*zoominratio));
			newPointList2.addPoint(lastPoint.x, (int)(lastPoint.y+OFFSET*zoominratio));
		} else {
			//画上下平行的两条线(双键)
			drawNewPointList(newPointList1, newPointList2, firstPoint, lastPoint);
		}
		
		// 是否填充背景色(填充范围为上下各偏移3的两条线围成的多边形)
		if(isShowBackGround()){
			// The polygon walks newPointList1 from first to last, then newPointList2 from last
			// back to first, so its four corners go around the band without crossing edges.
			g.setBackgroundColor(mouseEnterBackGroundColor);
			polygonPointList.removeAllPoints();
			polygonPointList.addAll(newPointList1);
			polygonPointList.addPoint(newPointList2.getLastPoint());
			polygonPointList.addPoint(newPointList2.getFirstPoint());
			g.fillPolygon(polygonPointList);
		}
		
		//设置线宽
		g.setLineWidth((int)(1*zoominratio));
		
		//画化学键
		g.drawPolyline(newPointList1); // 画向上(左)偏移3的线
		g.drawPolyline(newPointList2); // 画向下(右)偏移3的线
	}
	
	/**
	 * 画上下平行的两条线(双键)
	 * @param newPointList1 直线左边
	 * @param newPointList2 直线右边
	 * @param firstPoint 第1个点
	 * @param lastPoint 第2个点
	 */
	private void drawNewPointList(PointList newPointList1,PointList newPointList2,Point firstPoint,Point lastPoint){
		double zoominratio = PrintResolutionRatio.getInstance().getPrintfZoominRatio();
		
		if(newPointList1 == null
				|| newPointList2 == null
				|| firstPoint == null
				|| lastPoint == null){
			// On any null argument the method logs and returns, leaving both lists empty so no
			// lines are drawn.
			NmrDPLog.proLogger().error("parameter incoming is null in drawNewPointList function!");
			return;
		}
		
		// Reached only when the x coordinates differ, so the divisor is never zero; the y values
		// also differ, so the slope is never zero.
		double k0 = (lastPoint.y - firstPoint.y)*1.0/(lastPoint.x - firstPoint.x);
		double k = Math.abs(k0);
		double tmp = 1 + k * k;
		
		// The offsets are the components of a perpendicular of length 3×ratio: dividing by
		// sqrt(1+k²) gives the y part and multiplying by k gives the x part. With ratio 1 and
		// slope 2: sqrt(5)≈2.236, y≈1.342, x≈2.683, rounded to 1 and 3.
		double yOffset0 = 3 * zoominratio / Math.sqrt(tmp); // y的偏移量
		double xOffset0 = yOffset0 * k; // x的偏移量
		
		int xOffset = (int) Math.round(xOffset0);
		int yOffset = (int) Math.round(yOffset0);
		
		// The slope sign picks the perpendicular's lean: for a positive slope newPointList1 moves
		// x+, y−, and for a negative slope x−, y−; newPointList2 always takes the mirrored shift.
		if (k0 > 0) {
			/**
			 * newPointList1向上偏移3，newPointList2向下偏移3
			 */
			newPointList1.addPoint(firstPoint.x + xOffset, firstPoint.y
					- yOffset);
			newPointList1.addPoint(lastPoint.x + xOffset, lastPoint.y
					- yOffset);
			newPointList2.addPoint(firstPoint.x - xOffset, firstPoint.y
					+ yOffset);
			newPointList2.addPoint(lastPoint.x - xOffset, lastPoint.y
					+ yOffset);
		} else {
			/**
			 * newPointList1向上偏移3，newPointList2向下偏移3
			 */
			newPointList1.addPoint(firstPoint.x - xOffset, firstPoint.y
					- yOffset);
			newPointList1.addPoint(lastPoint.x - xOffset, lastPoint.y
					- yOffset);
			newPointList2.addPoint(firstPoint.x + xOffset, firstPoint.y
					+ yOffset);
			newPointList2.addPoint(lastPoint.x + xOffset, lastPoint.y
					+ yOffset);
		}
	}


	// 上下偏移，这样的包围大小才是正确的
	/* (non-Javadoc)
	 * @see org.eclipse.draw2d.PolylineConnection#getBounds()
	 */
	@Override
	public Rectangle getBounds() {
		double zoominratio = PrintResolutionRatio.getInstance().getPrintfZoominRatio();

		// The connection's own bounds are widened only when either shifted line falls outside
		// them, by the union of both lines plus an OFFSET×ratio margin on every side.
		Rectangle rectangle = super.getBounds();
		if (newPointList1 != null && newPointList2 != null) {
			Rectangle rect1 = newPointList1.getBounds();
			Rectangle rect2 = newPointList2.getBounds();
			if (!rectangle.contains(rect1) || !rectangle.contains(rect2)) { 
				rectangle.union(rect1);
				rectangle.union(rect2);
				rectangle.expand((int) (OFFSET*zoominratio), (int) (OFFSET*zoominratio));
			}
		}
		return rectangle;
	}
}
