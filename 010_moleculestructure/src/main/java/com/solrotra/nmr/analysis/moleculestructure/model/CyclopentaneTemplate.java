/*
 * Fills the point list with the five vertices of a regular pentagon of side SideLength, centred on
 * the mid point with one vertex straight up. The vertices are listed clockwise on screen, and each
 * call drops the previous points first. setMidPoint later shifts the list with correctPoint.
 */
package com.solrotra.nmr.analysis.moleculestructure.model;

import org.eclipse.draw2d.geometry.Point;

public class CyclopentaneTemplate extends Template
{
	public void calculatePointList()
	{
		super.calculatePointList();
		
		Point midPoint = getMidPoint();
		// The first distance is centre to vertex and the second is centre to the bottom side; with
		// SideLength 72 they round to 61 and 50.
		int midToPointDist = (int)Math.round((double)SideLength / 2 / Math.cos(Math.PI * (54.0) / 180));
		int midToSideDist = (int)Math.round((double)SideLength / 2 * Math.tan(Math.PI * (54.0) / 180));
		
		// The upper side vertices sit 72° round from the top vertex, so they land 19 above the mid
		// point (61 · cos 72°) and 58 left and right of it (61 · sin 72°).
		int midToLine25Dist = (int)Math.round(midToPointDist * Math.cos(Math.PI * (72) / 180));
		int half_Line25Dist = (int)Math.round(midToPointDist * Math.sin(Math.PI * (72) / 180));
		
		Point point1 = new Point(); point1.setLocation(midPoint.x, midPoint.y - midToPointDist);
		Point point2 = new Point(); point2.setLocation(midPoint.x + half_Line25Dist, midPoint.y - midToLine25Dist);
		Point point3 = new Point(); point3.setLocation(midPoint.x + SideLength /2, midPoint.y + midToSideDist);
		Point point4 = new Point(); point4.setLocation(midPoint.x - SideLength /2, midPoint.y + midToSideDist);
		Point point5 = new Point(); point5.setLocation(midPoint.x - half_Line25Dist, midPoint.y - midToLine25Dist);
		
		getPointList().clear();
		getPointList().add(point1);
		getPointList().add(point2);
		getPointList().add(point3);
		getPointList().add(point4);
		getPointList().add(point5);
	}
}
