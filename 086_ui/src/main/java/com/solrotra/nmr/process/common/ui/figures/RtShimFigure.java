/*
 * Transparent figure that paints caller-set text right-aligned in a fixed-width layout, and holds
 * a numeric value that callers can set and read.
 */
package com.solrotra.nmr.process.common.ui.figures;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.TextLayout;

public class RtShimFigure extends Figure {

	private String text = "";
	private double value = 0;
	
	public RtShimFigure(){
		setOpaque(false);
	}
	
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		
		TextLayout layout = new TextLayout(null);
		layout.setFont(ResourcesBuffer.getFont("Arial", 10, SWT.NORMAL));
		layout.setText(text);
		// The layout is 347 pixels wide and is drawn from 200 pixels left of bounds.x, so
		// right-aligned text ends about 147 pixels to the right of bounds.x.
		layout.setWidth(347);

		layout.setAlignment(SWT.RIGHT);
		graphics.drawTextLayout(layout, bounds.x - 200, bounds.y);
		// The TextLayout is created on each paint and disposed here to release its native
		// resources.
		layout.dispose();
	}

	/**
	 * Positions the figure through the parent's layout constraint, so the figure must already have
	 * a parent.
	 */
	public void setLayout(Rectangle rect){
		getParent().setConstraint(this, rect);
	}
	
	public void setText(String text) {
		this.text = text;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}
}
