/*
 * A marker element where decoupling switches off. It hides and disables itself and both labels,
 * drops its tooltip, paints nothing and skips label placement, keeping only its duration and
 * alignment.
 */
package com.solrotra.nmr.sequence.core.figures;

import com.solrotra.nmr.sequence.Align;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class DecOffFigure extends ElementFigure {

	public DecOffFigure(double duration, Align align) {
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
	public void paintFigure(Graphics g) {
	}

	@Override
	protected void refreshLabelConstrains(Rectangle rect) {

	}
}
