/*
 * Paints a chemical bond as a triangle with its apex on the bond's first point and its base across
 * the last point, filled with strokes parallel to the base. outlineShape first builds two lines
 * parallel to the bond, OFFSET pixels to either side, and stores them in newPointList1 and
 * newPointList2. When isShowBackGround is set, it fills the band between them with the mouse-enter
 * colour, then uses their last points as the base corners. shiftBaseLineTowardsVertexInTriangle
 * steps the base toward the apex, intersecting each step with the sides through LinearEquation and
 * findIntersection. getBounds reads the same two fields.
 */
package com.solrotra.nmr.analysis.moleculestructure.figure;

import com.solrotra.nmr.process.common.others.NmrDPLog;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;

public class ChemicalBond1DownFigure extends ChemicalBondFigure {

	/**
	 * Distance from the bond to each offset line, so the triangle's base is about 2 × 4 = 8 pixels
	 * wide.
	 */
	private static final int OFFSET = 4;
	/**
	 * Spacing between successive strokes along the triangle's height, and the step length in
	 * getEquidistantPointsFromLineSegment.
	 */
	private static final int SIDE_OFFSET = 6;

	/**
	 * Both lists are cleared and refilled on every paint; they are kept as fields so getBounds can
	 * read them.
	 */
	PointList newPointList1 = new PointList();
	PointList newPointList2 = new PointList();

	@Override
	protected void outlineShape(Graphics g) {
		g.setAntialias(SWT.ON);
		if (isSelected()) {
			setLineColor(selectedLineColor);
		} else {
			setLineColor(unselectedLineColor);
		}
		g.setForegroundColor(getLineColor());
		PointList pointList = getPoints();
		Point firstPoint = pointList.getFirstPoint();
		Point lastPoint = pointList.getLastPoint();

		newPointList1.removeAllPoints();
		newPointList2.removeAllPoints();
		// Vertical and horizontal bonds are offset directly; the general case divides by the x
		// difference. Example: (0,0)→(0,30) gives x = -4 and x = 4, each running from y = 0 to 30.
		if (firstPoint.x == lastPoint.x) {
			newPointList1.addPoint(firstPoint.x - OFFSET, firstPoint.y);
			newPointList1.addPoint(lastPoint.x - OFFSET, lastPoint.y);
			newPointList2.addPoint(firstPoint.x + OFFSET, firstPoint.y);
			newPointList2.addPoint(lastPoint.x + OFFSET, lastPoint.y);
		} else if (firstPoint.y == lastPoint.y) {
			newPointList1.addPoint(firstPoint.x, firstPoint.y - OFFSET);
			newPointList1.addPoint(lastPoint.x, lastPoint.y - OFFSET);
			newPointList2.addPoint(firstPoint.x, firstPoint.y + OFFSET);
			newPointList2.addPoint(lastPoint.x, lastPoint.y + OFFSET);
		} else {

			drawNewPointList(newPointList1, newPointList2, firstPoint, lastPoint);

		}

		// newPointList1 is walked forward and newPointList2 backward, so the four corners form a
		// band rather than a crossed shape.
		if (this.isShowBackGround()) {
			g.pushState();
			g.setBackgroundColor(ChemicalBondFigure.mouseEnterBackGroundColor);
			polygonPointList.removeAllPoints();
			polygonPointList.addAll(newPointList1);
			polygonPointList.addPoint(newPointList2.getLastPoint());
			polygonPointList.addPoint(newPointList2.getFirstPoint());
			g.fillPolygon(polygonPointList);
			g.popState();
		}

		PointList triangle = new PointList();
		Point topPoint = new Point();
		// The apex is the bond's first point and the base corners are the offset lines' last
		// points, e.g. (0,0), (-4,30), (4,30) for the vertical example.
		if (newPointList1 != null && newPointList1.size() == 2 && newPointList2 != null && newPointList2.size() == 2) {
			topPoint.x = firstPoint.x;
			topPoint.y = firstPoint.y;
			triangle.addPoint(topPoint);
			triangle.addPoint(newPointList1.getLastPoint());
			triangle.addPoint(newPointList2.getLastPoint());
		} else {
			return;
		}

		PointList pointList1 = new PointList();
		PointList pointList2 = new PointList();

		// pointList1 and pointList2 receive the stroke end points on the apex–p1 and apex–p2
		// sides, paired by index.
		shiftBaseLineTowardsVertexInTriangle(triangle.getPoint(0), triangle.getPoint(1), triangle.getPoint(2),
				pointList1, pointList2);

		if (pointList1 != null && pointList1.size() != 0 && pointList2 != null && pointList2.size() != 0) {
			// Both lists grow in pairs, and min keeps the index in range for each.
			int pointNum = Math.min(pointList1.size(), pointList2.size());
			for (int i = 0; i < pointNum; i++) {
				g.drawLine(pointList1.getPoint(i), pointList2.getPoint(i));
			}
		}

	}

