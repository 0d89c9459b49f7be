/*
 * Draws an acquisition element as a decaying cosine trace whose baseline sits at three quarters of
 * the figure height. When the inherited decon check is on, it first paints a light blue band under
 * the trace. Label placement puts the bottom label just above the lower edge and the top label a
 * quarter of the way down.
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

public class AcquireFigure extends ElementFigure {

    /**
     * setDecon runs while the stag index is still its default of -1, so the band stays off until a
     * stag index is set.
     */
    public AcquireFigure(Align align, double duration, String decon) {
        super(duration, align);
        this.setDecon(decon);
        this.setOpaque(false);
    }

    @Override
    public void paintFigure(Graphics g) {
        super.paintFigure(g);
        g.pushState();
        g.setAntialias(SWT.ON);
        Rectangle r = this.getBounds();
        int cx = r.x;
        int cy = r.y;

        int cw = r.width;
        int ch = r.height;

        if (this.isPaintDecon()) {
            Color color = g.getBackgroundColor();
            g.setForegroundColor(ResourcesBuffer.getColor(190, 210, 250));
            g.setBackgroundColor(ResourcesBuffer.getColor(190, 210, 250));
            // The band spans the third quarter of the height, from the middle down to the trace
            // baseline.
            g.fillGradient(cx, cy + ch / 2, cw, ch / 4, false);
            g.setBackgroundColor(color);
        }
        // 衰减余弦曲线，数组中依次存放 x、y 坐标
        double amplitude = 50;
        double frequency = 5.5;
        // The decay constant scales with width, so the envelope fades by the same factor at the
        // right edge at any width. At x offset cw, the exponent is -cw/π/(0.03·cw), about -10.6.
        double decay = 0.03 * cw;
        // The polyline array interleaves x and y, so it needs two ints per pixel column. For cw =
        // 100 it holds 200 ints, which give 100 points at x = cx … cx+99.
        int doubleWidth = cw + cw;
        int[] y = new int[doubleWidth];
        for (int index = 0; index < doubleWidth; index += 2) {
            y[index] = cx + index / 2;
            // tx is the pixel offset divided by π. At offset 0, cos and exp are both 1, so the
            // first point sits 50 pixels above the baseline.
            double tx = index / 2d / Math.PI;
            y[index + 1] =
                (int) (cy + ch * 0.75f - amplitude * Math.cos(frequency * tx) * Math.exp(-tx / decay));

        }

        g.setForegroundColor(ColorConstants.blue);
        g.setLineWidth(1);
        g.drawPolyline(y);
        g.popState();
    }

    @Override
    protected void refreshLabelConstrains(Rectangle rect) {
        if ((bottomLabel != null) && (bottomLabel.getParent() != null)) {
            Dimension preSize = bottomLabel.getPreferredSize(-1, -1);
            // This keeps the bottom label 10 pixels above the lower edge. With rect.y = 0, height
            // 200 and a 15-pixel label, y = 175.
            int y = rect.y + rect.height - preSize.height - 10;
            bottomLabel.getParent().setConstraint(bottomLabel, new Rectangle(rect.x, y, rect.width,
                preSize.height));
        }
        if ((topLabel != null) && (topLabel.getParent() != null)) {
            Dimension preSize = topLabel.getPreferredSize(-1, -1);
            topLabel.getParent().setConstraint(topLabel,
                new Rectangle(rect.x, rect.y + rect.height / 4, rect.width, preSize.height));
        }

        // The tooltip covers the whole figure and shows the bottom label's text.
        if (toolTip != null) {
            toolTip.setSize(rect.width, rect.height);
            toolTip.setText(bottomLabel.getText());

        }

    }
}
