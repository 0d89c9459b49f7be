/*
 * Lays children left to right with no gaps, each one filling the client area's height. A
 * BaseSliceFigure is as wide as its getWidth(); any other child takes the full client width. For
 * example, with slices of widths 50 and 80 in a client area at x=0, they go at x=0 and x=50, and
 * the next child starts at 130.
 */
package com.solrotra.nmr.sequence.core.layout;

import com.solrotra.nmr.sequence.core.figures.BaseSliceFigure;

import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gmf.runtime.draw2d.ui.figures.ConstrainedToolbarLayout;

/**
 * To create dummy slice defined by the figure layout manager <br>
 */
public class ControlFigureLayout extends ConstrainedToolbarLayout {

    public ControlFigureLayout() {
        this(true);
    }

    /**
     * Create a control figure layout set perspective
     * 
     * @param isHorizontal
     */
    public ControlFigureLayout(boolean isHorizontal) {
        super(isHorizontal);
        setSpacing(0);
        // Leaves the box layout set to stretch along both axes; the overriding layout below sets
        // every bounds directly.
        setStretchMinorAxis(true);
        setStretchMajorAxis(true);
        setMinorAlignment(ALIGN_TOPLEFT);
    }

    @Override
    public void layout(IFigure parent) {

        Rectangle clientArea = parent.getClientArea();

        int offset = 0;
        List<? extends IFigure> children = parent.getChildren();
        if (children == null) {
            return;
        }
        for (IFigure child : children) {
            // Each child starts from a copy of the client area, so changing it does not alter the
            // parent's rectangle.
            Rectangle bounds = clientArea.getCopy();
            if (child instanceof BaseSliceFigure) {
                bounds.width = (int) ((BaseSliceFigure) child).getWidth();
            }
            bounds.x += offset;
            offset += bounds.width;
            child.setBounds(bounds);
        }

    }

}
