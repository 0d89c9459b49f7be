package com.solrotra.nmr.sequence.core.layout;

import com.solrotra.nmr.sequence.core.figures.ChannelFigure;
import com.solrotra.nmr.sequence.core.figures.ChannelsFigure;
import com.solrotra.nmr.sequence.core.figures.LegendFigure;
import com.solrotra.nmr.sequence.core.figures.PaneContainerFigure;
import com.solrotra.nmr.sequence.core.figures.PropertyFigure;

import java.awt.Toolkit;
import java.util.Iterator;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gmf.runtime.diagram.ui.layout.FreeFormLayoutEx;

/**
 * Free-form layout that zooms and shifts the pane container, pins the legend to the right edge and
 * pins the property figure to the bottom edge.
 */
public class SequenceLayout extends FreeFormLayoutEx {

    /**
     * the zoom applied to the pane container's width <br>
     * Default, this value is 1, mean the data's zoom is normal <br>
     */
    private double zoom = 1.0d;

    /**
     * the horizontal shift of the pane container <br>
     * Default this value is 0 <br>
     */
    private int shift = 0;

    /*
     * (non-Javadoc)
     * @see org.eclipse.draw2d.AbstractLayout#layout(org.eclipse.draw2d.IFigure)
     */
    public void layout(IFigure parent) {
        IFigure f;
        Rectangle r, bounds;
        int widthHint, heightHint;
        Iterator < ? extends IFigure > children = parent.getChildren().iterator();
        Dimension d, min, max;

        if (children == null) {
            return;
        }

        /*
         * If the parent is taller than the screen, nothing is laid out
         */
        if (Toolkit.getDefaultToolkit().getScreenSize().getHeight() < parent.getBounds().height) {
            return;
        }

        // The origin offset is applied last, after all placement below.
        Point offset = getOrigin(parent);
        while (children.hasNext()) {
            f = children.next();
            r = (Rectangle) getConstraint(f);
            if (r == null) {
                continue;
            }

            bounds = r.getCopy();
            widthHint = bounds.width;
            heightHint = bounds.height;
            // A hint of -1 means that side takes the preferred size.
            if (widthHint == -1 || heightHint == -1) {
                d = f.getPreferredSize(widthHint, heightHint);
                if (widthHint == -1) {
                    bounds.width = d.width;
                }
                if (heightHint == -1) {
                    bounds.height = d.height;
                }
            }
            min = f.getMinimumSize(widthHint, heightHint);
            max = f.getMaximumSize();

            // The minimum is checked first, so it wins over the maximum.
            if (min.width > bounds.width) {
                bounds.width = min.width;
            } else if (max.width < bounds.width) {
                bounds.width = max.width;
            }
            if (min.height > bounds.height) {
                bounds.height = min.height;
            } else if (max.height < bounds.height) {
                bounds.height = max.height;
            }

            if (f instanceof PaneContainerFigure) { //the data append area is scaled by the zoom and moved by the shift
                int oldWidth = bounds.width;
                bounds.width = (int) (bounds.width * zoom);
                // Zooms around the centre. Example: width 400 at zoom 1.5 becomes 600 and x moves
                // by -100, then by the shift.
                bounds.x = bounds.x + (oldWidth - bounds.width) / 2 + shift;
            } else if (f instanceof LegendFigure) { //the legend is aligned to the right edge of the viewport
                Viewport port = getViewport(parent);
                Rectangle attrBounds = port.getBounds();
                bounds.x = (attrBounds.x + attrBounds.width) - bounds.width;
            } else if (f instanceof PropertyFigure) { //the sequence property figure is placed at the bottom of the viewport
                Viewport port = getViewport(parent);
                Rectangle portBounds = port.getBounds();
                PropertyFigure seqProperty = (PropertyFigure) f;
                bounds.height = seqProperty.getHeight();
                bounds.width = seqProperty.getWidth();
                bounds.y = (portBounds.y + portBounds.height) - bounds.height;
            }
            f.setBounds(bounds.translate(offset));
            f.repaint();
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.gmf.runtime.diagram.ui.layout.FreeFormLayoutEx#getConstraint(org.eclipse.draw2d.IFigure)
     */
    public Object getConstraint(IFigure figure) {
        // The pane container's constraint is recomputed from the viewport on each call rather than
        // read from the stored constraints.
        if (figure instanceof PaneContainerFigure) {
            int channelFigureNum = 0;
            Iterator < ? extends IFigure > children = figure.getChildren().iterator();
            if (children == null) {
                return new Rectangle();
            }
            IFigure f = null;
            while (children.hasNext()) {
                f = (IFigure) children.next();
                if (f instanceof ChannelsFigure) {
                    channelFigureNum = f.getChildren().size();
                    break;
                }
            }
            Rectangle maxArea = getPanContainerMaxArea(figure);

            // Without channels, use the maximum area
            if (channelFigureNum == 0)
                return maxArea;

            if (channelFigureNum != 0) {
                // Every channel is sized by the first channel's preferred height, plus 20 + 20
                // padding. Example: 3 channels of 50 give 190.
                int preferHeightSum = channelFigureNum * ((ChannelFigure) f.getChildren().get(0)).getPreferredSize().height + 20 + 20;
                // The preferred height exceeds the maximum area, return the maximum area
                if (preferHeightSum > maxArea.height)
                    return maxArea;

                // Use the preferred height, centered vertically in the maximum area
                Rectangle bounds = maxArea.getCopy();
                bounds.height = preferHeightSum;
                // Centres vertically in the maximum area.
                bounds.y = maxArea.y + maxArea.height / 2 - bounds.height / 2;
                return bounds;
            }
        }
        return constraints.get(figure);
    }

    /**
     * return the figure's viewport which contain this figure <br>
     * 
     * @param figure
     *            the target figure
     * @return the nearest viewport containing this figure, <code>null</code> if not found <br>
     */
    private Viewport getViewport(IFigure figure) {
        // The search starts at the parent, so the figure itself is never returned.
        IFigure parent = figure.getParent();
        while (parent != null) {
            if (parent instanceof Viewport) {
                return (Viewport) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * Returns the maximum area of the paneContainer <br>
     * 
     * @param figure
     *            the paneContainer figure<br>
     * @return the maximum area <br>
     */
    private Rectangle getPanContainerMaxArea(IFigure figure) {
        // Margins of the paneContainer inside the viewport
        int leftMarginOfPanContainer = 10;
        int topMarginOfPanContainer = 30;

        // The maximum area is derived from the first enclosing viewport
        Viewport viewport = getViewport(figure);
        // Requires an enclosing Viewport.
        Rectangle bounds = viewport.getBounds().getCopy();
        bounds.x += leftMarginOfPanContainer;
        bounds.y += topMarginOfPanContainer;
        bounds.width -= 2 * leftMarginOfPanContainer;
        // A PropertyFigure is built here only to read its height. Example: viewport height 600 and
        // property height p give 600 - (35 + p).
        bounds.height = bounds.height
                - (topMarginOfPanContainer + 5 + new PropertyFigure("").getHeight()); // 5 is the distance of panContainer to the scroll bar

        return bounds;
    }

    /**
     * Returns zoom <br>
     * 
     * @return Returns the zoom <br>
     */
    public double getZoom() {
        return zoom;
    }

    /**
     * set param zoom <br>
     * 
     * @param zoom
     *            the new zoom
     */
    public void setZoom(double zoom) {
        // Takes effect at the next layout call.
        this.zoom = zoom;
    }

    /**
     * returns shift <br>
     * 
     * @return Returns the shift <br>
     */
    public int getShift() {
        return shift;
    }

    /**
     * Adds the given amount to the shift
     * 
     * @param shift
     *            the amount to add
     */
    public void setShift(int shift) {
        // Takes effect at the next layout call; resetShift clears the accumulated value.
        this.shift += shift;
    }

    /**
     * reset shift value <br>
     */
    public void resetShift() {
        this.shift = 0;
    }

}
