package com.solrotra.nmr.sequence.core.layout;

import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Lays the channel figures one after another, each taking an equal share of the client area
 * along the major axis and all of it across. Example: three channels in a vertical layout of
 * height 300 get 100 px each, at y offsets 0, 100 and 200.
 */
public class ChannelsLayout extends ToolbarLayout {

	public ChannelsLayout(boolean isHorizontal) {
		super(isHorizontal);
		setStretchMinorAxis(true);
		setSpacing(0);
	}

	@Override
	public void layout(IFigure parent) {
		List<? extends IFigure> children = parent.getChildren();
		if (children == null || children.isEmpty()) {
			return;
		}
		Rectangle clientArea = transposer.t(parent.getClientArea());
		int share = clientArea.height / children.size();
		for (int i = 0; i < children.size(); i++) {
			Rectangle bounds = new Rectangle(clientArea.x, clientArea.y + i * share, clientArea.width, share);
			children.get(i).setBounds(transposer.t(bounds));
		}
	}
}
