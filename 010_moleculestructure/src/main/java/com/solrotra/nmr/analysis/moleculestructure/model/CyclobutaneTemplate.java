/*
 * Places the four corners of a square with 72-pixel sides centered on getMidPoint(), clockwise on
 * screen from the top-left corner, replacing whatever the point list held.
 */
package com.solrotra.nmr.analysis.moleculestructure.model;

import org.eclipse.draw2d.geometry.Point;

/**
 * 环丁烷
 * 
 *
 */
public class CyclobutaneTemplate extends Template {

	@Override
	public void calculatePointList() {
		super.calculatePointList();
		
		Point midPoint = getMidPoint();
		// 36 is half a side, so each corner sits 36 pixels from the center along both axes.
		int midToSideDist = 36;
		
		Point point1 = new Point();
		point1.setLocation(midPoint.x - midToSideDist, midPoint.y - midToSideDist);
		
		Point point2 = new Point();
		point2.setLocation(midPoint.x + midToSideDist, midPoint.y - midToSideDist);
		
		Point point3 = new Point();
		point3.setLocation(midPoint.x + midToSideDist, midPoint.y + midToSideDist);
		
		Point point4 = new Point();
		point4.setLocation(midPoint.x - midToSideDist, midPoint.y + midToSideDist);
		
		getPointList().clear();
		getPointList().add(point1);
		getPointList().add(point2);
		getPointList().add(point3);
		getPointList().add(point4);
		
	}

}