	/**
	 * 在给定坐标点时，给定的两点间的距离为6时，计算线段上两端点间的等间距点
	 */
	private void getEquidistantPointsFromLineSegment(Point startPoint, Point endPoint, PointList pointList) {
		if (startPoint == null || endPoint == null || pointList == null) {
			NmrDPLog.proLogger()
					.error("parameter incoming is null in getEquidistantPointsFromLineSegment function!");
			return;
		}

		if (pointList.size() > 0) {
			pointList.removeAllPoints();
		}

		// 1.计算点的偏移量
		int deltaX = 0;
		int deltaY = 0;

		// Step components are magnitudes. Axis-aligned segments step SIDE_OFFSET along one axis;
		// otherwise a step of length 6 is split by slope, e.g. slope 3/4 gives 4.8→5 in x and
		// 3.6→4 in y.
		if (startPoint.y == endPoint.y) {
			deltaX = SIDE_OFFSET;
		} else if (startPoint.x == endPoint.x) {
			deltaY = SIDE_OFFSET;
		} else {

			// 计算出两点之间线的斜率
			double k0 = ((endPoint.y - startPoint.y) * 1.0) / (endPoint.x - startPoint.x);
			double k = Math.abs(k0);

			double deltaX0 = 6.0 / Math.sqrt(k * k + 1);
			double deltaY0 = deltaX0 * k;

			deltaX = (int) Math.round(deltaX0);
			deltaY = (int) Math.round(deltaY0);

		}

		// 2.根据起始点与终点相对坐标位置，将等间距点添加到pointList列表中
		if (startPoint.x >= endPoint.x && startPoint.y >= endPoint.y) {

			// A tag of 0 means the coordinate decreases from start to end and 1 means it
			// increases; equal coordinates count as decreasing.
			calculateEquidistantPointsFromLineSegment(startPoint, endPoint, deltaX, deltaY, 0, 0, pointList);

		} else if (startPoint.x >= endPoint.x && startPoint.y < endPoint.y) {

			calculateEquidistantPointsFromLineSegment(startPoint, endPoint, deltaX, deltaY, 0, 1, pointList);

		} else if (startPoint.x < endPoint.x && startPoint.y >= endPoint.y) {

			calculateEquidistantPointsFromLineSegment(startPoint, endPoint, deltaX, deltaY, 1, 0, pointList);

		} else if (startPoint.x < endPoint.x && startPoint.y < endPoint.y) {

			calculateEquidistantPointsFromLineSegment(startPoint, endPoint, deltaX, deltaY, 1, 1, pointList);

		}

	}

	/**
	 * Adds startPoint, then points stepped by (±deltaX, ±deltaY) while they stay on the start side
	 * of endPoint. Decreasing directions test with >=, so an end point hit exactly is included;
	 * increasing directions use < and exclude it. For example, (0,0)→(12,0) yields only (0,0) and
	 * (6,0).
	 */
	private void calculateEquidistantPointsFromLineSegment(Point startPoint, Point endPoint, int deltaX, int deltaY,
			int xTag, int yTag, PointList pointList) {

		// Negative deltas are rejected because the direction comes from the tags.
		if (startPoint == null || endPoint == null || deltaX < 0 || deltaY < 0 || (xTag != 0 && xTag != 1)
				|| (yTag != 0 && yTag != 1) || pointList == null) {
			NmrDPLog.proLogger()
					.error("parameter incoming is null in calculateEquidistantPointsFromLineSegment function!");
			return;
		}
		if (pointList.size() > 0) {
			pointList.removeAllPoints();
		}
		if (xTag == 0 && yTag == 0) {
			// Stepping works on a copy, and each added point is copied again, so neither
			// startPoint nor earlier entries change.
			Point currentPoint = new Point(startPoint);
			while (currentPoint.x >= endPoint.x && currentPoint.y >= endPoint.y) {
				pointList.addPoint(new Point(currentPoint));
				currentPoint.x = currentPoint.x - deltaX;
				currentPoint.y = currentPoint.y - deltaY;
			}

		} else if (xTag == 0 && yTag == 1) {
			Point currentPoint = new Point(startPoint);
			while (currentPoint.x >= endPoint.x && currentPoint.y < endPoint.y) {
				pointList.addPoint(new Point(currentPoint));
				currentPoint.x = currentPoint.x - deltaX;
				currentPoint.y = currentPoint.y + deltaY;
			}

		} else if (xTag == 1 && yTag == 0) {
			Point currentPoint = new Point(startPoint);
			while (currentPoint.x < endPoint.x && currentPoint.y >= endPoint.y) {
				pointList.addPoint(new Point(currentPoint));
				currentPoint.x = currentPoint.x + deltaX;
				currentPoint.y = currentPoint.y - deltaY;
			}

		} else if (xTag == 1 && yTag == 1) {
			Point currentPoint = new Point(startPoint);
			while (currentPoint.x < endPoint.x && currentPoint.y < endPoint.y) {
				pointList.addPoint(new Point(currentPoint));
				currentPoint.x = currentPoint.x + deltaX;
				currentPoint.y = currentPoint.y + deltaY;
			}

		}

	}

