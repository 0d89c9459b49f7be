/*
 * Figure that outlines in orange the rectangle between two caller-set corners. It labels the box
 * with the larger of two intensities near its top edge and the smaller near its bottom edge.
 */
package com.solrotra.nmr.process.common.ui.figures;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;

public class ThreMultipletAnalysisFigure extends Figure {

	private Point start, end;
	
	public static final int textHeight=12;

	private float startIntensity,endIntensity;
	
	/**
	 * Shared 12-point font, created once when the class loads and used for both labels.
	 */
	public  final static Font textFont=ResourcesBuffer.getFont("Arial", textHeight,SWT.NORMAL);
	
	public ThreMultipletAnalysisFigure(){
		start = null;
		end = null;
		
		startIntensity = 0;
		endIntensity = 0;
	}
	
	public void setStartPoint(Point start){
		this.start = start;
	}
	
	public void setEndPoint(Point end){
		this.end = end;
	}
	
	public void setStartIntensity(float startIntensity){
		this.startIntensity = startIntensity;
	}
	
	public void setEndIntensity(float endIntensity){
		this.endIntensity = endIntensity;
	}
	
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		
		// Nothing is drawn until both corners have been set.
		if(start == null || end == null){
			return;
		}
		Rectangle rect = new Rectangle(start, end);
		graphics.setForegroundColor(ColorConstants.orange);
		graphics.drawRectangle(rect);
		
		graphics.setFont(textFont);
		FontMetrics metrics=graphics.getFontMetrics();
		// The font's measured height, which shadows the textHeight constant; this value positions
		// both labels.
		int textHeight=metrics.getHeight();
		// Max and min are computed here, so the order of the two intensities does not matter; for
		// example, 3.5 and 1.2 give Max 3.5 and Min 1.2.
		float maxIntensity=Math.max(startIntensity, endIntensity);
		String maxIntensityText="Max Intensity:  "+maxIntensity;
		// Drawn one line height above the top edge, so the label sits just outside the box; with
		// the top at y=50 and a height of 15 it starts at 35.
		graphics.drawText(maxIntensityText, rect.getTopLeft().x, rect.getTopLeft().y - textHeight);
		
		float minIntensity=Math.min(startIntensity, endIntensity);
		String minIntensityText="Min Intensity:  "+minIntensity;
		// Also drawn one line height above the bottom edge, so this label sits just inside the
		// box.
		graphics.drawText(minIntensityText, rect.getBottomLeft().x, rect.getBottomLeft().y - textHeight);
	}
	
	

}
