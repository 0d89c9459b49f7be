/*
 * A white, opaque print page whose children are placed by an XYLayout, with an optional dotted
 * grey border drawn over its background.
 */
package com.solrotra.nmr.process.prints.figures;

import com.solrotra.nmr.process.prints.utils.PrintResolutionRatio;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;

public class PrintFigure extends AbstractFigure
{
    private Rectangle borderLayout = null;

    private boolean borderVisible = true;

    /**
     * 设置边框矩形区域
     * @param rect
     *            Rectangle
     */
    public void setBorderLayout(Rectangle rect)
    {
        borderLayout = rect;
    }

    public Rectangle getBorderLayout()
    {
        return borderLayout;
    }

    public PrintFigure()
    {
        super();
        setOpaque(true);
        setLayoutManager(new XYLayout());
        setBackgroundColor(ColorConstants.white);
    }

    /* (non-Javadoc)
     * @see org.eclipse.draw2d.Figure#paintFigure(org.eclipse.draw2d.Graphics)
     */
    @Override
    protected void paintFigure(Graphics graphics)
    {
        super.paintFigure(graphics);

        // 画边框
        if (borderVisible) {
            if (borderLayout == null) {
                return;
            }
            if (borderLayout.width == 0 || borderLayout.height == 0) {
                return;
            }
            graphics.setLineStyle(SWT.LINE_DOT);
            graphics.setForegroundColor(ColorConstants.gray);
            // 绘制虚线边框
            double zoominratio = PrintResolutionRatio.getInstance()
                    .getPrintfZoominRatio();
            graphics.setLineWidth(Math.max(1, (int) Math.round(1.0 * zoominratio)));
            graphics.drawRectangle(getBounds().x + borderLayout.x - 1,
                    getBounds().y + borderLayout.y - 1, borderLayout.width,
                    borderLayout.height);
        }
    }

    public void setBorderVisible(boolean visible)
    {
        borderVisible = visible;
    }

    public boolean isBorderVisible()
    {
        return borderVisible;
    }
}
