/*
 * Places each constrained child at its preferred size, centred horizontally within its constraint
 * rectangle and keeping the constraint's y. For example, a constraint at x=10 with width 100 and a
 * label 40 wide gives x = 10 + 50 - 20 = 40. Children without a constraint keep their current
 * bounds.
 */
package com.solrotra.nmr.sequence.core.layout;

import java.util.Iterator;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Layout that centers each label horizontally on its constraint <br>
 */
public class LabelLayout extends XYLayout {

    @Override
    public void layout(IFigure parent) {

        Iterator children = parent.getChildren().iterator();
        Dimension size;
        IFigure f;
        Rectangle r, bounds;

        if (children == null) {
            return;
        }

        while (children.hasNext()) {
            f = (IFigure) children.next();
            r = (Rectangle) getConstraint(f);
            if (r == null) {
                continue;
            }

            size = f.getPreferredSize(-1, -1);
            bounds = r.getCopy();
            bounds.x = bounds.x + r.width / 2 - size.width / 2;
            bounds.width = size.width;
            bounds.height = size.height;
            f.setBounds(bounds);
        }

    }

}
