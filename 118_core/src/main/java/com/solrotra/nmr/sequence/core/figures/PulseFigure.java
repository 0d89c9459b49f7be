/*
 * Paints an element as an orange-to-white block whose height grows with power and whose bottom
 * edge sits three quarters of the way down the bounds. When decon painting is on, a light blue
 * band spanning the parent's width is drawn behind the block. paintFigure wraps paintHard in
 * pushState/popState, so colour and line-width changes do not leak to later figures.
 * refreshLabelConstrains places the labels against the same baseline and block top.
 */
package com.solrotra.nmr.sequence.core.figures;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.sequence.Align;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

/**
 * Description:<br/>
 * This class is a pulse.<br/>
 */
public class PulseFigure extends ElementFigure {
	
	private double power = 63;
	private int BASEHEIGHT = this.bounds.height/10;
	private double pixelWidthFactor = 1.0;
	
	public PulseFigure(Align align, double duration, double pixelWidthFactor, double power, String decon) {		
		super(duration,align);
		this.pixelWidthFactor = pixelWidthFactor;
		// Power is capped at 63 here, which keeps the block inside the bounds: at height 100 the
		// block is at most 10 + 50 = 60 pixels high under a baseline at 75. setPower stores its
		// argument without this cap.
		if(power>63){
			this.power=63;
		}else{
			this.power = power;
		}
		this.setDecon(decon);
	}
	
	@Override
	public void paintFigure(Graphics g) {
		super.paintFigure(g);
		
		g.pushState();
		
		paintHard(g);
				
		g.popState();
	}

	private void paintHard(Graphics g){
		Rectangle r = bounds;
		this.BASEHEIGHT = this.bounds.height*1/10 ;
        
        int h = calPulseHeight();

		int startY = ( r.y + r.height * 3 / 4 - h );
		int startX = r.x;
		// One pixel narrower because drawRectangle covers w + 1 pixels, so the right edge of the
		// outline stays inside the bounds.
		int w = r.width - 1;
		
		// decon area
		if(this.isPaintDecon()) {
			Rectangle deconRec;
			// The band takes its x and width from the parent, so a parent must exist whenever
			// decon painting is on.
			deconRec = this.getParent().getBounds();
			
			Color sbc = g.getBackgroundColor();
			g.setForegroundColor(ResourcesBuffer.getColor(190, 210, 250));
			g.setBackgroundColor(ResourcesBuffer.getColor(190, 210, 250));
			g.fillGradient(deconRec.x, bounds.y + bounds.height / 2, deconRec.width, this.bounds.height / 4, false);
			g.setBackgroundColor(sbc);
		}
		
		Color sbc = g.getBackgroundColor();
		g.setForegroundColor(ResourcesBuffer.getColor(250, 182, 38));
		g.setBackgroundColor(ColorConstants.white);
		g.fillGradient(startX, startY, w, h, false);

		g.setForegroundColor(ColorConstants.black);
		g.setBackgroundColor(sbc);
		g.setLineWidth(1);
		g.drawRectangle(startX, startY, w, h);
		
	}
	
	@Override
	protected void refreshLabelConstrains(Rectangle rec) {
		if(bottomLabel != null && bottomLabel.getParent() != null) {
			Dimension d = bottomLabel.getPreferredSize(-1, -1);
			int rw = rec.width;
			int rh = d.height;
			int rx = rec.x;
			int ry = rec.y + rec.height * 3 / 4;
			
			bottomLabel.getParent().setConstraint(bottomLabel, new Rectangle(rx, ry, rw, rh));
		}
		
		if(topLabel != null && topLabel.getParent() != null) {
			Dimension d = topLabel.getPreferredSize(-1, -1);
			int rw = rec.width;
			int rh = d.height;
			int rx = rec.x;
			// The pulse height comes from the current bounds, not from rec; for example, y 0,
			// height 126 and power 63 give (94 - 75) / 3 - 10 = -4.
			int ry = rec.y+ (rec.height * 3 / 4 - calPulseHeight())/3 -10;
			
			topLabel.getParent().setConstraint(topLabel, new Rectangle(rx, ry, rw, rh));
		}
		
		if(toolTip != null) {
			toolTip.setSize(rec.width, rec.height);
			toolTip.setText(bottomLabel.getText());
		}
		
		this.repaint();
	}
	
	private int calPulseHeight() {
		
		// Power of 1 or less, negatives included, gives only the base of a tenth of the height.
		// Otherwise power / 126 of the height is added: height 126 and power 63 give 12 + 63 = 75.
		if(power <= 1) {
			return bounds.height/10;
		} else {
			return  (int)(bounds.height/10 +  power * bounds.height / 126  );
		}
	}
	
	public void setPower(double power) {
		this.power = power;
		this.repaint();
	}
	
	public double getPixelWidthFactor() {
		return pixelWidthFactor;
	}
	
}
