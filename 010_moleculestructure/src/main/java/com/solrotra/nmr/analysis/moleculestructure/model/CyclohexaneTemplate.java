/*
 * Places the six vertices of a regular hexagon with 72-pixel sides around getMidPoint(), top
 * vertex first and going clockwise, after clearing the point list; these are the same points
 * BenzeneTemplate computes.
 */
package com.solrotra.nmr.analysis.moleculestructure.model;

import org.eclipse.draw2d.geometry.Point;

/**
 * 环己烷
 * 
 *
 */
public class CyclohexaneTemplate extends Template {

	@Override
	public void calculatePointList() {
		super.calculatePointList();
		
		Point midPoint = getMidPoint();
		// 36*sqrt(3) rounds to 62, the hexagon's half-width. 72 is the circumradius, so the top
		// and bottom vertices lie 72 from the center and the others lie 36 above or below it.
		int midToSideDist = (int) Math.round(36 * Math.sqrt(3));
		
		Point point1 = new Point();
		point1.setLocation(midPoint.x, midPoint.y - 72);
		
		Point point2 = new Point();
		point2.setLocation(midPoint.x + midToSideDist, midPoint.y - 36);
		
		Point point3 = new Point();
		point3.setLocation(midPoint.x + midToSideDist, midPoint.y + 36);
		
		Point point4 = new Point();
		point4.setLocation(midPoint.x, midPoint.y + 72);
		
		Point point5 = new Point();
		point5.setLocation(midPoint.x - midToSideDist, midPoint.y + 36);
		
		Point point6 = new Point();
		point6.setLocation(midPoint.x - midToSideDist, midPoint.y - 36);
		
		getPointList().clear();
		getPointList().add(point1);
		getPointList().add(point2);
		getPointList().add(point3);
		getPointList().add(point4);
		getPointList().add(point5);
		getPointList().add(point6);
		
	}
}
