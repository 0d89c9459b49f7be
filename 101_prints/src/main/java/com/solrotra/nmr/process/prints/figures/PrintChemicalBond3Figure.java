/*
 * Draws a triple bond for printing as the scaled centre segment plus two parallel segments 5 units
 * (times the print zoom ratio) on either side. outlineShape scales the end points by the shared
 * print zoom ratio. It then rebuilds newPointList1 and newPointList3, by direct axis shifts for
 * vertical or horizontal bonds or through drawNewPointList for slanted ones. It optionally fills
 * the band between the outer lines and strokes all three. The outer lists are kept as fields so
 * getBounds can widen the figure to cover them after a paint.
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
 * 三键
 **/
public class PrintChemicalBond3Figure extends PrintChemicalBondFigure{
	/** 将原始的PointList向上(左)偏移5*/
	PointList newPointList1;
	/** 将原始的PointList向下(右)偏移5*/
	PointList newPointList3;

	/**
	 * Distance of each outer line from the centre line before scaling, used by the axis-aligned
	 * shifts and the getBounds margin.
	 */
	private static final int OFFSET = 5;	//点偏移量
	
	//构造函数,初始化两个子PointList
	public PrintChemicalBond3Figure() {
		newPointList1 = new PointList();
		newPointList3 = new PointList();
	}
	
	public PointList getNewPointList1() {
		return newPointList1;
	}

	public PointList getNewPointList3() {
		return newPointList3;
	}

	@Override
	protected void outlineShape(Graphics g) {
		// Coordinates, offsets and the line width below all scale by this ratio.
		double zoominratio = PrintResolutionRatio.getInstance().getPrintfZoominRatio();
		
		g.setAntialias(SWT.ON);

		/**
		 * 打印时化学键统一用黑色
		 */
		setLineColor(PrintChemicalBondFigure.unselectedLineColor);

		//设置画笔颜色
		g.setForegroundColor(getLineColor());

		PointList pointList = getPoints(); // 原化学键的2点点集
		// Both lists are fields reused on each paint, so clearing them first stops points from
		// piling up across repaints.
		newPointList1.removeAllPoints(); //	向上(左)偏移5之后的化学键
		newPointList3.removeAllPoints(); // 向下(右)偏移5之后的化学键
		
		Point firstPoint = pointList.getFirstPoint();
		// Scaling truncates to int, e.g. x = 41 at ratio 1.25 gives 51.
		firstPoint.x = (int)(firstPoint.x * zoominratio);
		firstPoint.y = (int)(firstPoint.y * zoominratio);
		Point lastPoint = pointList.getLastPoint();
		lastPoint.x = (int)(lastPoint.x * zoominratio);
		lastPoint.y = (int)(lastPoint.y * zoominratio);
		// A vertical bond shifts only in x, which also spares drawNewPointList a zero divisor in
		// its slope.
		if (firstPoint.x == lastPoint.x) {
			// x相等
			newPointList1.addPoint((int)(firstPoint.x-OFFSET*zoominratio), firstPoint.y);
			newPointList1.addPoint((int)(lastPoint.x-OFFSET*zoominratio), lastPoint.y);
			newPointList3.addPoint((int)(firstPoint.x+OFFSET*zoominratio), firstPoint.y);
			newPointList3.addPoint((int)(lastPoint.x+OFFSET*zoominratio), lastPoint.y);
		} else if (firstPoint.y == lastPoint.y) {
			// y相等
			newPointList1.addPoint(firstPoint.x, (int)(firstPoint.y-OFFSET*zoominratio));
			newPointList1.addPoint(lastPoint.x, (int)(lastPoint.y-OFFSET*zoominratio));
			newPointList3.addPoint(firstPoint.x, (int)(firstPoint.y+OFFSET*zoominratio));
			newPointList3.addPoint(lastPoint.x, (int)(lastPoint.y+OFFSET*zoominratio));
		} else {
			//画上下平行的两条线(三键的外侧两条线)
			drawNewPointList(newPointList1, newPointList3, firstPoint, lastPoint);
		}
		
		// 是否填充背景色(填充范围为上下各偏移5的两条线围成的多边形)
		if(isShowBackGround()){
			// The polygon runs along newPointList1 forward, then newPointList3 backward, enclosing
			// the band that holds all three lines.
			g.setBackgroundColor(mouseEnterBackGroundColor);
			polygonPointList.removeAllPoints();
			polygonPointList.addAll(newPointList1);
			polygonPointList.addPoint(newPointList3.getLastPoint());
			polygonPointList.addPoint(newPointList3.getFirstPoint());
			g.fillPolygon(polygonPointList);
		}
		
		//设置线宽
		g.setLineWidth((int)(1*zoominratio));
		
		//画化学键
		g.drawPolyline(newPointList1); // 画向上(左)偏移5的线
		// The centre line uses the scaled end points directly, so it lies between the two offset
		// lines.
		g.drawLine(firstPoint, lastPoint); // 画中心线
		g.drawPolyline(newPointList3); // 画向下(右)偏移5的线
	}
	
