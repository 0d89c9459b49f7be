/*
 * Marks a span between two x positions with two full-height side lines and a thicker middle line
 * between them, with arrowheads at both ends. An optional tip text is centred on the span above or
 * below the middle line. Some setters repaint at once, while setStartX, setTwoLineColor,
 * setTipAboveBelow and the ratio setter show their change only on the next repaint.
 */
package com.solrotra.nmr.process.common.ui.figures;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;


public class TwoLineTipFigure extends Figure {
	
	
	/**
	 * Absolute x positions; drawing does not add bounds.x.
	 */
	private int startX, endX;
	private Color twoLineColor = ColorConstants.red;
	private Color middleLineColor = ColorConstants.green;
	/**
	 * Position of the middle line as a fraction of the height, measured from the top.
	 */
	private float middleLineHeightRatio = 0.5f;
	/**
	 * True puts the tip above the middle line and false puts it below.
	 */
	private boolean tipAboveBelow = true;
	private Color tipColor = ColorConstants.green;
	private String tip;
	private Font tipFont = ResourcesBuffer.getFont("Arial", 10, SWT.NORMAL);
	
	public void setStartX(int startX){
		this.startX = startX;
	}
	
	/**
	 * Repaints only when the end changes; setStartX never repaints, so setting the start first and
	 * the end second gives a single update.
	 */
	public void setEndX(int endX){
		if(this.endX != endX){
			this.endX = endX;
			repaint();
		}
	}
	
	public void setTwoLineColor(Color twoLineColor){
		this.twoLineColor=twoLineColor;
	}
	
	public void setMiddleLineColor(Color middleLineColor){
		this.middleLineColor=middleLineColor;
		repaint();
	}
	
	// only ratios within [0, 1] are accepted
	public void setMiddleLineHeightRatio(float middleLineHeightRatio){
		// Out-of-range values are ignored and the previous ratio is kept; for example, 1.5 leaves
		// 0.5 in place.
		if(middleLineHeightRatio>=0 && middleLineHeightRatio<=1){
			this.middleLineHeightRatio=middleLineHeightRatio;
		}
	}
	
	public void setTipAboveBelow(boolean tipAboveBelow){
		this.tipAboveBelow=tipAboveBelow;
	}
	
	public void setTipColor(Color tipColor){
		this.tipColor=tipColor;
		repaint();
	}
	
	public void setTip(String tip){
		this.tip=tip;
		repaint();
	}
	
	public String getTip(){
		return tip;
	}
	
	public void setTipFont(String fontName,int fontSize,int fontStyle){
		tipFont =  ResourcesBuffer.getFont(fontName, fontSize, fontStyle);
		repaint();
	}
	
	public void setTipFont(int fontSize){
		tipFont =  ResourcesBuffer.getFont("Arial", fontSize, SWT.NORMAL);
		repaint();
	}

	public TwoLineTipFigure() {
	}
	
	public int getStartX() {
		return startX;
	}

	public int getEndX() {
		return endX;
	}

	
	/**
	 * Sets the side lines, the middle line and the tip to one colour at once.
	 */
	public void setDefaultColor(Color defaultColor){
		twoLineColor = defaultColor;
		middleLineColor = defaultColor;
		tipColor = defaultColor;
		repaint();
	}
	
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		
		// Sets its own height to the parent's height before drawing, so the side lines span the
		// parent.
		bounds.height=getParent().getBounds().height;
		int starty=bounds.y;
		
		graphics.setForegroundColor(twoLineColor);
		graphics.drawLine(startX, starty, startX, starty+bounds.height);
		graphics.drawLine(endX, starty, endX, starty+bounds.height);
		
		graphics.setForegroundColor(middleLineColor);
		
		graphics.setLineWidth(2);
		int middleY=starty+Math.round(bounds.height*middleLineHeightRatio);
		graphics.drawLine(startX,middleY,endX,middleY);
		
		// Each arrowhead is a 5-pixel chevron with its point on a side line, opening inward; both
		// are drawn at width 2 before the width goes back to 1.
		graphics.drawPolyline(new int[] {startX+5, middleY-5, startX, middleY, startX+5, middleY+5});
		graphics.drawPolyline(new int[] {endX-5, middleY-5, endX, middleY, endX-5, middleY+5});
		
		graphics.setLineWidth(1);
		
		// With no tip set, only the lines are drawn.
		if(tip==null){
			return;
		}
		Dimension tipSize=FigureUtilities.getStringExtents(tip, tipFont);

		// Centres the text on the span; for example, start 100, end 300 and a text width of 40
		// give x = 180.
		int x=(startX+endX)/2-tipSize.width/2;
		// Places the tip 26 pixels above the middle line, or 6 pixels below it when tipAboveBelow
		// is false.
		int y=middleY-26;
		if(!tipAboveBelow){
			y=middleY+6;
		}
		graphics.setForegroundColor(tipColor);
		graphics.setFont(tipFont);
		graphics.drawText(tip, x, y);
	}

}
