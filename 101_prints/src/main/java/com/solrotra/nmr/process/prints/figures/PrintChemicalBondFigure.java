/*
 * Base connection figure for printed chemical bonds. It holds a selection flag, the line colour, a
 * background-fill flag and a polygon buffer that subclasses refill before filling the band under a
 * bond. containsPoint always returns false, so the figure never reports a hit at any point.
 */
package com.solrotra.nmr.process.prints.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.swt.graphics.Color;

/**
 * 化学键的图形类，一般情况下不需要关注，除非要改化学键的操作
 **/
public class PrintChemicalBondFigure extends PolylineConnection{
	private boolean selected = false;
	/**
	 * Public and reused on each paint by subclasses, which clear it before adding the band's
	 * corners.
	 */
	public PointList polygonPointList = new PointList();
	// 画笔颜色
	private Color lineColor = ColorConstants.black;
	private boolean showBackGround = false;
	
	public static final Color selectedLineColor = ColorConstants.red;
	public static final Color unselectedLineColor = ColorConstants.black;
	public static final Color mouseEnterBackGroundColor = ColorConstants.lightGray;
	

	public PrintChemicalBondFigure() {
		super();
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}
	
	public Color getLineColor() {
		return lineColor;
	}

	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}

	public boolean isShowBackGround() {
		return showBackGround;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.draw2d.PolylineConnection#containsPoint(int, int)
	 */
	@Override
	public boolean containsPoint(int x, int y) {
		//去掉精确测试的坐标
		return false;
	}

}
