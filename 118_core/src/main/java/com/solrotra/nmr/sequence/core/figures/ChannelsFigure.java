/*
 * Stacks channel figures with ChannelsLayout inside a 20-pixel top and bottom margin. Invalidating
 * the container also invalidates each direct child, so their layouts are recomputed at the next
 * validation.
 */
package com.solrotra.nmr.sequence.core.figures;

import com.solrotra.nmr.sequence.core.layout.ChannelsLayout;

import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;

public class ChannelsFigure extends Figure {

    public static final int CHANNEL_PANE_TOP_PADDING = 20;
    public static final int CHANNEL_PANE_BOTTOM_PADDING = 20;

    public ChannelsFigure() {
        super();
        this.setLayoutManager(new ChannelsLayout(false));
        this.setBorder(new MarginBorder(CHANNEL_PANE_TOP_PADDING, 0, CHANNEL_PANE_BOTTOM_PADDING, 0));
    }

    @Override
    protected void paintChildren(Graphics graphics) {
        super.paintChildren(graphics);
    }

    @Override
    public void invalidate() {
        super.invalidate();
        List<IFigure> children = getChildren();
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                // Passes invalidation down one level so each child's cached layout data is dropped
                // together with this container's.
                children.get(i).invalidate();
            }

        }

    }

}
