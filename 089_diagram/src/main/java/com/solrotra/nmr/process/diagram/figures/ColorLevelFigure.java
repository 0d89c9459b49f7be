/*
 * A figure meant as a colour level bar: it stores a colour array through setColors, and its
 * painting only runs the base Figure painting.
 */
package com.solrotra.nmr.process.diagram.figures;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.graphics.Color;

/** 颜色层级条 */
public class ColorLevelFigure extends Figure {
	
	private int gateLevel = 7;
	
	private Color[] colors;
	
	private boolean[] valid;
	
	public void setColors(Color[] colors) {
		this.colors = colors;
	}
	
	@Override
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		
		
	}
}
