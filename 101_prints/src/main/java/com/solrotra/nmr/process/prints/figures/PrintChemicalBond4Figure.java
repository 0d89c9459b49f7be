/*
 * Draws a quadruple bond for printing as two nested pairs of parallel segments, 3 and 9 units
 * (times the print zoom ratio) to either side of the scaled bond, with no centre line.
 * outlineShape scales the end points and rebuilds all four lists. It uses axis shifts for vertical
 * or horizontal bonds, or two calls to drawNewPointList with different distances. It optionally
 * fills the band bounded by the outer pair, then strokes the four lines. The lists are fields, so
 * getBounds can take in whatever the last paint produced.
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
 * 四键（等效为两对双键）
 **/
public class PrintChemicalBond4Figure extends PrintChemicalBondFigure{
	
	private static final int OFFSET = 3;	//点偏移量

	/**
	 * newPointList1 and newPointList2 are the inner pair at 3 units, newPointList3 and
	 * newPointList4 the outer pair at 9; the first list of each pair lies up or left.
	 */
	PointList newPointList1;
	PointList newPointList2;
	PointList newPointList3;
	PointList newPointList4;
	
	//构造函数,初始化4个子PointList
	public PrintChemicalBond4Figure() {
		newPointList1 = new PointList();
		newPointList2 = new PointList();
		newPointList3 = new PointList();
		newPointList4 = new PointList();
	}
	
	@Override
	protected void outlineShape(Graphics g) {
		// All coordinates and distances below are multiplied by this ratio.
		double zoominratio = PrintResolutionRatio.getInstance().getPrintfZoominRatio();
		
		g.setAntialias(SWT.ON);

		/**
		 * 打印时化学键统一用黑色
		 */
		setLineColor(PrintChemicalBondFigure.unselectedLineColor);

		//设置画笔颜色
		g.setForegroundColor(getLineColor());

		PointList pointList = getPoints(); // 原化学键的2点点集
		// All four lists are reused per paint and must be cleared, or each repaint would append
		// points and draw extra segments.
		newPointList1.removeAllPoints(); //	向上(左)(偏移3)之后的化学键
		newPointList2.removeAllPoints(); // 向下(右)(偏移3)之后的化学键
		newPointList3.removeAllPoints(); //	向上(左)(偏移9)之后的化学键
		newPointList4.removeAllPoints(); // 向下(右)(偏移9)之后的化学键
		
		Point firstPoint = pointList.getFirstPoint();
		// Truncation to int, e.g. x = 105 at ratio 1.5 gives 157.
		firstPoint.x = (int)(firstPoint.x * zoominratio);
		firstPoint.y = (int)(firstPoint.y * zoominratio);
		Point lastPoint = pointList.getLastPoint();
		lastPoint.x = (int)(lastPoint.x * zoominratio);
		lastPoint.y = (int)(lastPoint.y * zoominratio);
		// Vertical bonds shift purely in x, which also keeps the slope calculation in
		// drawNewPointList from dividing by zero.
		if (firstPoint.x == lastPoint.x) {
			
			// x相等直接加/减3/9
			newPointList1.addPoint((int)(firstPoint.x-3*zoominratio), firstPoint.y);
			newPointList1.addPoint((int)(lastPoint.x-3*zoominratio), lastPoint.y);
			newPointList2.addPoint((int)(firstPoint.x+3*zoominratio), firstPoint.y);
			newPointList2.addPoint((int)(lastPoint.x+3*zoominratio), lastPoint.y);
			
			newPointList3.addPoint((int)(firstPoint.x-9*zoominratio), firstPoint.y);
			newPointList3.addPoint((int)(lastPoint.x-9*zoominratio), lastPoint.y);
			newPointList4.addPoint((int)(firstPoint.x+9*zoominratio), firstPoint.y);
			newPointList4.addPoint((int)(lastPoint.x+9*zoominratio), lastPoint.y);
			
		} else if (firstPoint.y == lastPoint.y) {
			// y相等直接加/减3/9
			newPointList1.addPoint(firstPoint.x, (int)(firstPoint.y-3*zoominratio));
			newPointList1.addPoint(lastPoint.x, (int)(lastPoint.y-3*zoominratio));
			newPointList2.addPoint(firstPoint.x, (int)(firstPoint.y+3*zoominratio));
			newPointList2.addPoint(lastPoint.x, (int)(lastPoint.y+3*zoominratio));
			
			newPointList3.addPoint(firstPoint.x, (int)(firstPoint.y-9*zoominratio));
			newPointList3.addPoint(lastPoint.x, (int)(lastPoint.y-9*zoominratio));
			newPointList4.addPoint(firstPoint.x, (int)(firstPoint.y+9*zoominratio));
			newPointList4.addPoint(lastPoint.x, (int)(lastPoint.y+9*zoominratio));
		} else {
			//画上下平行的四条线(四键的4个子分量)
			drawNewPointList(newPointList1, newPointList2, firstPoint, lastPoint,  (int)(3*zoominratio));
			// Each distance is truncated before the call: at ratio 0.3 the inner distance 0.9
			// becomes 0, which drawNewPointList rejects so the inner pair stays empty, while the
			// outer 2.7 becomes 2.
			drawNewPointList(newPointList3, newPointList4, firstPoint, lastPoint,  (int)(9*zoominratio));
		}
		
		// 是否填充背景色(填充范围为上下各偏移9的两条线围成的多边形)
		if(isShowBackGround()){
			g.setBackgroundColor(mouseEnterBackGroundColor);
			polygonPointList.removeAllPoints();
			// Only the outer pair bounds the fill, so the shaded area covers the inner lines as
			// well.
			polygonPointList.addAll(newPointList3);
			polygonPointList.addPoint(newPointList4.getLastPoint());
			polygonPointList.addPoint(newPointList4.getFirstPoint());
			g.fillPolygon(polygonPointList);
		}
		
		//设置线宽
		g.setLineWidth((int)(1*zoominratio));
		
		//画化学键
		g.drawPolyline(newPointList1); // 画向上(左)偏移3的线
		g.drawPolyline(newPointList2); // 画向下(右)偏移3的线
		
		g.drawPolyline(newPointList3); // 画向上(左)偏移9的线
		g.drawPolyline(newPointList4); // 画向下(右)偏移9的线
	}
	
