/*
 * Draws a 2D peak marker as a small cross at a focus point given relative to the parent
 * DiagFigure2D, plus an optional short diagonal leader line ending in the bracketed label text.
 * The figure must be attached to a DiagFigure2D before setFocusPoint or setDir runs, because both
 * add the parent's bounds origin to the focus point. setText should come before setDir so that the
 * measured text size feeds textBounds. crossBounds and textBounds use the same parent-offset
 * coordinates as the drawing, so layout code can test two markers for overlap with
 * foldOrNotBefore/foldOrNotAfter and test fit with outOfRange.
 */
package com.solrotra.nmr.analysis.peak.figures;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.common.editor.figures.AbstractFigure;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.diagram2d.figure.DiagFigure2D;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.TextLayout;

public class PeakFigure2D extends AbstractFigure {

	/**
	 * Box the label occupies for the current dir, in the same coordinates used for painting; it
	 * stays null until setDir runs.
	 */
	public Rectangle textBounds;

	public enum Dir {
		LEFT_UP, RIGHT_UP, LEFT_DOWN, RIGHT_DOWN
	}

	private Font font = ResourcesBuffer.getFont("Arial", 8, SWT.NONE);
	public int textWidth = 0;
	public int textHeight = 0;
	/**
	 * Length in pixels of each leg of the diagonal leader, from the cross centre to the label
	 * corner.
	 */
	public final int lineLength = 5;
	/**
	 * Half-length of each cross arm, so the cross spans 2*crossLength on each axis.
	 */
	public final int crossLength = 3;
	public Rectangle crossBounds;
	public Dir dir = Dir.LEFT_UP;

	private boolean ShowValue = false;// 是否显示峰值和坐标

	private int rowIndex;

	private String text;

	private int colIndex;

	private Point focusPoint;

	private boolean selected = false;

	private Color lineColor = ResourcesBuffer.getRedColor();

	/**
	 * Shared by every instance and used only to measure text in setText; painting builds its own
	 * TextLayout.
	 */
	private static TextLayout rowText = new TextLayout(null);

	public PeakFigure2D(Color foreColor) {
		setOpaque(false);
		setForegroundColor(foreColor);
		type = DPElementType.Peak2D;
		rowText.setOrientation(SWT.LEFT_TO_RIGHT);
		rowText.setFont(font);
	}

	public Point getFocusPoint() {
		return focusPoint;
	}

	public void setFocusPoint(Point focusPoint) {
		this.focusPoint = focusPoint;
		DiagFigure2D df2D = (DiagFigure2D) this.getParent();
		// Focus (10,20) in a parent at (100,50) gives centre (110,70) and crossBounds
		// (107,67,6,6).
		Point centerPoint = new Point(focusPoint.x + df2D.getBounds().x, focusPoint.y + df2D.getBounds().y);
		crossBounds = new Rectangle(centerPoint.x - crossLength, centerPoint.y - crossLength, 2 * crossLength, 2 * crossLength);
	}

	public void setFocusPoint(int x, int y) {
		this.setFocusPoint(new Point(x, y));
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public int getColIndex() {
		return colIndex;
	}

	public void setColIndex(int colIndex) {
		this.colIndex = colIndex;
	}

	public void setText(String text) {
		this.text = text;
		rowText.setText("(" + text + ")");
		// The measured size includes the added parentheses, matching the string drawn in drawLine.
		textWidth = rowText.getBounds().width;
		textHeight = rowText.getBounds().height;
	}

	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		if (selected)
			graphics.setForegroundColor(ColorConstants.darkGreen);
		else
			graphics.setForegroundColor(lineColor);
		DiagFigure2D df2D = (DiagFigure2D) this.getParent();
		graphics.pushState();
		// Unselected crosses are gray unless lineColor is lightGreen; the push/pop keeps this
		// colour away from the leader line, which uses the colour set above.
		if (!selected) {
			graphics.setForegroundColor(ColorConstants.gray);
			if (lineColor == ColorConstants.lightGreen)
				graphics.setForegroundColor(lineColor);
		}
		graphics.drawLine(focusPoint.x + df2D.getBounds().x - crossLength, focusPoint.y + df2D.getBounds().y, focusPoint.x + df2D.getBounds().x + crossLength, focusPoint.y + df2D.getBounds().y);
		graphics.drawLine(focusPoint.x + df2D.getBounds().x, focusPoint.y + df2D.getBounds().y - crossLength, focusPoint.x + df2D.getBounds().x, focusPoint.y + df2D.getBounds().y + crossLength);
		graphics.popState();
		if (ShowValue)
			drawLine(graphics);

	}

