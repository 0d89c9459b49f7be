/*
 * Draws a red double-headed horizontal arrow between two pixel x positions at the figure's
 * vertical middle. A caption sits above it on a white box. setValue builds the caption in seconds
 * or in ppm and Hz, and paintFigure needs that text set, since the box width comes from its
 * length. startIndex and endIndex are used directly as pixel x coordinates.
 */
package com.solrotra.nmr.process.diagram.figures;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.common.utils.MathUtils;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;

public class DistanceFigure extends Figure {

	private int startIndex = 0;
	private int endIndex = 0;
	
	private int FontHeight = 12;
	
	private Font font = ResourcesBuffer.getFont("Arial", FontHeight, SWT.NORMAL);
	
	private String text = null;
	
	public void setValue(float sec) {
		
		this.text = "Distance  =  "+MathUtils.getStrForNDecimal(sec, 2)+"  s";
	}
	
	public void setValue(float ppm, float hz) {
		this.text = "Distance  =  "+MathUtils.getStrForNDecimal(ppm, 2)+"  ppm  /  "+MathUtils.getStrForNDecimal(hz, 2)+"  Hz";
	}
	
	public void setStartIndex(int startIndex) {
    	this.startIndex = startIndex;
    }
	public void setEndIndex(int endIndex) {
    	this.endIndex = endIndex;
    }
	
	@Override
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		graphics.setFont(font);
		FontMetrics metrics = graphics.getFontMetrics();
		// Width is estimated as average character width times text length; for example start 100,
		// end 300 and width 120 put the box at x 140, spanning FontHeight + 15 = 27 px above the
		// arrow line.
		int width = metrics.getAverageCharWidth() * text.length();

		int y = getBounds().y + getBounds().height / 2;

		graphics.pushState();
		Rectangle backgroud = new Rectangle((startIndex + endIndex) / 2
				- width / 2, y - FontHeight - 15, width, FontHeight + 15);
		graphics.setBackgroundColor(ColorConstants.white);
		/* 背景颜色填充 */
		graphics.fillRectangle(backgroud);
		graphics.setAlpha(50);
		// Restores the graphics state changed for the white fill before the red drawing.
		graphics.popState();
		graphics.setForegroundColor(ColorConstants.red);

		/* 水平线 */
		graphics.drawLine(startIndex, y, endIndex, y);
		/* 左端箭头 */
		graphics.drawLine(startIndex, y, startIndex + 5, y + 5);
		// Each arrowhead is two 5 px diagonal strokes from the line's end.
		graphics.drawLine(startIndex, y, startIndex + 5, y - 5);
		/* 右端箭头 */
		graphics.drawLine(endIndex, y, endIndex - 5, y + 5);
		graphics.drawLine(endIndex, y, endIndex - 5, y - 5);
		
		/* 文本 */
		graphics.drawString(text,
				(startIndex + endIndex) / 2 - width / 2, y
						- FontHeight - 15);
		
	}
}
