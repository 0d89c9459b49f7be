/*
 * Text label drawn a quarter turn counter-clockwise so it reads bottom to top, used as the unit
 * label of a left or right AxisFigure. Its preferred size swaps the usual axes, and paintFigure
 * reads the parent's orientation, so it must be a child of an AxisFigure.
 */
package com.solrotra.nmr.process.common.editor.figures;

import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.process.common.editor.models.helper.LayoutOrient;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;

public class VerticalLabel extends Figure {
	private String text = "";

	public VerticalLabel() {
		super();
		setSize(40, 350);
		setOpaque(false);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		if ((this.text == null) || !this.text.equals(text)) {
			this.text = text;
			repaint();
		}
	}

	@Override
	public Dimension getPreferredSize(int wHint, int hHint) {
		// Height is the text's width in characters and width is one line height. If font
		// measurement throws, the hints are kept, and any non-negative hint caps each value.
		int height = hHint;
		int width = wHint;
		try {
			height = SWTUtil.convertWidthInCharsToPixels(getFont(), text
					.length());
			width = SWTUtil.convertHeightInCharsToPixels(getFont(), 1);
		} catch (Exception e) {
		}
		height = (hHint < 0) ? height : Math.min(hHint, height);
		width = (wHint < 0) ? width : Math.min(wHint, width);
		return new Dimension(width, height);
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		if ((text == null) || text.equals("")) {
			return;
		}
		graphics.pushState();
		graphics.translate(bounds.x, bounds.y);
		graphics.rotate(-90f);
		// On RIGHT the text is pushed toward the right edge by the bounds width minus one line
		// height; other sides use fixed offsets.
		if (((AxisFigure) getParent()).getOrient() == LayoutOrient.RIGHT) {
			graphics.drawString(text, -getBounds().height, getBounds().width
					- SWTUtil.convertHeightInCharsToPixels(getFont(), 1));
		} else {
			graphics.drawString(text, -getBounds().height + 120, -3);
		}
		graphics.popState();
	}
}
