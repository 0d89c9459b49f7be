/*
 * Stand-in for the GMF runtime's ConstrainedToolbarLayout, called members only, written from our
 * callers: a draw2d ToolbarLayout that also records whether children stretch along the major
 * axis. Our layouts subclass it and place the children themselves.
 */
package org.eclipse.gmf.runtime.draw2d.ui.figures;

import org.eclipse.draw2d.ToolbarLayout;

public class ConstrainedToolbarLayout extends ToolbarLayout {

	private boolean stretchMajorAxis;

	public ConstrainedToolbarLayout(boolean isHorizontal) {
		super(isHorizontal);
	}

	public boolean getStretchMajorAxis() {
		return stretchMajorAxis;
	}

	public void setStretchMajorAxis(boolean stretch) {
		this.stretchMajorAxis = stretch;
	}
}
