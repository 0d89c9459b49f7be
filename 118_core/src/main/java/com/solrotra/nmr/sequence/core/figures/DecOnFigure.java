/*
 * A marker element where decoupling switches on. It is hidden and disabled with no labels or
 * tooltip, and it overrides paint entirely. containsPoint always returns false, so it never
 * receives mouse hits.
 */
package com.solrotra.nmr.sequence.core.figures;

import com.solrotra.nmr.sequence.Align;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class DecOnFigure extends ElementFigure {

	public DecOnFigure(double duration, Align align) {
		super(duration, align);

		this.topLabel.setEnabled(false);
		this.topLabel.setVisible(false);
		this.bottomLabel.setEnabled(false);
		this.bottomLabel.setVisible(false);
		setToolTip(null);
		setEnabled(false);
		setVisible(false);
	}

	@Override
	public void paint(Graphics g) {

	}

	@Override
	protected void refreshLabelConstrains(Rectangle rect) {

	}

	public boolean containsPoint(int x, int y) {
		return false;
	}

}