	/**
	 * 画上下平行的2条线(双键的2个子分量)
	 * @param newPointList1 直线左边
	 * @param newPointList2 直线右边
	 * @param firstPoint 第1个点
	 * @param lastPoint 第2个点 
	 * @param moveDistance 点偏移量
	 */
	private void drawNewPointList(PointList newPointList1,
			PointList newPointList2, Point firstPoint, Point lastPoint,
			int moveDistance) {
		// A distance of zero or less is refused along with null arguments; the method logs and
		// returns, leaving the lists empty.
		if (newPointList1 == null
				|| newPointList2 == null
				|| firstPoint == null
				|| lastPoint == null
				|| moveDistance <= 0) {
			NmrDPLog.proLogger().error(
					"parameter incoming is null in drawNewPointList function!");
			return;
		}

		// Only slanted bonds reach here, so the x difference is non-zero and the slope is finite.
		double k0 = (lastPoint.y - firstPoint.y) * 1.0
				/ (lastPoint.x - firstPoint.x);
		double k = Math.abs(k0);
		double tmp = 1 + k * k;

		// The distance arrives already scaled, so no ratio is applied here. With ratio 2 the outer
		// pair gets 18, and slope −1 gives 18/1.414 ≈ 12.73, rounded to 13 for both x and y.
		double yOffset0 = moveDistance / Math.sqrt(tmp); // y的偏移量
		double xOffset0 = yOffset0 * k; // x的偏移量

		int xOffset = (int) Math.round(xOffset0);
		int yOffset = (int) Math.round(yOffset0);

		// A positive slope moves newPointList1 by x+, y− and a negative one by x−, y−;
		// newPointList2 always takes the mirrored shift.
		if (k0 > 0) {
			/**
			 * newPointList1向上偏移moveDistance，newPointList2向下偏移moveDistance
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
			 * newPointList1向上偏移moveDistance，newPointList2向下偏移moveDistance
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
	
	//上下偏移，这样的包围大小才是正确的
	@Override
	public Rectangle getBounds() {
		// All four line bounds are always unioned in, with no containment test and no extra
		// margin.
		Rectangle rectangle = super.getBounds();

		if (newPointList1 != null 
				&& newPointList2 != null
				&& newPointList3 != null
				&& newPointList4 != null) {
			Rectangle rect1 = newPointList1.getBounds();
			Rectangle rect2 = newPointList2.getBounds();
			Rectangle rect3 = newPointList3.getBounds();
			Rectangle rect4 = newPointList4.getBounds();

			rectangle.union(rect1);
			rectangle.union(rect2);
			rectangle.union(rect3);
			rectangle.union(rect4);
		}
		return rectangle;
	}

}
