/*
 * Extends the pivot line with a column of italic text lines drawn near the top-left of the bounds.
 * setShowType maps a UIStruct.Type onto two flags, the superclass's line flag and this class's
 * index flag, so the line and the text can be shown or hidden independently.
 */
package com.solrotra.nmr.process.common.ui.figures;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.process.common.ui.util.UIStruct;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;


public class PivotLineInfoFigure extends PivotLineFigure {
	
	private String[] titles;
	private boolean showIndex = true;
	private Color indexColor = ColorConstants.darkGray;
	/**
	 * Extra downward shift applied to the first text line, on top of the top margin.
	 */
	private int yOffset = 0;
	
	public void setShowIndex(boolean showIndex){
		this.showIndex = showIndex;
	}
	
	public void setyOffset(int yOffset) {
		this.yOffset = yOffset;
	}

	public void setTitles(String[] titles){
		this.titles = titles;
	}
	

	public PivotLineInfoFigure(Color foreColor) {
		super(foreColor);
	}
	
	public void setShowType(UIStruct.Type showType){
		switch(showType){
		case Both:
			setShowIndex(true);
			setShowPivotLine(true);
			break;
		case OnlyLine:
			setShowIndex(false);
			setShowPivotLine(true);
			break;
		case OnlyInfo:
			setShowIndex(true);
			setShowPivotLine(false);
			break;
		case No:
			setShowIndex(false);
			setShowPivotLine(false);
			break;
		}
	}
	
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		
		if(showIndex){
			if(titles == null){
				// With no titles only the pivot line appears, because the superclass has already
				// drawn it.
				return;
			}
			graphics.setFont(ResourcesBuffer.getFont("Arial", 10, SWT.ITALIC));
			graphics.setForegroundColor(indexColor);
			// span is one character height of the figure's own font, not of the italic font set
			// above; it sets the left margin (span/4) and the top margin (span/2).
			int span = SWTUtil.convertHeightInCharsToPixels(getFont(), 1);
			int startX = bounds.x + span/4;
			int startY = bounds.y + yOffset + span/2;
			for(int i=0; i<titles.length; i++){
				graphics.drawText(titles[i], startX, startY);
				// Each line moves down by the italic font's height plus span/4; for example, a
				// font height of 13 with span 16 steps 17 pixels.
				startY += graphics.getFontMetrics().getHeight() + span/4;
			}
		}
	}
}