	private void drawLine(Graphics graphics) {
		DiagFigure2D df2D = (DiagFigure2D) this.getParent();
		Point startPoint = new Point(focusPoint.x + df2D.getBounds().x, focusPoint.y + df2D.getBounds().y);
		Point endPoint = new Point(startPoint.x - lineLength, startPoint.y - lineLength);
		// The defaults describe LEFT_UP: the leader runs up-left, and the text shifts a full width
		// left and a full height up so its bottom-right corner meets the line end.
		int text_offset_X = -textWidth;
		int text_offset_Y = -textHeight;

		if (dir == Dir.RIGHT_UP) {
			endPoint = new Point(startPoint.x + lineLength, startPoint.y - lineLength);
			text_offset_X = 0;
			text_offset_Y = -textHeight;
		} else if (dir == Dir.LEFT_DOWN) {
			endPoint = new Point(startPoint.x - lineLength, startPoint.y + lineLength);
			text_offset_X = -textWidth;
			text_offset_Y = 0;
		} else if (dir == Dir.RIGHT_DOWN) {
			endPoint = new Point(startPoint.x + lineLength, startPoint.y + lineLength);
			text_offset_X = 0;
			text_offset_Y = 0;
		}

		graphics.drawLine(endPoint, startPoint);

		graphics.pushState();
		// Translating to the line end makes the offsets relative to it; end (105,65) with a 30x12
		// text and LEFT_UP puts the text at (75,53), the same box setDir computes.
		graphics.translate(endPoint);
		TextLayout temp = new TextLayout(null);
		temp.setOrientation(SWT.LEFT_TO_RIGHT);
		temp.setFont(font);
		temp.setText("(" + text + ")");
		graphics.drawTextLayout(temp, text_offset_X, text_offset_Y);
		graphics.popState();
		// The temporary layout holds native SWT resources, so it is disposed once drawing is done.
		temp.dispose();
	}

	/**
	 * Always returns false, so this figure is never hit by point tests.
	 */
	public boolean containsPoint(int x, int y) {
		return false;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setShowValue(boolean ShowValue) {
		this.ShowValue = ShowValue;
	}

	public void setDir(Dir dir) {
		this.dir = dir;
		DiagFigure2D df2D = (DiagFigure2D) this.getParent();
		Point centerPoint = new Point(focusPoint.x + df2D.getBounds().x, focusPoint.y + df2D.getBounds().y);
		// Centre (110,70) with a 30x12 text and LEFT_UP gives textBounds (75,53,30,12); the other
		// directions mirror the offsets across the centre.
		if (dir == Dir.LEFT_UP)
			textBounds = new Rectangle(centerPoint.x - lineLength - textWidth, centerPoint.y - lineLength - textHeight, textWidth, textHeight);
		else if (dir == Dir.RIGHT_UP)
			textBounds = new Rectangle(centerPoint.x + lineLength, centerPoint.y - lineLength - textHeight, textWidth, textHeight);
		else if (dir == Dir.LEFT_DOWN)
			textBounds = new Rectangle(centerPoint.x - lineLength - textWidth, centerPoint.y + lineLength, textWidth, textHeight);
		else if (dir == Dir.RIGHT_DOWN)
			textBounds = new Rectangle(centerPoint.x + lineLength, centerPoint.y + lineLength, textWidth, textHeight);
	}

	/**
	 * True when this label would cover the other marker's cross, or also its label when the other
	 * is showing its value.
	 */
	public boolean foldOrNotBefore(PeakFigure2D other) {
		if (other.ShowValue) {
			if ((textBounds.intersects(other.crossBounds)) || (textBounds.intersects(other.textBounds)))
				return true;
		} else {
			if (textBounds.intersects(other.crossBounds))
				return true;
		}
		return false;
	}

	/**
	 * Checks only the other marker's cross and ignores its label.
	 */
	public boolean foldOrNotAfter(PeakFigure2D other) {
		if (textBounds.intersects(other.crossBounds))
			return true;
		return false;
	}

	/**
	 * True unless the whole label box lies inside parentBounds, so a partly clipped label counts
	 * as out of range.
	 */
	public boolean outOfRange(Rectangle parentBounds) {
		if (parentBounds.contains(textBounds))
			return false;
		return true;
	}

}
