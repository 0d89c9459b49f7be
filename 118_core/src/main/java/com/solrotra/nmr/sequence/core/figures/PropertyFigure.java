package com.solrotra.nmr.sequence.core.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.TextUtilities;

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
		bounds.setWidth(maxWidth);
		repaint();
	}
	/**
	 * Height and width come from the text measured in the current font, not from the bounds.
	 */
	public int getHeight(){
		return TextUtilities.INSTANCE.getTextExtents(propertyText, getFont()).height;
	}
	public int getWidth(){
		return TextUtilities.INSTANCE.getTextExtents(propertyText, getFont()).width;
	}
}