	/**
	 * Moves both bond end points by a vector of about OFFSET length perpendicular to the bond,
	 * once to each side. The results are appended without clearing the lists. It is only called
	 * when x and y both differ, so the slope's denominator is nonzero.
	 */
	private void drawNewPointList(PointList newPointList1, PointList newPointList2, Point firstPoint, Point lastPoint) {
		if (newPointList1 == null || newPointList2 == null || firstPoint == null || lastPoint == null) {
			NmrDPLog.proLogger().error("parameter incoming is null in drawNewPointList function!");
			return;
		}
		// 计算出两点之间线的斜率
		double k0 = ((lastPoint.y - firstPoint.y) * 1.0) / (lastPoint.x - firstPoint.x);
		double k = Math.abs(k0);

		// 四舍五入取整
		double yOffset0 = OFFSET / Math.sqrt(k * k + 1);
		double xOffset0 = yOffset0 * k;

		int xOffset = (int) Math.round(xOffset0);
		int yOffset = (int) Math.round(yOffset0);

		// The sign of k0 picks the direction because k has lost it.
		if (k0 > 0) {
			// 向第一象限和第三象限偏移
			newPointList1.addPoint(firstPoint.x + xOffset, firstPoint.y - yOffset);
			newPointList1.addPoint(lastPoint.x + xOffset, lastPoint.y - yOffset);
			newPointList2.addPoint(firstPoint.x - xOffset, firstPoint.y + yOffset);
			newPointList2.addPoint(lastPoint.x - xOffset, lastPoint.y + yOffset);
		} else {
			// 向第二象限和第四象限偏移
			newPointList1.addPoint(firstPoint.x - xOffset, firstPoint.y - yOffset);
			newPointList1.addPoint(lastPoint.x - xOffset, lastPoint.y - yOffset);
			newPointList2.addPoint(firstPoint.x + xOffset, firstPoint.y + yOffset);
			newPointList2.addPoint(lastPoint.x + xOffset, lastPoint.y + yOffset);
		}
	}

	@Override
	public Rectangle getBounds() {
		// The offset lines can lie up to OFFSET pixels outside the bond's points, so their bounds
		// are merged in when not already contained.
		Rectangle rectangle = super.getBounds();
		if (newPointList1 != null && newPointList2 != null) {
			if (!rectangle.contains(newPointList1.getBounds()) || !rectangle.contains(newPointList2.getBounds())) {
				rectangle.union(newPointList1.getBounds());
				rectangle.union(newPointList2.getBounds());
			}
		}

		return rectangle;
	}

	/**
	 * Produces stroke end points on the vertex–p1 and vertex–p2 sides, one pair per SIDE_OFFSET
	 * step from the base toward the vertex, starting with the base itself. Both lists are cleared
	 * first.
	 */
	private void shiftBaseLineTowardsVertexInTriangle(Point vertex, Point p1, Point p2, PointList pList1,
			PointList pList2) {

		if (vertex == null || p1 == null || p2 == null || pList1 == null || pList2 == null) {
			NmrDPLog.proLogger().error("The param is null in shiftBaseLineTowardsVertexInTriangle function!");
			return;
		}
		if (pList1.size() > 0) {
			pList1.removeAllPoints();
		}
		if (pList2.size() > 0) {
			pList2.removeAllPoints();
		}

		// calculate three lines
		LinearEquation lineV2P1 = new LinearEquation(vertex, p1);
		LinearEquation lineV2P2 = new LinearEquation(vertex, p2);
		// baseLine
		LinearEquation lineP2P = new LinearEquation(p1, p2);

		// The height is |a·x+b·y+c|/√(a²+b²) at the vertex; in the vertical example the base is
		// -8y+240 = 0, giving a height of 240/8 = 30.
		double lineP2P_a = lineP2P.getA();
		double lineP2P_b = lineP2P.getB();
		double lineP2P_c = lineP2P.getC();

		// calculate triangle height
		double distance = Math.abs(lineP2P_a * vertex.x + lineP2P_b * vertex.y + lineP2P_c)
				/ Math.sqrt(lineP2P_a * lineP2P_a + lineP2P_b * lineP2P_b);

		// Steps run while i·6 stays strictly below the height, so height 30 gives strokes at y =
		// 30, 24, 18, 12 and 6, with none at the apex.
		for (int i = 0; distance > i * SIDE_OFFSET; i++) {
			LinearEquation newBaseLine = shiftLineTowardsPoint(lineP2P, vertex, i * SIDE_OFFSET);
			if (newBaseLine != null) {
				Point intersection1 = findIntersection(lineV2P1, newBaseLine);
				Point intersection2 = findIntersection(lineV2P2, newBaseLine);

				// A null intersection, meaning parallel lines, ends the strokes early.
				if (intersection1 != null && intersection2 != null) {
					pList1.addPoint(intersection1);
					pList2.addPoint(intersection2);

				} else {
					break;
				}
			} else {
				break;
			}

		}

		return;
	}

