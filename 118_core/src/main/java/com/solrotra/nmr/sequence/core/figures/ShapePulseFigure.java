/*
 * Paints a shaped pulse as an orange area resting on a baseline three quarters of the way down the
 * bounds, with height set by power. Each paint reads the shape into a fresh point list. When
 * SequenceCoreUtil.checkAmplitudeList accepts the list, a plain gradient rectangle is drawn;
 * otherwise the shifted points are filled as a polygon. Both paths may first draw a light blue
 * decon band across the figure's own width, from half height down to the baseline. Labels and
 * tooltip use the same baseline and pulse height, and setShape or setPower trigger a repaint.
 */
package com.solrotra.nmr.sequence.core.figures;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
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
import org.eclipse.swt.graphics.Color;

public class ShapePulseFigure extends ElementFigure {

    private double power = 63;
    private int BASEHEIGHT = this.bounds.height/4;
    private String shape;

    public ShapePulseFigure(Align align, String shape, double duration, double power, String decon) {
        super(duration,align);
        // Power is capped at 63 only here, so at most 60% of the height is added above a baseline
        // at 75%, and the top stays inside the bounds.
        if(power>63){
            this.power=63;
        }else{
            this.power = power;
        }
        this.shape = shape;
        this.setDecon(decon);
    }

    @Override
    public void paintFigure(Graphics g) {
        super.paintFigure(g);

        g.pushState();


        // A new list on each paint matters because paintShape shifts the points in place.
        List<Point> amplitudeList = new ArrayList<Point>();
        amplitudeList.clear();
        try{
            SequenceCoreUtil.readShapeContent(shape, amplitudeList);

            boolean paint = SequenceCoreUtil.checkAmplitudeList(amplitudeList);

            if(paint){
                paintHard(g);
            }else {
                paintShape(g, amplitudeList);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        g.popState();
    }

    private void paintShape(Graphics g, List<Point> amplitudeList){

        Rectangle r = bounds;
        int h = calPulseHeight();

        // The top of the pulse; for height 126 and power 63 it is y + 94 - 75 = y + 19.
        int starty = ( r.y + r.height * 3 / 4 - h );

        // Unlike paintHard, the full width is passed here, not width - 1.
        SequenceCoreUtil.extractPoint(r.width, h, amplitudeList);

        // The decon band here uses this figure's own x and width, not the parent's, so no parent
        // is needed.
        if(this.isPaintDecon()) {
            Color sbc = g.getBackgroundColor();
            g.setForegroundColor(ResourcesBuffer.getColor(190, 210, 250));
            g.setBackgroundColor(ResourcesBuffer.getColor(190, 210, 250));
            g.fillGradient(bounds.x, bounds.y + bounds.height / 2, bounds.width, this.bounds.height / 4, false);
            g.setBackgroundColor(sbc);
        }

        PointList pl = new PointList();
        // Iteration begins at index 1, so the point at index 0 is not added to the outline.
        for(int i = 1; i<amplitudeList.size();i++){
            org.eclipse.draw2d.geometry.Point p = amplitudeList.get(i);
            p.x = p.x + bounds.x;
            // Point y is taken as an offset down from the pulse top.
            p.y = p.y + starty;
            pl.addPoint(p);
        }

        g.setForegroundColor(ColorConstants.black);

        g.setBackgroundColor(ResourcesBuffer.getColor(250, 182, 38));
        // The polygon is filled in orange and outlined with a darker drawPolyline, which leaves
        // the last and first points unjoined.
        g.fillPolygon(pl);

        g.setForegroundColor(ResourcesBuffer.getColor(161, 154, 45));
        g.setLineWidth(1);
        g.drawPolyline(pl);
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
            // Places the top label a third of the way down the gap above the pulse, using the
            // current bounds rather than rec for the pulse height.
            int ry = rec.y+ (rec.height * 3 / 4 - calPulseHeight())/3 ;

            topLabel.getParent().setConstraint(topLabel, new Rectangle(rx, ry, rw, rh));
        }

        if(toolTip != null) {
            toolTip.setSize(rec.width, rec.height);
            toolTip.setText(bottomLabel.getText());
        }
    }

    private void paintHard(Graphics g){
        Rectangle r = bounds;

        int h = calPulseHeight();

        int starty = ( r.y + r.height * 3 / 4 - h );
        int startx = r.x;
        // One pixel narrower so the outline, which covers w + 1 pixels, stays within the bounds.
        int w = r.width - 1;

        if(this.isPaintDecon()) {
            Color sbc = g.getBackgroundColor();
            g.setForegroundColor(ResourcesBuffer.getColor(190, 210, 250));
            g.setBackgroundColor(ResourcesBuffer.getColor(190, 210, 250));
            g.fillGradient(bounds.x, bounds.y + bounds.height / 2, bounds.width, this.bounds.height / 4, false);
            g.setBackgroundColor(sbc);
        }
        Color sbc = g.getBackgroundColor();

        g.setForegroundColor(ResourcesBuffer.getColor(250, 182, 38));
        g.setBackgroundColor(ColorConstants.white);
        g.fillGradient(startx, starty, w, h, false);

        g.setForegroundColor(ColorConstants.black);
        g.setBackgroundColor(sbc);
        g.setLineWidth(1);
        g.drawRectangle(startx, starty, w, h);
    }

    public void setShape(String shape) {
        this.shape = shape;
        repaint();
    }

    private int calPulseHeight() {
        // Only power at or below 0 falls back to a tenth of the height. Otherwise power / 126 of
        // the height is added: height 126 and power 1 give 12 + 1 = 13.
        if(power <= 0) {
            return bounds.height/10;
        } else {
            return  (int)(bounds.height/10 +  power * bounds.height / 126  );
        }
    }

    public void setPower(double power) {
        this.power = power;
        this.repaint();
    }

}
