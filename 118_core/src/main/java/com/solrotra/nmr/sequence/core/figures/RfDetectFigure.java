/*
 * Paints an acquisition element as a yellow-to-white block with a blue sine trace across it. The
 * block rests on a baseline at three quarters of the bounds, and its height grows with power,
 * capped at 63 by the constructor. An optional light blue band spans the parent's width behind the
 * block. paintHard runs before paintAcquire, so the trace is drawn over the block, and both run
 * inside one pushState/popState. Label placement uses the same pulse height as painting.
 */
package com.solrotra.nmr.sequence.core.figures;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.sequence.Align;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

public class RfDetectFigure extends ElementFigure {
	private double power = 63;
	private int BASEHEIGHT = this.bounds.height/10;
	private double pixelWidthFactor = 1.0;
	
	public RfDetectFigure(Align align, double duration, double pixelWidthFactor, double power, String decon) {
		super(duration,align);
		this.pixelWidthFactor = pixelWidthFactor;
		// Capping at 63 keeps the block top below the bounds' top edge; setPower does not apply
		// the cap.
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
		paintAcquire(g);
				
		g.popState();
	}

	private void paintHard(Graphics g){
		Rectangle r = bounds;
		this.BASEHEIGHT = this.bounds.height*1/10 ;

		int h = calPulseHeight();

		int startY = ( r.y + r.height * 3 / 4 - h );
		int startX = r.x;
		int w = r.width - 1;

		// decon area
		if(this.isPaintDecon()) {
			Rectangle deconRec;
			// The band's x and width come from the parent bounds, so a parent is required whenever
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
		g.setForegroundColor(ColorConstants.yellow);
		g.setBackgroundColor(ColorConstants.white);
		g.fillGradient(startX, startY, w, h, false);

		g.setForegroundColor(ColorConstants.black);
		g.setBackgroundColor(sbc);
		g.setLineWidth(1);
		g.drawRectangle(startX, startY, w, h);

	}

	// sine trace drawn over the pulse block
	private void paintAcquire(Graphics g) {
		// Antialiasing set here lasts only until the popState in paintFigure.
		g.setAntialias(SWT.ON);
		Rectangle r =getBounds();
		double pi = Math.PI;
		int h = calPulseHeight();
		
		int x0 = r.x;
		// Uses 3 / 4.0, so this top can be up to a pixel off from paintHard's integer 3 / 4 top.
		int y0 = (int)(r.y + r.height * 3 / 4.0 - h);
		
		int width = r.width;
		// Holds one x,y pair per pixel column, so a width of 100 gives 200 ints and 100 points.
		int a = width+width;
		int[] xy = new int[a];
		double x = 0.0;
		double A = h/3.0;
		double B = 11.0/2;
		for(int i=0;i<a;i=i+2){
			xy[i] = x0+i/2;
			//正弦函数
			x=i/8.0/pi;
			// Since i is twice the column, the phase is 5.5 * column / (4 * pi), about 0.44
			// radians per pixel, a period of roughly 14.4 pixels. The wave swings h / 3 above and
			// below the middle of the block, and screen y grows downward, so the subtraction makes
			// positive sine values rise.
			xy[i+1] = (int)(y0+h/2.0-A*Math.sin(B*x));
		}

		g.setForegroundColor(ColorConstants.blue);
		g.setLineWidth(1);
		g.drawPolyline(xy);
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
			// Puts the top label a third of the way down the gap above the block, then 10 pixels
			// higher. The pulse height comes from the current bounds, not from rec.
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
		
		// Power of 1 or less gives only a tenth of the height; otherwise power / 126 of the height
		// is added.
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
