/*
 * Draws two marked points on a draw2d figure, each with dotted crosshair lines, a circle of
 * diameter 10 and a connecting line, plus an optional half-transparent white box listing title
 * strings in the index color. The start and end points are offsets from the figure's bounds
 * origin, and both must be set before painting because paintFigure reads their coordinates without
 * a null check; titles may stay null.
 */
package com.solrotra.nmr.process.common.ui.figures;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

public class TwoPointInfoFigure extends CrossFigure {
	/**
	 * Defaults to red in the constructor and is used only as the title text color.
	 */
	private Color indexColor;
	private String[] titles;

	public TwoPointInfoFigure(Color foreColor) {
		super(foreColor);
		indexColor=ColorConstants.red;
	}

	private Point end;
	private Point start;

	@Override
	protected void paintFigure(Graphics g) {
		g.setLineStyle(Graphics.LINE_DOT);
		// A zero-width rectangle serves as a vertical segment at the start x, running from y = 0
		// down to the figure's bottom edge (height plus bounds.y).
		Rectangle line = new Rectangle(start.x + bounds.x, 0, 0, getBounds().height
				+ bounds.y);
		Rectangle liney = new Rectangle(0, start.y + bounds.y, getBounds().width
				+ bounds.x, 0);
        g.drawLine(line.getTopLeft(),line.getBottomRight());
        g.drawLine(liney.getBottomRight(), liney.getTopLeft());
        
        Rectangle r=new Rectangle(start.x+this.bounds.x,start.y+this.bounds.y,1,1);
        // The circle's box is offset by 5 in each direction, so it is centred on the start point.
        g.drawOval(r.getTopLeft().x-5, r.getTopLeft().y-5,10,10);
        Rectangle r1=new Rectangle(end.x+this.bounds.x,end.y+this.bounds.y,1,1);
        g.drawLine(r.getTopLeft(),r1.getTopLeft());        
        
        Rectangle endLine = new Rectangle(end.x + bounds.x, 0, 0, getBounds().height
				+ bounds.y);
		Rectangle endyLine = new Rectangle(0, end.y + bounds.y, getBounds().width
				+ bounds.x, 0);
		g.drawLine(endLine.getTopLeft(),endLine.getBottomRight());
        g.drawLine(endyLine.getBottomRight(), endyLine.getTopLeft());
        g.setLineStyle(Graphics.LINE_DOT);
        g.drawOval(r1.getTopLeft().x-5, r1.getTopLeft().y-5,10,10);
        
		if (titles == null)
			return;
		g.setFont(ResourcesBuffer.getFont("Arial", 12, SWT.ITALIC));
		int span = 10;
		int startX = bounds.x + span, startY = bounds.y + span;
		int titleHeight = g.getFontMetrics().getHeight();
		int maxLength = 0;
		// The width is estimated from the longest trimmed title: for example, 8 characters at an
		// average width of 7 gives 8 * 7 + 30 = 86 pixels.
		for (int i = 0; i < titles.length; i++)
			maxLength = maxLength > titles[i].trim().length() ? maxLength
					: titles[i].trim().length();
		int maxWidth = maxLength * g.getFontMetrics().getAverageCharWidth() + 30;
		// An alpha of 200 out of 255 lets the drawing behind the title box show through faintly.
		g.setAlpha(200);
		g.setBackgroundColor(ColorConstants.white);
		// Each title row takes its font height plus a span of 10, plus 10 extra in total; two
		// titles 15 pixels high give (10 + 15) * 2 + 10 = 60.
		g.fillRectangle(bounds.x + 1, bounds.y + 1, maxWidth, (span + titleHeight)
				* titles.length + 10);
		g.setForegroundColor(indexColor);
		for (int i = 0; i < titles.length; i++) {
			g.drawText(titles[i], startX, startY);
			startY += titleHeight + span;
		}
	}

	public void setIndexColor(Color indexColor) {
		this.indexColor = indexColor;
	}

	public void setTitles(String[] titles) {
		this.titles = titles;
	}

	public Point getEnd() {
		return end;
	}

	public void setEnd(Point end) {
		this.end = end;
	}

	public Point getStart() {
		return start;
	}

	public void setStart(Point start) {
		this.start = start;
	}

}
