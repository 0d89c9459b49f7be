/*
 * A transparent 40x40 figure that draws its text turned a quarter-turn counter-clockwise, reading
 * bottom to top.
 */
package com.solrotra.nmr.process.diagram.figures;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;

public class VerticalLabel extends Figure {

	private String text;
	
	public VerticalLabel() {
		setSize(40, 40);
		setOpaque(false);
	}
	
	public String getText() {
    	return text;
    }
	public void setText(String text) {
		// Repaints only when the text actually changes.
		if (this.text==null || !this.text.equals(text)) {
			this.text = text;
			repaint();
		}
		
    }
	
    @Override
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		if (text==null || text.equals("")) {
			return;
		}
		graphics.pushState();
		graphics.translate(bounds.x, bounds.y);
		graphics.rotate(-90);
		// After translating to the top-left corner and rotating -90 degrees, x runs upward, so
		// -height+3 starts the text 3 px above the bottom edge and 1 px in from the left.
		graphics.drawString(text,-bounds.height + 3,1);
		graphics.popState();
	}
}
