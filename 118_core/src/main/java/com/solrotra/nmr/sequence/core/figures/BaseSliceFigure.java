package com.solrotra.nmr.sequence.core.figures;

import org.eclipse.draw2d.Figure;

/**
 * Base of the figures laid side by side in the slices pane (slices, control figures and the
 * elements in a slice). The layouts work out each one's width in pixels and store it here; they
 * then place the figure with that width.
 */
public class BaseSliceFigure extends Figure {

	private double width;

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}
}
