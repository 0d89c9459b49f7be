/*
 * Places the seven vertices of a regular heptagon with 72-pixel sides around getMidPoint(),
 * starting at the top vertex and going clockwise, with the bottom edge horizontal. The point list
 * is cleared and refilled.
 */
package com.solrotra.nmr.analysis.moleculestructure.model;

import org.eclipse.draw2d.geometry.Point;

/**
 * 环庚烷
 * 
 *
 */
public class CycloheptaneTemplate extends Template {

	@Override
	public void calculatePointList() {
		super.calculatePointList();

		Point midPoint = getMidPoint();
		// With 36 as half a side, 36/cos(5π/14) is the circumradius, about 83, and 36*tan(5π/14)
		// is the apothem, about 75, which is the distance down to the flat bottom edge.
		int midToPointDist = (int) Math.round(36 / Math.cos(Math.PI * 5 / 14));
		int midToSideDist = (int) Math.round(36 * Math.tan(Math.PI * 5 / 14));
		// Vertices 2 and 7 lie 2π/7 around from the top; with the rounded radius 83 they sit 65 to
		// either side and 52 above the center.
		int midToLine27Dist = (int) Math.round(midToPointDist * Math.cos(Math.PI * 2 / 7));
		int sideToLine27Dist = (int) Math.round(midToPointDist * Math.sin(Math.PI * 2 / 7));

		// Vertices 3 and 6 lie 4π/7 around from the top, 81 to either side and 18 below the
		// center.
		int midToLine36Dist = (int) Math.round(midToPointDist * Math.sin(Math.PI / 14));
		int sideToLine36Dist = (int) Math.round(midToPointDist * Math.cos(Math.PI / 14));

		Point point1 = new Point();
		point1.setLocation(midPoint.x, midPoint.y - midToPointDist);

		Point point2 = new Point();
		point2.setLocation(midPoint.x + sideToLine27Dist, midPoint.y - midToLine27Dist);

		Point point3 = new Point();
		point3.setLocation(midPoint.x + sideToLine36Dist, midPoint.y + midToLine36Dist);

		Point point4 = new Point();
		point4.setLocation(midPoint.x + 36, midPoint.y + midToSideDist);

		Point point5 = new Point();
		point5.setLocation(midPoint.x - 36, midPoint.y + midToSideDist);

		Point point6 = new Point();
		point6.setLocation(midPoint.x - sideToLine36Dist, midPoint.y + midToLine36Dist);

		Point point7 = new Point();
		point7.setLocation(midPoint.x - sideToLine27Dist, midPoint.y - midToLine27Dist);

		getPointList().clear();
		getPointList().add(point1);
		getPointList().add(point2);
		getPointList().add(point3);
		getPointList().add(point4);
		getPointList().add(point5);
		getPointList().add(point6);
		getPointList().add(point7);
	}
}
