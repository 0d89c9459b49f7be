/*
 * Paints a shim element as a fixed-size orange-to-white block whose bottom edge rests on the
 * vertical middle of the bounds. Power, shape and decon play no part in it. refreshLabelConstrains
 * puts the bottom label at that middle line and the top label at a quarter of the height, then
 * repaints.
 */
package com.solrotra.nmr.sequence.core.figures;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.sequence.Align;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

public class ShimFigure extends ElementFigure {
	
	
	public ShimFigure(double duration, Align align) {		
		super(duration,align);
	}
	
	@Override
	public void paintFigure(Graphics g) {
		super.paintFigure(g);
		
		g.pushState();
		
		Rectangle r =bounds;
		
		// The height is always an eighth of the bounds, so at height 80 the block is 10 pixels
		// tall with its top at y + 30.
		int h = r.height / 8;
		int startY = ( r.y + r.height * 1 / 2 - h );
		int startX = r.x;
		// One pixel narrower so the right edge of the outline stays inside the bounds.
		int w = r.width - 1;
		
		Color sbc = g.getBackgroundColor();
		
		g.setForegroundColor(ResourcesBuffer.getColor(250, 182, 38));
		g.setBackgroundColor(ColorConstants.white);
		g.fillGradient(startX, startY, w, h, false);

		g.setForegroundColor(ColorConstants.black);
		g.setBackgroundColor(sbc);
		g.setLineWidth(1);
		g.drawRectangle(startX, startY, w, h);
		
		g.popState();
	}

	
	@Override
	protected void refreshLabelConstrains(Rectangle rec) {
		if(bottomLabel != null && bottomLabel.getParent() != null) {
			Dimension d = bottomLabel.getPreferredSize(-1, -1);
			int rw = rec.width;
			int rh = d.height;
			int rx = rec.x;
			// The bottom label starts where the block ends, on the middle line.
			int ry = rec.y + rec.height * 1 / 2;
			
			bottomLabel.getParent().setConstraint(bottomLabel, new Rectangle(rx, ry, rw, rh));
		}
		
		if(topLabel != null && topLabel.getParent() != null) {
			Dimension d = topLabel.getPreferredSize(-1, -1);
			int rw = rec.width;
			int rh = d.height;
			int rx = rec.x;
			// The top label starts a quarter of the way down, above a block top at three eighths.
			int ry = rec.y+ rec.height / 4;
			
			topLabel.getParent().setConstraint(topLabel, new Rectangle(rx, ry, rw, rh));
		}
		
		if(toolTip != null) {
			toolTip.setSize(rec.width, rec.height);
			toolTip.setText(bottomLabel.getText());
		}
		
		this.repaint();
	}
	
}
