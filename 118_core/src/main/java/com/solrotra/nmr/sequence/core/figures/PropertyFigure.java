package com.solrotra.nmr.sequence.core.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

public class PropertyFigure extends Figure {
	private String propertyText = "";
	private int maxWidth = 0;
	public PropertyFigure(String text){
		this.propertyText = text;
	}

	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);

		graphics.pushState();
		graphics.setLineWidth(1);
		graphics.setForegroundColor(ColorConstants.black);
		graphics.setBackgroundColor(ColorConstants.white);

		graphics.drawText(propertyText, bounds.getLocation());

		graphics.popState();

	}
	public String getPropertyText() {
		return propertyText;
	}
	/**
	 * A null value is ignored and the previous text stays. The stored width only grows: maxWidth
	 * keeps the widest text measured so far, so a shorter text never shrinks the bounds.
	 */
	public void setPropertyText(String value) {
		if(value == null){
			return;
		}
		this.propertyText = value;
		
		if(maxWidth < this.getWidth()){
			maxWidth = this.getWidth();
		}
		bounds.width = maxWidth;
		repaint();
	}
	/**
	 * Height and width come from the text measured in the current font, not from the bounds.
	 */
	public int getHeight(){
		return FigureUtilities.getTextExtents(propertyText, textFont()).height;
	}
	public int getWidth(){
		return FigureUtilities.getTextExtents(propertyText, textFont()).width;
	}
	/**
	 * draw2d 3.2 measures no text without a font: a figure outside the diagram has none, and then
	 * the system font is measured, as newer draw2d does for a null font.
	 */
	private Font textFont(){
		return getFont() != null ? getFont() : Display.getDefault().getSystemFont();
	}
}
