/*
 * Paints a label's text rotated 90 degrees counterclockwise, as a vertical axis title. The
 * preferred size swaps the text metrics, so the length of the text becomes the height. The paint
 * offsets depend on the orientation of the parent, which must be a PrintAxisFigure for the cast in
 * paintFigure to succeed.
 */
package com.solrotra.nmr.process.prints.figures;

import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.process.common.editor.models.helper.LayoutOrient;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;

/**
 * 竖排文本Label图形
 * <p>标题:PrintVerticalLabel.java
 *
 */
public class PrintVerticalLabel extends Figure {



	public PrintVerticalLabel() {
		super();
		setSize(40, 350);
		setOpaque(false);
	}

	/**
	 * Holds the Text.
	 * @see #getText
	 * @see #setText(String) setText(String)
	 */
	private String text = "";
	
	/**
	 * Returns the text of this label.
	 */
	public String getText() {
		return text;
	}

	public void setText(String text) {
		// Repaints only when the text really changes; the null check covers a null text set by an
		// earlier call.
		if (this.text == null || !this.text.equals(text)) {
			this.text = text;
			repaint();
		}
	}


	@Override
	public Dimension getPreferredSize(int wHint, int hHint) {
		int height = hHint;
		int width = wHint;
		// Height is the text length in average character widths and width is one character height;
		// if measuring throws, the incoming hints are kept.
		try {
			height = SWTUtil.convertWidthInCharsToPixels(getFont(), text
					.length());
			width = SWTUtil.convertHeightInCharsToPixels(getFont(), 1);
		} catch (Exception e) {
		}

		// A negative hint means unconstrained; otherwise the measured size is capped at the hint.
		height = (hHint < 0) ? height : Math.min(hHint, height);
		width = (wHint < 0) ? width : Math.min(wHint, width);

		return new Dimension(width, height);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.draw2d.Figure#paintFigure(org.eclipse.draw2d.Graphics)
	 */
	@Override
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		
		if (text != null && !text.equals("")) {
			//保存状态
			graphics.pushState();
			// After the translate and rotate, drawing at x equal to minus the height starts the
			// text at the bottom of the bounds and runs it upward; popState undoes both
			// transforms.
			graphics.translate(bounds.x, bounds.y);
			//旋转
			graphics.rotate(-90);
			//绘图区域改变，因此坐标（0,0）所对应的显示区域的位置为
			//（-height,width）
			if (((PrintAxisFigure)getParent()).getOrient() == LayoutOrient.RIGHT) {
	            // For a right-side axis the text is placed one character height in from the right
	            // edge of the bounds.
	            graphics.drawString(text, -getBounds().height, getBounds().width - SWTUtil.convertHeightInCharsToPixels(getFont(), 1));
	        }
	        else {
	        	graphics.drawString(text, -getBounds().height + 120, -3);
	        }
			
			//恢复状态
			graphics.popState();
		}

	}
	
	
}
