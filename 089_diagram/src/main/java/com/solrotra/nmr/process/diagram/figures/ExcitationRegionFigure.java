/*
 * Shades a vertical band between two data indices inside a DiagFigure parent. The indices are
 * converted to pixels through the parent's CoordinateTf on every paint and hit test, so the band
 * follows zooming without its own bounds changing. A selected band gets a green outline and black
 * fill; otherwise both use the line colour. The parent must be a DiagFigure, because every
 * conversion casts to it.
 */
package com.solrotra.nmr.process.diagram.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

/** 激发区域图例*/
public class ExcitationRegionFigure extends Figure{
	/** 左边界*/
	private float left_index;
	/** 右边界*/
	private float right_index;
	/** 边线颜色*/
	private Color lineColor = ColorConstants.red;
	/** 高亮渲染状态*/
	private boolean selected = false;
	
	@Override
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		if (selected) {
			graphics.setForegroundColor(ColorConstants.green);
			graphics.setBackgroundColor(ColorConstants.black);
		}
		else {
			graphics.setForegroundColor(lineColor);
			graphics.setBackgroundColor(lineColor);
		}
		
		
		
		// The band spans the full height of this figure's bounds, with its width taken from the
		// difference of the two pixel limits.
		Rectangle rect = new Rectangle(getLeftLimit(),getBounds().y,getRightLimit()-getLeftLimit(),getBounds().height);
		graphics.drawRectangle(rect);
		// Alpha is set after the outline, so only the fill is translucent.
		graphics.setAlpha(50);
		graphics.fillRectangle(rect);
		
	}
	
	@Override
	public void setBounds(Rectangle rect) {
		super.setBounds(rect);
		
	}
	
	/** 获取左边界*/
	public int getLeftLimit() {
		// getCoordinateTf first rebuilds the transform from the parent's current bounds.
		return ((DiagFigure)getParent()).getCoordinateTf().transformX(this.left_index);
		
	}

	/** 获取右边界*/
	public int getRightLimit() {
		return ((DiagFigure)getParent()).getCoordinateTf().transformX(this.right_index);
	}
	
	/** 判断点在激发区域*/
	public boolean containsPoint(int x, int y) {
		float index = ((DiagFigure)getParent()).getCoordinateTf().inverseTransformX(x);
		// Only x is tested, and the bounds are exclusive, so a click exactly on a boundary index
		// is outside.
		if(index > this.left_index && index < this.right_index) {
			return true;
		}
		return false;
	}
	
	/** 获取索引左边界*/
	public float getLeft_index() {
    	return left_index;
    }

	/** 设置索引左边界*/
	public void setLeft_index(float left_index) {
    	this.left_index = left_index;
    }

	/** 获取索引右边界*/
	public float getRight_index() {
    	return right_index;
    }

	/** 设置索引右边界*/
	public void setRight_index(float right_index) {
    	this.right_index = right_index;
    }

	/** 是否呈现高亮状态*/
	public boolean isSelected() {
    	return selected;
    }

	/** 设置呈现状态*/
	public void setSelected(boolean selected) {
    	this.selected = selected;
    }

	/** 获取边线颜色*/
	public Color getLineColor() {
    	return lineColor;
    }

	/** 设置边线颜色*/
	public void setLineColor(Color lineColor) {
    	this.lineColor = lineColor;
    }
}
