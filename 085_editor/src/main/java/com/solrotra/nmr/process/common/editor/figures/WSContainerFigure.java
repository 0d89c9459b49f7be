/*
 * Paints a white, opaque Draw2d container that lays out its children with an XYLayout and holds
 * one TraceIndexLayer overlay child. On each paint it reads the title from the active workspace
 * and draws it in italic red, or in the font and color set by callers, near the top-left corner
 * when showTitle is on. Callers place the figure with setLayout, which needs a parent. They keep
 * the overlay sized to the figure through updateTraceIndexLayerBounds.
 */
package com.solrotra.nmr.process.common.editor.figures;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

public class WSContainerFigure extends Figure {
    private String title = "";
    private boolean showTitle;
    private Font titleFont;
    private Color titleColor;
    /**
     * Added in the constructor as a child; only updateTraceIndexLayerBounds changes its bounds.
     */
    private TraceIndexLayer traceIndexLayer;

    public WSContainerFigure() {
        titleFont = ResourcesBuffer.getFont("Arial", 12, SWT.ITALIC);
        titleColor = ResourcesBuffer.getRedColor();
        XYLayout xyLayout = new XYLayout();
        setLayoutManager(xyLayout);
        setBackgroundColor(ColorConstants.white);
        setOpaque(true);
        traceIndexLayer = new TraceIndexLayer();
        add(traceIndexLayer);
    }

    /**
     * The figure must already be added to a parent whose layout manager accepts Rectangle
     * constraints.
     */
    public void setLayout(Rectangle rect) {
        this.getParent().setConstraint(this, rect);
    }

    /**
     * Only false has an effect: it removes the border, while true leaves any existing border in
     * place.
     */
    public void setHasBorder(boolean hasBorder) {
        if (!hasBorder)
            setBorder(null);
    }

    public void setTitle(String text) {
        this.title = text;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setTitleColor(Color color) {
        this.titleColor = color;
    }

    public void setTitleFont(Font font) {
        this.titleFont = font;
    }

    public TraceIndexLayer getTraceIndexLayer() {
        return traceIndexLayer;
    }

    /**
     * Uses the figure's current bounds, so it is meaningful only after this figure has been sized.
     */
    public void updateTraceIndexLayerBounds() {
        Rectangle bounds = this.getBounds();
        updateTraceIndexLayerBounds(bounds);
    }

    public void updateTraceIndexLayerBounds(Rectangle bounds) {
        if (bounds == null || traceIndexLayer == null) return;
        Rectangle newRect = bounds.getCopy();
        // The constraint, relative to this figure as XYLayout expects, keeps the layer over the
        // whole figure on the next layout; setBounds applies it now.
        getLayoutManager().setConstraint(traceIndexLayer,
                new Rectangle(0, 0, newRect.width, newRect.height));
        traceIndexLayer.setBounds(newRect);
        traceIndexLayer.repaint();
    }

    @Override
    public void paint(Graphics graphics) {
        super.paint(graphics);
        // With no active workspace, only the background and children from super.paint are shown.
        WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
        if (ws == null) {
            return;
        }
        title = ws.getTitle();
        // An empty title becomes a single space, so "" still passes the check below; a null title
        // skips drawing.
        if (title != null && title.isEmpty()) {
            title = " ";
        }
        //draw foreground
        if (showTitle && title != null && !title.isEmpty()) {
            // The push/pop pair keeps the title color and font from leaking into later painting.
            graphics.pushState();
            graphics.setForegroundColor(titleColor);
            graphics.setFont(titleFont);
            // The text sits 5 pixels right and down from the figure's corner; for example, bounds
            // at (100,40) draw it at (105,45).
            graphics.drawString(title, bounds.x + 5, bounds.y + 5);
            graphics.popState();
        }
    }
}
