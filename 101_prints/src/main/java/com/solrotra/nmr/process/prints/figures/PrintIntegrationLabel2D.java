/*
 * Prints a 2D integral region as a rectangle between startPoint and endPoint, with its text in
 * parentheses just above the top-left corner. The points are kept unscaled; each paint scales them
 * by the print zoom-in ratio and offsets them by the parent's origin. The last drawn rectangle is
 * kept as an AWT Rectangle for getRect. startPoint, endPoint and text are read on every paint.
 */
package com.solrotra.nmr.process.prints.figures;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.prints.utils.PrintLayoutUtils;
import com.solrotra.nmr.process.prints.utils.PrintResolutionRatio;

import java.awt.Rectangle;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.TextLayout;

public class PrintIntegrationLabel2D extends AbstractFigure {
	private int textHeight = 0;
	private Point startPoint, endPoint;
	private float labelValue;
	private boolean selected = false;
	private float[][] values;
	private Color lineColor = ResourcesBuffer.getRedColor();

	private int FontHeight = 8;

	private String text;

	private Rectangle rect;

	@Override
	public boolean containsPoint(int x, int y) {
		return false;
	}

	public PrintIntegrationLabel2D() {
		type = DPElementType.Integral2D;
		setOpaque(false);
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);

		double zoominratio = PrintResolutionRatio.getInstance()
				.getPrintfZoominRatio();

		// The font size follows the zoom-in ratio and is reapplied on each paint.
		setFont(ResourcesBuffer.getFont("Arial", (int) (FontHeight * zoominratio),
				SWT.NORMAL));

		int linewidth = (int) (1 * zoominratio);
		graphics.setLineWidth(linewidth);

		if (selected) {
			graphics.setForegroundColor(ColorConstants.darkGreen);
		} else {
			graphics.setForegroundColor(lineColor);
		}

		org.eclipse.draw2d.geometry.Rectangle parentBounds = getParent().getBounds();

		// For example, startPoint (10, 20), ratio 2 and parent origin (5, 5) give (25, 45).
		Point ps = startPoint.getCopy().getScaled(zoominratio).
				translate(parentBounds.x, parentBounds.y);
		Point pe = endPoint.getCopy().getScaled(zoominratio).
				translate(parentBounds.x, parentBounds.y);

		// This constructor takes the two points as opposite corners, so either drag direction
		// gives a positive size.
		org.eclipse.draw2d.geometry.Rectangle rectangle = new org.eclipse.draw2d.geometry.Rectangle(ps, pe);

		graphics.drawRectangle(rectangle);

		rect = new java.awt.Rectangle
		(rectangle.x, rectangle.y, rectangle.width, rectangle.height);

		TextLayout rowText = new TextLayout(null);
		rowText.setOrientation(SWT.LEFT_TO_RIGHT);
		rowText.setFont(ResourcesBuffer.getFont("Arial", (int) (FontHeight * zoominratio),
				SWT.NORMAL));

		// Measured on the text without parentheses; it lifts the layout one line above the corner.
		textHeight = PrintLayoutUtils.getStringSize(text,
				ResourcesBuffer.getFont("Arial", (int) (FontHeight * zoominratio),
						SWT.NORMAL)).y;

		rowText.setText("(" + text + ")");

		graphics.pushState();
		graphics.translate(startPoint.getCopy().getScaled(zoominratio).
				translate(parentBounds.x, parentBounds.y));
		// The offset is relative to the translated top-left corner: a scaled 3 px to the right and
		// one text height up.
		graphics.drawTextLayout(rowText, (int) (3 *  zoominratio), -textHeight);
		graphics.popState();

		// The TextLayout is an SWT resource created on each paint, so it is released here.
		rowText.dispose();

	}

	public void setText(String text) {
		this.text = text;
		// Repaints so the new text shows at once.
		repaint();
	}

	public Point getStartPoint() {
		return startPoint;
	}

	public void setStartPoint(Point startPoint) {
		this.startPoint = startPoint;
	}

	public Point getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(Point endPoint) {
		this.endPoint = endPoint;
	}

	public void setValues(float[][] values) {
		this.values = values;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setLabelValue(float labelValue) {
		this.labelValue = labelValue;
	}

	public void setLineColor(Color color) {
		lineColor = color;
	}

	public Color getLineColor() {
		return lineColor;
	}

	public String getText() {
		return text;
	}

	public Rectangle  getRect() {
		return rect;
	}

	public boolean isSelected() {
		return selected;
	}

}
