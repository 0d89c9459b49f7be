/*
 * Paints a gradient element as a green shape on the vertical middle line of its bounds. It rises
 * above the line for a positive amplitude and hangs below it when the amplitude text starts with
 * "-". Each paint reads the shape into a fresh point list. When
 * SequenceCoreUtil.checkAmplitudeList accepts that list, a plain gradient rectangle is drawn;
 * otherwise the points become a filled polygon. Shape height comes from the numeric value of the
 * amplitude string, clamped. Labels are placed above and below whichever side the shape occupies.
 */
package com.solrotra.nmr.sequence.core.figures;

import com.solrotra.nmr.sequence.Align;
import com.solrotra.nmr.sequence.core.util.SequenceCoreUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

public class ShapeGradientFigure extends ElementFigure {

	/**
	 * The amplitude is kept as text: its leading "-" picks the side, and its parsed absolute value
	 * sets the height.
	 */
	private String amplitude;
	private String shape;
	
	public ShapeGradientFigure(Align align, String shape, String amplitude, double duration) {
		
		super(duration,align);
		this.shape = shape;
		this.amplitude = amplitude;
	}
	
	@Override
	public void paintFigure(Graphics g) {
		super.paintFigure(g);
		
		g.pushState();

		// The list is built anew on every paint because paintShape shifts its points in place;
		// reusing it would move them again each time.
		List<Point> amplitudeList = new ArrayList<Point>();
		amplitudeList.clear();
		
		try {
			SequenceCoreUtil.readShapeContent(shape, amplitudeList);

			boolean paint = SequenceCoreUtil.checkAmplitudeList(amplitudeList);

			if(paint){
				paintHard(g);
			}else{
				paintShape(g, amplitudeList);
			}

		}catch (Exception e){
			e.printStackTrace();
		}
		
		g.popState();
	}

	private void paintHard(Graphics g){

		Rectangle r =bounds;

		Rectangle rec = new Rectangle();
		
		rec.width = r.width-1;

		int h = calPulseHeight();

		rec.height = h;
        // getAmplitude turns a null amplitude into "", so this test never throws.
        if(getAmplitude().startsWith("-")){
            rec.setLocation(r.x, r.y + r.height * 1 / 2);
        }else{
            rec.setLocation(r.x, r.y + r.height * 1 / 2 - rec.height);
        }
		
		Color sbc = g.getBackgroundColor();
		
		g.setForegroundColor(ColorConstants.white);
		g.setLineStyle(SWT.LINE_CUSTOM);
		g.setBackgroundColor(ColorConstants.green);
		// A vertical gradient from the foreground to the background colour, white at the top
		// fading to green at the bottom.
		g.fillGradient(rec, true);

		g.setForegroundColor(ColorConstants.black);
		g.setBackgroundColor(sbc);
		g.setLineWidth(1);
		g.drawRectangle(rec);
	}
	private void paintShape(Graphics g, List<Point> amplitudeList){
		Rectangle r = bounds;
		
		int h = calPulseHeight();
		
		Rectangle rect = bounds;
		SequenceCoreUtil.extractPoint(rect.width-1, h, amplitudeList);
		
		
		PointList pl = new PointList();
		for(int i = 0; i<amplitudeList.size();i++){
			org.eclipse.draw2d.geometry.Point p = amplitudeList.get(i);
			p.x = p.x + bounds.x;
            if(getAmplitude().startsWith("-")){
                p.y = r.y + r.height /2 + h - p.y;

            }else{
                // Point y is treated as an offset from the shape top, which is h above the middle
                // line. In the negative branch the mirror image is used, so y = h lands on the
                // middle line and y = 0 lands h below it.
                p.y = r.y + r.height /2 - h + p.y;
            }
			pl.addPoint(p);
		}
		
		g.setBackgroundColor(ColorConstants.green);
		g.setForegroundColor(ColorConstants.white);
		// The outline is drawn with drawPolyline, which does not join the last point back to the
		// first.
		g.fillPolygon(pl);
		
		g.setForegroundColor(ColorConstants.black);
		g.setLineWidth(1);
		g.drawPolyline(pl);
	}

	public void setAmplitude(String amplitude) {
		this.amplitude = amplitude;
		repaint();
	}
	
	public String getAmplitude() {
		if(amplitude == null) {
			return "";
		} else {
			return amplitude;
		}
	}
	
	private int calPulseHeight() {
		// Throws when the amplitude is null or not a number; paintFigure and
		// refreshLabelConstrains both catch this.
		double dAmplitude = Math.abs(Double.valueOf(amplitude));
		if(dAmplitude<=10){
			// The absolute amplitude is clamped to 10..70, and the height is a * height / 200 *
			// 0.7 plus a tenth of the height. At height 200: 5 gives 7 + 20 = 27, 40 gives 28 + 20
			// = 48, and 90 gives 49 + 20 = 69. In the clamped branches the integers divide before
			// the 0.7 is applied.
			return (int)(10*bounds.height/200 * 0.7) + bounds.height/10;

		}else if(dAmplitude>=70){

			return (int)(70*bounds.height/200 * 0.7) + bounds.height/10;
		}else {
			return (int)(dAmplitude*bounds.height/200 * 0.7) + bounds.height/10;

		}
	}
	
	public void setShape(String shape) {
		this.shape = shape;
		repaint();
	}
	@Override
	protected void refreshLabelConstrains(Rectangle rec) {
        int grdHeight;
        try {
            grdHeight = calPulseHeight();
        } catch (Exception e) {
            // An unparsable amplitude places the labels as if the shape had no height.
            grdHeight = 0;
        }
        int ry;
		if(bottomLabel != null && bottomLabel.getParent() != null) {
			Dimension d = bottomLabel.getPreferredSize(-1, -1);
			int rw = rec.width;
			int rh = d.height;
			int rx = rec.x;
            if(getAmplitude().startsWith("-")) {
                 // A hanging shape pushes the bottom label down by its height; a rising shape
                 // leaves the bottom label on the middle line.
                 ry = rec.y + rec.height/2 + grdHeight;
            }else{
                 ry = rec.y + rec.height /2;
            }

			bottomLabel.getParent().setConstraint(bottomLabel, new Rectangle(rx, ry, rw, rh));
		}
		
		if(topLabel != null && topLabel.getParent() != null) {
			Dimension d = topLabel.getPreferredSize(-1, -1);
			int rw = rec.width;
			int rh = d.height;
			int rx = rec.x;
            if(getAmplitude().startsWith("-")) {
                // Above a hanging shape the top label sits just over the middle line; above a
                // rising shape it sits over the shape's top.
                ry = rec.y + rec.height / 2 - d.height;
            }else{
                ry = rec.y + rec.height /2 -grdHeight- d.height;
            }

			topLabel.getParent().setConstraint(topLabel, new Rectangle(rx, ry, rw, rh));
		}
		
		if(toolTip != null) {
			toolTip.setSize(rec.width, rec.height);
			toolTip.setText(bottomLabel.getText());
		}
	}
}
