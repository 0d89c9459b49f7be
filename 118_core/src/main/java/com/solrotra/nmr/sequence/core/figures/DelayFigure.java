/*
 * Draws a delay as a flat black line at three quarters of the height. When the inherited decon
 * check is on, a light blue band fills the quarter above the line. The bottom label starts right
 * at the line, and the top label sits 10 pixels above it.
 */
package com.solrotra.nmr.sequence.core.figures;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.sequence.Align;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

public class DelayFigure extends ElementFigure {

    public DelayFigure(double duration, Align align, String decon) {
        super(duration, align);
        this.setDecon(decon);
    }

    @Override
    public void paintFigure(Graphics g) {
        super.paintFigure(g);
        g.pushState();

        if (this.isPaintDecon()) {
            Color color = g.getBackgroundColor();
            g.setForegroundColor(ResourcesBuffer.getColor(190, 210, 250));
            g.setBackgroundColor(ResourcesBuffer.getColor(190, 210, 250));
            // The band runs from mid height to the line and is two pixels wider than the figure.
            g.fillGradient(bounds.x, bounds.y + bounds.height / 2, bounds.width + 2, bounds.height / 4, false);
            g.setBackgroundColor(color);
        }
        g.setForegroundColor(ColorConstants.black);
        g.setLineWidth(1);
        g.drawLine(bounds.x, bounds.y + bounds.height * 3 / 4, bounds.x + bounds.width, bounds.y + bounds.height *
            3 / 4);
        g.popState();
    }

    @Override
    protected void refreshLabelConstrains(Rectangle rect) {
        if ((bottomLabel != null) && (bottomLabel.getParent() != null)) {
            Dimension preSize = bottomLabel.getPreferredSize(-1, -1);
            int y = rect.y + rect.height * 3 / 4;
            bottomLabel.getParent().setConstraint(bottomLabel, new Rectangle(rect.x, y, rect.width,
                preSize.height));
        }

        if ((topLabel != null) && (topLabel.getParent() != null)) {
            Dimension preSize = topLabel.getPreferredSize(-1, -1);
            // With height 200 and a 15-pixel label, the top label's y is 150 − 15 − 10 = 125.
            int y = rect.y + rect.height * 3 / 4 - preSize.height - 10;
            topLabel.getParent().setConstraint(topLabel, new Rectangle(rect.x, y, rect.width, preSize.height));
        }

        if (toolTip != null) {
            toolTip.setSize(rect.width, rect.height);
            // Keeps the tooltip the size of the whole figure, showing the bottom label's text.
            toolTip.setText(bottomLabel.getText());

        }

    }
}
