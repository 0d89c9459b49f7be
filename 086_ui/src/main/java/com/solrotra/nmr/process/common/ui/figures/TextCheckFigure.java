/*
 * Transparent labelled checkbox: a 16-pixel square at the right edge that is outlined when
 * unchecked and filled with the foreground colour when checked, with right-aligned text to its
 * left. The index field lets callers tag each instance, and setLayout positions the figure through
 * its parent's constraint.
 */
package com.solrotra.nmr.process.common.ui.figures;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.TextLayout;

public class TextCheckFigure extends Figure {
	
	private boolean checked = false;
	private boolean showBorder = true;
	private String text = "";
	/**
	 * Stays -1 until a caller assigns an index.
	 */
	private int index = -1;
	
	public TextCheckFigure(){
		setOpaque(false);
	}
	
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		
		// The box sits 5 pixels in from the right edge (21 minus its 16-pixel size) and is centred
		// vertically; for example, bounds of 100x30 at 0,0 put it at 79,7.
		int x = bounds.x + bounds.width - 21;
		int y = bounds.y + bounds.height/2 -8;
		if(showBorder){
			if(!checked){
				graphics.drawRectangle(x, y, 16, 16);
			}
			else{
				// Filling uses the background colour, so the foreground colour is copied into it
				// first.
				graphics.setBackgroundColor(getForegroundColor());
				graphics.fillRectangle(x, y, 16, 16);
			}
		}
		
		TextLayout layout = new TextLayout(null);
		layout.setFont(ResourcesBuffer.getFont("Arial", 10, SWT.NORMAL));
		layout.setText(text);
		// The text stops 30 pixels short of the right edge, which leaves room for the box.
		layout.setWidth(bounds.width - 30);

		layout.setAlignment(SWT.RIGHT);
		graphics.drawTextLayout(layout, bounds.x, bounds.y);
		layout.dispose();
	}

	public void setLayout(Rectangle rect){
		getParent().setConstraint(this, rect);
	}
	
	public void setChecked(boolean checked){
		// Repaints only when the state actually changes; setText and setShowBorder do not repaint
		// by themselves.
		if(this.checked != checked){
			this.checked = checked;
			repaint();
		}
	}
	
	public void setShowBorder(boolean showBorder) {
		this.showBorder = showBorder;
	}

	public void setText(String text) {
		this.text = text;
	}
	
	public String getText() {
		return text;
	}
	
	public int getIndex() {
		return index;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
}
