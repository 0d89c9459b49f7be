/*
 * Draws one line of text at the figure's top-left corner, using a font scaled for printing. On
 * each paint the title font's height is multiplied by the print zoom-in ratio. The colour falls
 * back to the figure's foreground colour while none is set.
 */
package com.solrotra.nmr.process.prints.figures;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.prints.utils.PrintResolutionRatio;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.TextLayout;

public class DescriptionFigure extends AbstractFigure {
	/**
	 * 文本内容
	 */
	private String text;
	/**
	 * 字体颜色
	 */
	private Color color = null;
	/**
	 * spec标题字体样式
	 */
	private Font titleFont = ResourcesBuffer.getFont("Arial", 12, SWT.NORMAL);

	private boolean changeSize = false;

	public DescriptionFigure() {
		setOpaque(false);
	}

	public void setBounds(Rectangle rect) {
		super.setBounds(rect);
	}

	public void setLayoutAndFontSize(Rectangle rect) {
		super.setLayout(rect);
		changeSize = true;
	}

	public void setLayout(Rectangle rect) {
		super.setLayout(rect);
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public Font getTitleFont() {
		return titleFont;
	}

	public void setTitleFont(Font titleFont) {
		this.titleFont = titleFont;
	}

	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		graphics.setForegroundColor(color == null ? getForegroundColor()
				: color);

		// A width of -1 turns wrapping off, so long text runs past the bounds instead of breaking.
		// The layout is disposed after drawing because it holds native resources.
		TextLayout textLayout = new TextLayout(null);
		textLayout.setText(text);
		textLayout.setWidth(-1);
		double zoominratio = PrintResolutionRatio.getInstance()
				.getPrintfZoominRatio();
		// Example: a 12-point font at a ratio of 1.5 is drawn at 18 points, and the cast
		// truncates, so a ratio of 1.4 gives 16 rather than 16.8.
		int fontsize = titleFont.getFontData()[0].getHeight();
		textLayout.setFont(ResourcesBuffer.changeFontSize(titleFont,
				(int) (fontsize * zoominratio)));
		graphics.drawTextLayout(textLayout, bounds.x, bounds.y);
		textLayout.dispose();
	}
}