	/**
	 * 画上下平行的两条线(三键,除中心线外的另外2条线)
	 * @param newPointList1 直线左边
	 * @param newPointList3 直线右边
	 * @param firstPoint 第1个点
	 * @param lastPoint 第2个点
	 */
	private void drawNewPointList(PointList newPointList1,PointList newPointList3,Point firstPoint,Point lastPoint){
		double zoominratio = PrintResolutionRatio.getInstance().getPrintfZoominRatio();
		
		if(newPointList1 == null
				|| newPointList3 == null
				|| firstPoint == null
				|| lastPoint == null){
			// A null argument is logged and the lists stay empty, so only the centre line would be
			// drawn.
			NmrDPLog.proLogger().error("parameter incoming is null in drawNewPointList function!");
			return;
		}
		
		// Here both coordinate differences are non-zero, so the slope is finite and never zero.
		double k0 = (lastPoint.y - firstPoint.y)*1.0/(lastPoint.x - firstPoint.x);
		double k = Math.abs(k0);
		double tmp = 1 + k * k;
		
		// The perpendicular of length 5×ratio splits into y = d/sqrt(1+k²) and x = y·k. At ratio 1
		// and slope 1, both are 5/1.414 ≈ 3.536 and round to 4.
		double yOffset0 = 5 * zoominratio / Math.sqrt(tmp); // y的偏移量
		double xOffset0 = yOffset0 * k; // x的偏移量
		
		int xOffset = (int) Math.round(xOffset0);
		int yOffset = (int) Math.round(yOffset0);
		
		// For a positive slope newPointList1 takes x+, y− and for a negative slope x−, y−;
		// newPointList3 always gets the opposite shift.
		if (k0 > 0) {
			/**
			 * newPointList1向上偏移5，newPointList3向下偏移5
			 */
			newPointList1.addPoint(firstPoint.x + xOffset, firstPoint.y
					- yOffset);
			newPointList1.addPoint(lastPoint.x + xOffset, lastPoint.y
					- yOffset);
			newPointList3.addPoint(firstPoint.x - xOffset, firstPoint.y
					+ yOffset);
			newPointList3.addPoint(lastPoint.x - xOffset, lastPoint.y
					+ yOffset);
		} else {
			/**
			 * newPointList1向上偏移5，newPointList3向下偏移5
			 */
			newPointList1.addPoint(firstPoint.x - xOffset, firstPoint.y
					- yOffset);
			newPointList1.addPoint(lastPoint.x - xOffset, lastPoint.y
					- yOffset);
			newPointList3.addPoint(firstPoint.x + xOffset, firstPoint.y
					+ yOffset);
			newPointList3.addPoint(lastPoint.x + xOffset, lastPoint.y
					+ yOffset);
		}
	}
	
	//上下偏移，这样的包围大小才是正确的
	@Override
	public Rectangle getBounds() {
		double zoominratio = PrintResolutionRatio.getInstance().getPrintfZoominRatio();

		// The inherited bounds are widened only if an outer line escapes them, then padded by
		// OFFSET×ratio on each side.
		Rectangle rectangle = super.getBounds();

		if (newPointList1 != null && newPointList3 != null) {
			Rectangle rect1 = newPointList1.getBounds();
			Rectangle rect3 = newPointList3.getBounds();

			if (!rectangle.contains(rect1) || !rectangle.contains(rect3)) {
				rectangle.union(rect1);
				rectangle.union(rect3);
				rectangle.expand((int) (OFFSET*zoominratio), (int) (OFFSET*zoominratio));
			}
		}
		return rectangle;
	}

}
