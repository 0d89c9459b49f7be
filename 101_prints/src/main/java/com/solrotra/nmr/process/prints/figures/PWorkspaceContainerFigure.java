/*
 * White, opaque container that places its children by absolute rectangles through an XYLayout.
 * Unlike the base class, setLayout always goes through the parent, so it must have one;
 * setHasBorder(true) leaves the border unchanged.
 */
package com.solrotra.nmr.process.prints.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Rectangle;

public class PWorkspaceContainerFigure extends AbstractFigure {

	private XYLayout layout;

	public PWorkspaceContainerFigure() {
		setOpaque(true);
		layout = new XYLayout();
		setLayoutManager(layout);
		setBackgroundColor(ColorConstants.white);
	}

	public void setLayout(Rectangle rect) {
		getParent().setConstraint(this, rect);
	}

	public void setHasBorder(boolean hasBorder) {
		if (!hasBorder) {
			setBorder(null);
		}
	}
}
