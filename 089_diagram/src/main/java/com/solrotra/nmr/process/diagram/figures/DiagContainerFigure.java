/*
 * A transparent container that places its children with XYLayout rectangle constraints and can
 * widen its own hit area.
 */
package com.solrotra.nmr.process.diagram.figures;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Rectangle;

public class DiagContainerFigure extends Figure {

	/** 插图标号是否采用透明背包，如果采用透明的，需要放大 */
	boolean isIllustration = false;

	public DiagContainerFigure() {
		this.setOpaque(false);
	}

	/**
	 * The class argument is ignored, and an XYLayout is installed every time.
	 */
	public void initLayoutManager(Class type) {
		setLayoutManager(new XYLayout());
	}

	public void setLayout(Rectangle rect) {
		// The parent's layout must accept a Rectangle constraint for this figure.
		getParent().setConstraint(this, rect);
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);

	}

	/** 增加安全系数，否则不太容易点到 */
	public boolean containsPoint(int x, int y) {
		Rectangle bounds = getBounds();
		if (isIllustration) {
			// Example: bounds at (10,10) sized 100x50 are hit-tested as (-10,-10) sized 140x90.
			int range = 20;
			return new Rectangle(bounds.x - range, bounds.y - range,
					bounds.width + 2 * range, bounds.height + 2 * range)
			        .contains(x, y);
		}
		return bounds.contains(x, y);
	}

	public void setIllustration(boolean isIllustration) {
    	this.isIllustration = isIllustration;
    }

}
