/*
 * Crosshair variant that adds a column of italic titles near the top-left of its bounds, painted
 * after the cross lines. setShowType turns the superclass's cross lines and these titles on or off
 * independently, and setyOffset shifts the whole column down.
 */
package com.solrotra.nmr.process.common.ui.figures;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.common.ui.util.UIStruct;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;


public class PointInfoFigure extends CrossFigure {
	
	
	/**
	 * Used only for the titles; the cross lines are drawn before this colour is set.
	 */
	private Color indexColor = ColorConstants.black;
	private String[] titles;
	private int yOffset = 0;
	private boolean showIndex = true;
	
	public PointInfoFigure(Color foreColor) {
		super(foreColor);
	}
	
	
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		
		if(showIndex){
			// Null titles skip only the text, because the cross lines have already been drawn.
			if(titles == null){
				return;
			}
			graphics.setFont(ResourcesBuffer.getFont("Arial", 10, SWT.ITALIC));
			// Fixed 10-pixel margin, also used as the gap between lines; with a font height of 13
			// the lines start at bounds.y + yOffset + 10, +33 and +56.
			int span=10;
			int startX = bounds.x + span;
			int startY = bounds.y + span + yOffset;
			// Read after the italic font is set, so each step uses that font's height.
			int titleHeight=graphics.getFontMetrics().getHeight();
			graphics.setForegroundColor(indexColor);
			for(int i=0; i<titles.length; i++){
				graphics.drawText(titles[i], startX, startY);
				startY += titleHeight+span;
			}
		}
	}
	
	public void setIndexColor(Color indexColor) {
		this.indexColor = indexColor;
	}
	
	public void setTitles(String[] titles){
		this.titles = titles;
	}
	
	public void setShowIndex(boolean showIndex) {
		this.showIndex = showIndex;
	}
	
	public void setShowType(UIStruct.Type showType){
		switch(showType){
		case Both:
			setShowIndex(true);
			setShowCrossLine(true);
			break;
		case OnlyLine:
			setShowIndex(false);
			setShowCrossLine(true);
			break;
		case OnlyInfo:
			setShowIndex(true);
			setShowCrossLine(false);
			break;
		case No:
			setShowIndex(false);
			setShowCrossLine(false);
			break;
		}
	}

	public void setyOffset(int yOffset) {
		this.yOffset = yOffset;
	}

}
