/*
 * Holds a template's mid point and its vertex list. setMidPoint stores the point, lets
 * calculatePointList rebuild the vertices, and then calls correctPoint to shift them off negative
 * coordinates. The ring templates override calculatePointList to fill the list around the mid
 * point. The base version only logs when no mid point is set and leaves the list unchanged.
 */
package com.solrotra.nmr.analysis.moleculestructure.model;

import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Point;

public class Template
{
	public static final int SideLength	= 72;	//所有的模板的边长都为72
	public static final int SingleCharSize	= 10;	//单字符默认边长的一般为10个象素点
	
	private Point midPoint	= null;
	private List<Point>	pointList	= new ArrayList<Point>();		

	public Point getMidPoint()
	{
		return midPoint;
	}
	public void setMidPoint(Point midPoint)
	{
		this.midPoint = midPoint;
		// The order matters, because correctPoint adjusts the list that calculatePointList has
		// just built.
		calculatePointList();
		correctPoint();
	}
	public List<Point> getPointList()
	{
		return pointList;
	}
	
	public void calculatePointList()
	{
		if(getMidPoint() == null)
		{
			NmrDPLog.proLogger().error("The midPoint is null in calculatePointList function!");
			return;
		}
		
	}
	
	public void correctPoint()
	{
		if(getPointList().size() == 0)
		{
			return;
		}
		//调整所有模板的点，排除位于区域之外的点，做到这点确保在添加该模板于点上时，不需要再做越界处理
		int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
		
		for (int i = 0; i < pointList.size(); i++)
		{
			Point point = pointList.get(i);
			if(point.x < minX)
			{
				minX = point.x;
			}
			if(point.y < minY)
			{
				minY = point.y;
			}
		}
		// Each axis is shifted on its own. With minX -5, every x grows by 5 + SingleCharSize = 15,
		// so the leftmost point lands at x 10; a non-negative minimum leaves that axis unchanged.
		if(minX < 0)
		{
			for (Point point : pointList)
			{
				point.x += Math.abs(minX) + SingleCharSize;
			}
		}
		if(minY < 0)
		{
			for (Point point : pointList)
			{
				point.y += Math.abs(minY) + SingleCharSize;
			}
		}
	}
}
