/*
 * A transparent figure that paints one vertical line in its foreground colour, at offset x from
 * its left edge and spanning its full height.
 */
package com.solrotra.nmr.process.phasecorrection.figures;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

public class PivotLineFigure extends Figure {


    private int x;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public PivotLineFigure(Color foreColor) {
        setOpaque(false);
        setForegroundColor(foreColor);
    }

    @Override
    protected void paintFigure(Graphics graphics) {
        super.paintFigure(graphics);
        // A zero-width rectangle gives its top-left and bottom-right the same x, so the line is
        // vertical. x is relative to the bounds, so the line shows only for x between 0 and width.
        Rectangle line = new Rectangle(x + getBounds().x, getBounds().y,
                0, getBounds().height);
        graphics.drawLine(line.getTopLeft(), line.getBottomRight());

    }
}
