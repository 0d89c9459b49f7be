/*
 * Holds a block of parameter text lines printed with its own font, colour and visibility. Text
 * passes through formatStr on the way in and is split back into lines on the way out. With auto
 * font size on, a resize searches for the largest font whose lines fit, shortening the widest
 * value to "..." when even the minimum size is too big. Changes are announced through Element_Font
 * and Element_Layout events.
 */
package com.solrotra.nmr.process.prints.models;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.prints.utils.PrintLayoutUtils;
import com.solrotra.nmr.process.prints.utils.PrintResolutionRatio;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;

public class ParamsModel extends DPElement {

	private String paramsInfo;

	private final int margin = 2;

	private Font paramsFont;

	private Color paramsColor;

	private boolean visible = true;

	private boolean autoFontSize = true;

	public ParamsModel() {
	}

	/**
	 * Requires setParamsInfo to have run first; split drops the trailing empty string left by
	 * formatStr's final newline and returns a new array on each call.
	 */
	public String[] getParamsInfo() {
		return this.paramsInfo.split("\n");
	}

	public void setParamsInfo(String paramsInfo) {
		this.paramsInfo = formatStr(paramsInfo);
	}

	public int getWidth() {
		return this.layout.width;
	}

	public Font getFont() {
		return paramsFont;
	}

	/**
	 * Only a change of width or height starts the font search, so a pure move keeps the font;
	 * Element_Layout fires in every case.
	 */
	@Override
	public void setLayout(Rectangle layout) {
		Rectangle oldLayout = this.layout;
		this.layout = layout;

		if (autoFontSize) {
			if (oldLayout.width != layout.width || oldLayout.height != layout.height) {
				double zoominratio = PrintResolutionRatio.getInstance().getPrintfZoominRatio();
				int fontsize = this.initFontsize(zoominratio, this.getParamsInfo(), this.paramsFont);

				this.paramsFont = ResourcesBuffer.changeFontSize(this.paramsFont, fontsize);
				firePropertyChange("Element_Font", null, this.paramsFont);
			}
		}
		firePropertyChange("Element_Layout", null, layout);
	}

	/**
	 * Unlike setFontAndLayout, stores the font without resizing the layout or firing any event.
	 */
	public void setFont(Font paramsFont) {
		this.paramsFont = paramsFont;
	}

	/**
	 * On a font height change, a sized layout scales by how much a sample "Ag" grows, e.g. "Ag"
	 * going from 20x10 to 30x15 turns a 100x40 layout into 150x60; an empty layout is instead
	 * fitted to the text plus one pixel.
	 */
	public void setFontAndLayout(Font paramsFont) {

		Font old = this.paramsFont;
		if (old != null && this.paramsInfo != null) {
			if (old.getFontData()[0].getHeight() != paramsFont.getFontData()[0].getHeight()) {

				if (this.layout.width > 0 && this.layout.height > 0) {
					Point oldSize = PrintLayoutUtils.getStringSize("Ag", old);
					Point newSize = PrintLayoutUtils.getStringSize("Ag", paramsFont);

					double widthRatio = newSize.x * 1.0 / oldSize.x;
					double heightRatio = newSize.y * 1.0 / oldSize.y;

					this.layout.width = (int) (this.layout.width * widthRatio);
					this.layout.height = (int) (this.layout.height * heightRatio);
				} else {

					Point point = PrintLayoutUtils.getStringSize(this.paramsInfo, paramsFont);
					this.layout.width = point.x + 1;
					this.layout.height = point.y + 1;
				}

				firePropertyChange("Element_Layout", old, paramsFont);
			}
		}

		this.paramsFont = paramsFont;
		firePropertyChange("Element_Font", null, paramsFont);
	}

	/**
	 * Only the height is recomputed, from the text extent plus one pixel; the width stays as it
	 * is.
	 */
	public void updateLayout() {
		Point point = PrintLayoutUtils.getStringSize(this.paramsInfo, this.paramsFont);
		layout.height = point.y + 1;
	}

	public Color getColor() {
		return paramsColor;
	}

	public void setColor(Color paramsColor) {
		this.paramsColor = paramsColor;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		boolean oldVisible = this.visible;
		this.visible = visible;
		firePropertyChange("Element_Visible", oldVisible, visible);
	}

	/**
	 * Grows the font size until the lines no longer fit the layout; below the
	 * minimum size the widest value is shortened to "..." and the search repeats.
	 */
	private int initFontsize(double zoominratio, String[] paramList, Font paramsFont) {
		final int DEFAULT_SIZE = 8;
		final int MAX_SIZE = 120;
		final int MIN_SIZE = 8;
		final int margin = 4;
		// Sizes climb from 3, one per pass; both totals are scaled by the zoom ratio and compared
		// with the layout less a 4-pixel margin, and a line holding "..." counts as three lines
		// high.
		int fontsize = DEFAULT_SIZE - 5;

		Rectangle rectangle = this.getLayout();

		while (true) {
			paramsFont = ResourcesBuffer.changeFontSize(paramsFont, fontsize);
			int width = 0;
			int height = 0;
			for (int i = 0; i < paramList.length; i++) {

				Point point = PrintLayoutUtils.getStringSize(paramList[i], paramsFont);
				if (width < point.x)
					width = point.x;
				height += point.y;
				if (paramList[i].contains("...")) {
					height += point.y * 2;
				}
			}

			if (width * zoominratio < (rectangle.width - margin)) {
				if (height * zoominratio < (rectangle.height - margin)) {
					if (MAX_SIZE < fontsize) {
						return MAX_SIZE;
					}
					fontsize++;
				} else {
					break;
				}
			} else {
				break;
			}
		}

		// The loop stopped at the first size that failed, so decrementing gives the last size that
		// fit; e.g. 3 to 6 fit and 7 fails, giving 6, which is below 8, so the text is shortened
		// and the search restarts from 3.
		if (--fontsize < MIN_SIZE) {
			String paramListChange[] = changeParams(paramList);
			if (paramListChange != null) {
				fontsize = initFontsize(zoominratio, paramListChange, paramsFont);
			}
		}
		return fontsize;
	}

	/**
	 * Replaces the value after the first colon of the widest line (measured with the field font,
	 * first line on ties) with "...", in place, e.g. "Solvent: CDCl3" becomes "Solvent:...";
	 * returns null when that line has no value or is already shortened, which ends the recursion.
	 */
	private String[] changeParams(String[] paramList) {

		int width = 0;
		int index = 0;
		for (int i = 0; i < paramList.length; i++) {
			Point point = PrintLayoutUtils.getStringSize(paramList[i], paramsFont);

			if (width < point.x) {
				width = point.x;
				index = i;
			}
		}

		String split[] = paramList[index].split(":");
		if (split.length >= 2 && !"...".equals(split[1])) {
			String content = "...";
			paramList[index] = paramList[index].split(":")[0] + ":" + content;
			return paramList;
		}
		return null;
	}

	public boolean isAutoFontSize() {
		return autoFontSize;
	}

	public void setAutoFontSize(boolean autoFontSize) {
		this.autoFontSize = autoFontSize;
	}

	/**
	 * Lines over 50 characters keep their first 50 plus "...", and every line, the last included,
	 * ends with a newline.
	 */
	public String formatStr(String input) {

		String strArray[] = input.split("\n");
		StringBuffer buffer = new StringBuffer();

		for (String str : strArray) {
			if (str.length() > 50) {
				str = str.substring(0, 50) + "...";
			}
			buffer.append(str).append("\n");
		}

		return buffer.toString();
	}
}
