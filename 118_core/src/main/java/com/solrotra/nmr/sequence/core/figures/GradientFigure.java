/*
 * Draws an element as a green gradient bar whose height scales with the absolute amplitude. The
 * bar sits above the vertical midline, or below it when the amplitude text starts with "-".
 * paintFigure wraps paintHard in pushState and popState; paintHard sizes the bar through
 * calPulseHeight, places it against the midline and outlines it in black. refreshLabelConstrains
 * uses the same height to keep the labels just outside the bar. calPulseHeight parses the
 * amplitude as a number, so painting and label layout both need numeric text.
 */
package com.solrotra.nmr.sequence.core.figures;

import com.solrotra.nmr.sequence.Align;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

/**
 * GRADIENT or GP element uses rectangle format to present symbol. Uses vertical gradient color to provide
 * three-dimension view.
 * 
 * @see Figure
 * @see ElementFigure
 */
public class GradientFigure extends ElementFigure {

	private String amplitude;

	public GradientFigure(Align align, String amplitude, double duration) {
		super(duration,align);
		this.amplitude = amplitude;
	}

	/**
	 * Celebrate how to present the symbols including high and low voltage styles.
	 */
	public void paintFigure(Graphics g) {
		g.pushState();
		paintHard(g);
		g.popState();
	}

	/**
	 * Paints the gradient figure hard style.
	 * 
	 * @param g
	 *            graphics
	 */
	private void paintHard(Graphics g) {
		Rectangle r = bounds;
		Rectangle rec = new Rectangle();
		// One pixel narrower so the right edge of the outline stays inside the bounds.
		rec.width = r.width - 1;
		// 根据振幅值计算脉冲的高度
		int height = calPulseHeight();
		rec.height = height;
		// A negative bar hangs from the midline with its top edge there; otherwise the bar's
		// bottom edge rests on the midline.
		if (getAmplitude().startsWith("-")) {
			// 当amplitude<0时，脉冲在下方
			rec.setLocation(r.x, r.y + r.height * 1 / 2);

		} else {
			// 当amplitude>0时，脉冲在上方
			rec.setLocation(r.x, r.y + r.height * 1 / 2 - rec.height);

		}
		Color color = g.getBackgroundColor();
		g.setForegroundColor(ColorConstants.white);
		g.setLineStyle(Graphics.LINE_CUSTOM);
		g.setBackgroundColor(ColorConstants.green);
		// The fill shades from white at the top to green at the bottom; the saved background is
		// restored afterwards.
		g.fillGradient(rec, true);
		g.setForegroundColor(ColorConstants.black);
		g.setBackgroundColor(color);
		g.setLineWidth(1);
		g.drawRectangle(rec);
	}

	/**
	 * Clamps the absolute amplitude to 10..70 and scales it: for bounds height 200, amplitude 5
	 * gives 7+20=27, 40 gives 28+20=48, and 100 gives 49+20=69. Text that is not a number throws
	 * NumberFormatException.
	 */
	private int calPulseHeight() {
		// 根据振幅值计算脉冲的高度
		double dAmplitude = Math.abs((Double.valueOf(amplitude)).doubleValue());
		if (dAmplitude <= 10) {
			return (int) (10 * bounds.height / 200 * 0.7) + bounds.height / 10;
		} else if (dAmplitude >= 70) {
			return (int) (70 * bounds.height / 200 * 0.7) + bounds.height / 10;
		} else {
			return (int) (dAmplitude * bounds.height / 200.0 * 0.7) + bounds.height / 10;
		}
	}

	/**
	 * Sets amplitude value and repaints it.
	 * 
	 * @param amplitude
	 *            amplitude value property
	 */
	public void setAmplitude(String amplitude) {
		this.amplitude = amplitude;
		this.repaint();
	}

	/**
	 * @return amplitude value property
	 */
	public String getAmplitude() {
		if (amplitude == null)
			return "";
		return amplitude;
	}

	@Override
	protected void refreshLabelConstrains(Rectangle rect) {
		// Recomputed from the current bounds, so the labels follow the bar height that paintHard
		// draws.
		int grdHeight = calPulseHeight();
		if (bottomLabel != null && bottomLabel.getParent() != null) {
			Dimension preSize = bottomLabel.getPreferredSize(-1, -1);
			int y = 0;
			// For a negative bar the bottom label goes below the bar's lower end, and for a
			// positive bar it sits just under the midline.
			if (getAmplitude().startsWith("-")) {
				y = rect.y + rect.height / 2 + grdHeight;
			} else {
				y = rect.y + rect.height / 2;
			}
			bottomLabel.getParent()
					.setConstraint(bottomLabel, new Rectangle(rect.x, y, rect.width, preSize.height));
		}
		if (topLabel != null && topLabel.getParent() != null) {
			Dimension preSize = topLabel.getPreferredSize(-1, -1);
			int y = 0;
			// The top label mirrors this: just above the midline when the bar hangs below,
			// otherwise above the bar's top.
			if (getAmplitude().startsWith("-")) {
				y = rect.y + rect.height / 2 - preSize.height;
			} else {
				y = rect.y + rect.height / 2 - grdHeight - preSize.height;
			}
			topLabel.getParent().setConstraint(topLabel, new Rectangle(rect.x, y, rect.width, preSize.height));
		}
		if (toolTip != null) {
			toolTip.setSize(rect.width, rect.height);
			toolTip.setText(bottomLabel.getText());
		}

	}
}
