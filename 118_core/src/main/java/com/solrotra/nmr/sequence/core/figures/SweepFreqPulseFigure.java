/*
 * Paints a frequency-sweep pulse element. It draws a box with a yellow-to-white gradient whose
 * height grows with power, then a blue curve that dips from the box top to its base at the centre.
 * Both the box and the curve rest on a base line at three quarters of the figure's height. The top
 * and bottom labels are placed relative to that same base line and box height. When decoupling is
 * active, a shaded band is first drawn across the whole parent slice.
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

public class SweepFreqPulseFigure extends ElementFigure {

    /**
     * Power is capped at 63 in the constructor, which keeps the pulse height at no more than 0.6
     * of the figure height.
     */
    private double power = 63;

    private int BASEHEIGHT = bounds.height / 10;

    private double pixelWidthFactor = 1;

    public SweepFreqPulseFigure(Align align, double duration, double pixelWidthFactor, double power, String decon) {
        super(duration, align);
        this.pixelWidthFactor = pixelWidthFactor;
        if (power > 63)
            this.power = 63;
        else
            this.power = power;
        setDecon(decon);
    }

    @Override
    public void paintFigure(Graphics g) {
        super.paintFigure(g);
        g.pushState();
        // The box is drawn before the curve, so the curve stays visible on top of the gradient
        // fill.
        paintHard(g);
        paintSweep(g);
        g.popState();

    }

    private void paintHard(Graphics g) {
        Rectangle r = bounds;
        BASEHEIGHT = bounds.height * 1 / 10;

        int height = calPulseHeight();
        // The box bottom sits at three quarters of the height; e.g. height 100 with power 63 gives
        // a pulse height of 60, so the box spans y+15 to y+75.
        int startY = r.y + r.height * 3 / 4 - height;
        int startX = r.x;
        int width = r.width - 1;
        // The band uses the parent's x and width with this figure's vertical position, matching
        // the band drawn by SliceFigure.
        if (isPaintDecon()) {
            Rectangle rectangle = getParent().getBounds();
            Color color = g.getBackgroundColor();
            g.setForegroundColor(ResourcesBuffer.getColor(190, 210, 250));
            g.setBackgroundColor(ResourcesBuffer.getColor(190, 210, 250));
            g.fillGradient(rectangle.x, bounds.y + bounds.height / 2, rectangle.width, bounds.height / 4, false);
            g.setBackgroundColor(color);
        }
        Color color = g.getBackgroundColor();
        g.setForegroundColor(ColorConstants.yellow);
        g.setBackgroundColor(ColorConstants.white);
        g.fillGradient(startX, startY, width, height, false);
        g.setForegroundColor(ColorConstants.black);

        g.setBackgroundColor(color);
        g.setLineWidth(1);
        g.drawRectangle(startX, startY, width, height);
    }

    private void paintSweep(Graphics g) {
        g.setAntialias(SWT.ON);
        Rectangle r = getBounds();
        int height = calPulseHeight();
        int startY = r.y + r.height * 3 / 4 - height;
        int startX = r.x;
        int width = r.width;
        int pointCount = 0;

        pointCount = width * 2;
        // Despite its name, the array holds interleaved x,y pairs, which is the form drawPolyline
        // expects; there is one point per pixel column.
        int[] y = new int[pointCount];
        for (int i = 0; i < width; i++) {
            y[i * 2] = startX + i;
            if (i < width / 2) {
                // The offset is exp(-|i - width/2| / 5) times the height, so it is 1 at the centre
                // (the box base) and near 0 at the edges. For width 40, i=0 gives about 0.018 and
                // i=20 gives 1.
                y[i * 2 + 1] = (int) Math.round(startY + Math.exp((i - width / 2.0) / 5.0) * height);
            } else
                y[i * 2 + 1] = (int) Math.round(startY + Math.exp((width / 2.0 - i) / 5.0) * height);
        }
        g.setForegroundColor(ColorConstants.blue);
        g.setLineWidth(1);
        g.drawPolyline(y);

    }

    @Override
    protected void refreshLabelConstrains(Rectangle rect) {
        if (bottomLabel != null && bottomLabel.getParent() != null) {
            Dimension preSize = bottomLabel.getPreferredSize(-1, -1);
            // The bottom label starts at the pulse base line.
            int y = rect.y + rect.height * 3 / 4;
            bottomLabel.getParent().setConstraint(bottomLabel, new Rectangle(rect.x, y, rect.width, preSize.height));
        }
        if (topLabel != null && topLabel.getParent() != null) {
            Dimension preSize = topLabel.getPreferredSize(-1, -1);
            // The top label goes a third of the way from the figure top to the pulse top, raised
            // 10 more; e.g. height 100 and pulse 60 give (75-60)/3-10 = -5.
            topLabel.getParent().setConstraint(topLabel,
                    new Rectangle(rect.x, rect.y + (rect.height * 3 / 4 - calPulseHeight()) / 3 - 10, rect.width, preSize.height));
        }
        if (toolTip != null) {
            toolTip.setSize(rect.width, rect.height);
            toolTip.setText(bottomLabel.getText());
        }
        repaint();
    }

    private int calPulseHeight() {
        if (power <= 1)
            return bounds.height / 10;
        // Integer base of a tenth of the height plus power/126 of the height; at power 63 that
        // adds half the height.
        return (int) (bounds.height / 10 + power * bounds.height / 126);
    }

    /**
     * @param power
     *            the power to set
     */
    public void setPower(double power) {
        this.power = power;
        repaint();
    }

    /**
     * @return the pixelWidthFactor
     */
    public double getPixelWidthFactor() {
        return pixelWidthFactor;
    }

}