	/**
	 * Shifts the line by distance pixels along its normal toward point, because changing c by
	 * distance·√(a²+b²) moves the zero set by exactly distance. Example: base -8y+240 = 0 with
	 * apex (0,0) gives position 240 > 0, so c becomes 240 − 6·8 = 192, i.e. y = 24.
	 */
	private LinearEquation shiftLineTowardsPoint(LinearEquation line, Point point, int distance) {
		if (line == null || point == null) {
			NmrDPLog.proLogger().error("The param is null in shiftLineTowardsPoint function!");
			return null;
		}

		int x = point.x;
		int y = point.y;

		// get the linear equation
		double a = line.getA();
		double b = line.getB();
		double c = line.getC();

		// to justify whether the point is in front or in behind of the line
		double position = a * x + b * y + c;
		boolean towardsPoint = (position > 0);

		// length of the line's normal vector
		double magnitude = Math.sqrt(a * a + b * b);

		// shift the line
		double newC = c + (towardsPoint ? -1 : 1) * distance * magnitude;

		return new LinearEquation(a, b, newC);
	}

	/**
	 * Solves both equations by Cramer's rule. Example: 30x+4y = 0 with -8y+192 = 0 gives
	 * determinant -240, x = 768/-240 = -3.2 and y = 24, rounded to (-3, 24).
	 */
	private Point findIntersection(LinearEquation line1, LinearEquation line2) {
		if (line1 == null || line2 == null) {
			NmrDPLog.proLogger().error("The param is null in findIntersection function!");
			return null;
		}
		// 获取直线方程的系数
		double a1 = line1.getA();
		double b1 = line1.getB();
		double c1 = line1.getC();

		double a2 = line2.getA();
		double b2 = line2.getB();
		double c2 = line2.getC();

		// 计算行列式
		double determinant = a1 * b2 - a2 * b1;

		// 判断是否平行或重合
		if (Math.abs(determinant) < 1e-10) {
			// 平行线或重合
			NmrDPLog.proLogger().error("The two lines are parallel or coincide!");
			return null;
		}

		// 计算交点坐标
		double x0 = (b1 * c2 - b2 * c1) / determinant;
		double y0 = (a2 * c1 - a1 * c2) / determinant;

		// 四舍五入取整确保结果是整数
		int x = (int) Math.round(x0);
		int y = (int) Math.round(y0);

		return new Point(x, y);
	}

	/**
	 * Line a·x + b·y + c = 0 with unnormalised coefficients, so distances must be divided by
	 * √(a²+b²).
	 */
	private class LinearEquation {

		private double a = 0;
		private double b = 0;
		private double c = 0;

		public LinearEquation(double a, double b, double c) {
			this.a = a;
			this.b = b;
			this.c = c;
		}

		public LinearEquation(Point p1, Point p2) {
			calculateLinearBy2Point(p1, p2);
		}

		/**
		 * a = Δy and b = −Δx form a normal to p1→p2, and c makes p1 satisfy the equation; e.g.
		 * (0,0),(-4,30) gives 30x + 4y = 0. On null input all coefficients stay 0.
		 */
		public void calculateLinearBy2Point(Point p1, Point p2) {
			if (p1 == null || p2 == null) {
				NmrDPLog.proLogger().error("The param is null in calculateLinearBy2Point function!");
				return;
			}

			a = p2.y - p1.y;
			b = p1.x - p2.x;
			c = -(a * p1.x + b * p1.y);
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
