/*
 * Replaces the point list with the three corners of an equilateral triangle of side SideLength,
 * apex up, centred on the mid point.
 */
package com.solrotra.nmr.analysis.moleculestructure.model;

import org.eclipse.draw2d.geometry.Point;

public class CyclopropaneTemplate extends Template
{
	public void calculatePointList()
	{
		super.calculatePointList();
		
		Point midPoint = getMidPoint();
		// The inradius is side / (2√3), so 72 / 3.464 ≈ 20.8 rounds to 21. The apex is 42 above
		// the mid point and the base ends are 21 below it and 36 to each side.
		int midToSideDist = (int)Math.round(SideLength / (2 * Math.sqrt(3)));
		
		Point point1 = new Point(); point1.setLocation(midPoint.x, midPoint.y - 2 * midToSideDist);
		Point point2 = new Point(); point2.setLocation(midPoint.x + SideLength/2, midPoint.y + midToSideDist);
		Point point3 = new Point(); point3.setLocation(midPoint.x - SideLength/2, midPoint.y + midToSideDist);
		
		getPointList().clear();
		getPointList().add(point1);
		getPointList().add(point2);
		getPointList().add(point3);
	}
}
