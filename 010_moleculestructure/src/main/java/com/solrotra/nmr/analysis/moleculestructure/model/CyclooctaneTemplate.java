/*
 * Places the eight vertices of a regular octagon with 72-pixel sides and a flat top, bottom and
 * sides around getMidPoint(). It starts at the right end of the top edge and goes clockwise, after
 * clearing the point list.
 */
package com.solrotra.nmr.analysis.moleculestructure.model;

import org.eclipse.draw2d.geometry.Point;

/**
 * 环辛烷
 * 
 *
 */
public class CyclooctaneTemplate extends Template {

	@Override
	public void calculatePointList() {
		super.calculatePointList();
		
		Point midPoint = getMidPoint();
		// (sqrt(2)+1)/2*72 is the apothem, about 86.9, rounded to 87. Each edge end sits 36, half
		// a side, off the axis, so the edge from (36,-87) to (87,-36) is about 72 long.
		int midToSideDist = (int) Math.round((Math.sqrt(2) + 1) / 2 * 72);
		
		Point point1 = new Point();
		point1.setLocation(midPoint.x + 36, midPoint.y - midToSideDist);
		
		Point point2 = new Point();
		point2.setLocation(midPoint.x + midToSideDist, midPoint.y - 36);
		
		Point point3 = new Point();
		point3.setLocation(midPoint.x + midToSideDist, midPoint.y + 36);
		
		Point point4 = new Point();
		point4.setLocation(midPoint.x + 36, midPoint.y + midToSideDist);
		
		Point point5 = new Point();
		point5.setLocation(midPoint.x - 36, midPoint.y + midToSideDist);
		
		Point point6 = new Point();
		point6.setLocation(midPoint.x - midToSideDist, midPoint.y + 36);
		
		Point point7 = new Point();
		point7.setLocation(midPoint.x - midToSideDist, midPoint.y - 36);
		
		Point point8 = new Point();
		point8.setLocation(midPoint.x - 36, midPoint.y - midToSideDist);
		
		getPointList().clear();
		getPointList().add(point1);
		getPointList().add(point2);
		getPointList().add(point3);
		getPointList().add(point4);
		getPointList().add(point5);
		getPointList().add(point6);
		getPointList().add(point7);
		getPointList().add(point8);
	}
}
