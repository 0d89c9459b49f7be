/*
 * Prints a list of parameter strings as three overlaid text columns: left-aligned labels,
 * right-aligned values and a bold centred column. refreshParamsStringBuilder splits each entry at
 * its colons into the three builders and adds the same number of lines to each, so line n of every
 * column belongs to one row. paintFigure rebuilds the builders against the current bounds and
 * print zoom ratio before drawing, because long values are wrapped to fit the width.
 */
package com.solrotra.nmr.process.prints.figures;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.prints.utils.PrintLayoutUtils;
import com.solrotra.nmr.process.prints.utils.PrintResolutionRatio;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.TextLayout;

public class ParamsFigure extends AbstractFigure {

	public static final String DF_FONTSIZE = "ParamsFigure_Fontsize";
	private int fontsize = 7;

	public static final int EMPLOYE_FIGURE_DEFWIDTH = 250;
	public static final int EMPLOYE_FIGURE_DEFHEIGHT = 150;
	public static final int LENGTH = 50;

	/**
	 * Inset in pixels for all three columns; each column's text width is bounds.width minus twice
	 * this value.
	 */
	private final int margin = 2;

	/**
	 * spec标题字体样式
	 */
	private Font paramsFont = ResourcesBuffer.getFont("Arial", 3, SWT.NORMAL);
	private String[] paramList;
	private StringBuilder sbLeft;
	private StringBuilder sbRight;
	private StringBuilder sbCenter;

	public ParamsFigure() {
		XYLayout layout = new XYLayout();
		setLayoutManager(layout);
		setForegroundColor(ColorConstants.darkGray);
		setBackgroundColor(ColorConstants.white);
		setOpaque(false);
	}

	/**
	 * The columns are built at once, so the array and its entries must not be null; the result
	 * reflects the current bounds until the next paint rebuilds it.
	 */
	public void setParams(String[] text) {
		this.paramList = text;
		refreshParamsStringBuilder(text);
	}

	public String[] getParams() {
		return this.paramList;
	}

	private void setFontSize(int fontsize) {
		this.fontsize = fontsize;
	}

	public Font getParamsFont() {
		return paramsFont;
	}

	public void setParamsFont(Font paramsFont) {
		this.paramsFont = paramsFont;
	}

	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		if (paramList == null || paramList.length == 0) {
			return;
		}

		double zoominratio = PrintResolutionRatio.getInstance()
				.getPrintfZoominRatio();
		int fontsize = paramsFont.getFontData()[0].getHeight();
		Font tempFont = ResourcesBuffer.changeFontSize(paramsFont,
				(int) (fontsize * zoominratio));

		// 初始化绘参数
		graphics.setForegroundColor(getColor());
		refreshParamsStringBuilder(paramList);
		TextLayout textLayout1 = new TextLayout(null);
		textLayout1.setText(sbLeft.toString());
		textLayout1.setWidth((bounds.width - margin * 2));
		textLayout1.setFont(tempFont);

		TextLayout textLayout2 = new TextLayout(null);
		textLayout2.setText(sbRight.toString());
		textLayout2.setWidth((bounds.width - margin * 2));
		textLayout2.setFont(tempFont);
		textLayout2.setAlignment(SWT.RIGHT);

		TextLayout textLayout3 = new TextLayout(null);
		textLayout3.setWidth((bounds.width - margin * 2));
		textLayout3.setFont(ResourcesBuffer.changeFontStyle(tempFont, SWT.BOLD));
		textLayout3.setAlignment(SWT.CENTER);

		// 添加居中参数
		String[] strs = sbCenter.toString().split("\n");
		// Each centred line is drawn on its own row, identical lines included.
		Point point = PrintLayoutUtils.getStringSize("temp", tempFont);
		for (int i = 0; i < strs.length; i++) {
			if (strs[i] == null || "".equals(strs[i])) {
				continue;
			}
			textLayout3.setText(strs[i]);
			graphics.drawTextLayout(textLayout3, bounds.x, bounds.y
					+ (i * point.y + margin * 2));
		}

		graphics.drawTextLayout(textLayout1, bounds.x + margin, bounds.y
				+ (margin + 3));
		graphics.drawTextLayout(textLayout2, bounds.x + margin, bounds.y
				+ (margin + 3));
		// 释放资源
		textLayout1.dispose();
		textLayout2.dispose();
		textLayout3.dispose();
	}

	/**
	 * 将参数列表拆分为左、右、居中三部分文本
	 * 
	 * @param paramList
	 */
	private void refreshParamsStringBuilder(String[] paramList) {
		double zoominratio = PrintResolutionRatio.getInstance()
				.getPrintfZoominRatio();
		int fontsize = paramsFont.getFontData()[0].getHeight();
		Font tempFont = ResourcesBuffer.changeFontSize(paramsFont,
				(int) (fontsize * zoominratio));

		sbLeft = new StringBuilder();
		sbRight = new StringBuilder();
		sbCenter = new StringBuilder();

		int currParamIndex = 0;
		for (int i = 0; i < paramList.length; i++) {
			currParamIndex = paramList[i].indexOf(":");
			// An entry with no colon goes to the centre column, and blank lines keep the other two
			// columns in step.
			if (currParamIndex == -1) {
				sbCenter.append(paramList[i]).append("\n");
				sbLeft.append("\n");
				sbRight.append("\n");
			} else {
				// split drops trailing empty strings, so "Name:" gives one part and takes the
				// label-only case, while "Time:12:30" gives three parts and takes the last case.
				String[] s = paramList[i].split(":");
				if (s.length == 1) {
					// 第二部分为空，去掉分隔符
					sbCenter.append("\n");
					sbLeft.append(s[0]).append("\n");
					sbRight.append("\n");
				} else if (s.length == 2) {
					// 满足正常条件：标题：内容
					if (PrintLayoutUtils.getStringSize(paramList[i], tempFont).x >= getBounds().width
							- margin * 2) {
						// 内容过长时拆分为多行
						int allNum = s[1].length();
						int uw = getBounds().width - margin * 2
								- PrintLayoutUtils.getStringSize(s[0] + " ",
										tempFont).x;
						// Wrapping cuts the value into hc pieces of equal character count. hc is
						// the value's pixel width over the width left after the label, rounded up.
						// Example: a 25-character value 300 px wide with 120 px free gives hc = 3
						// and 9 characters per piece, cut at 0-8, 9-17 and 18-24.
						int hc = (int) Math.ceil(PrintLayoutUtils.getStringSize(
								s[1], tempFont).x
								* 1.0 / uw);
						int oneLineNum = (int) Math.ceil(allNum * 1.0 / hc);
						for (int j = 0; j < hc; j++) {
							int startIndex = (j * oneLineNum);
							int endIndex = (j * oneLineNum + oneLineNum - 1);
							// Rounding up can leave fewer pieces than hc. For example, 5
							// characters over 4 pieces gives 2 per piece, so the fourth piece
							// would start at index 6 and is skipped.
							if (startIndex > allNum - 1) {
								break;
							}
							if (endIndex > allNum - 1) {
								endIndex = allNum - 1;
							}
							// 换行-开头
							if (j == 0) {
								sbLeft.append(s[0]);
							}
							sbLeft.append("\n");
							sbCenter.append("\n");
							sbRight
									.append(
											s[1].substring(startIndex,
													endIndex + 1)).append("\n");
						}
					} else {
						sbCenter.append("\n");
						sbLeft.append(s[0]).append("\n");
						sbRight.append(s[1]).append("\n");
					}
				} else {
					// 含多个分隔符，第一个分隔符后的全部作为内容
					sbCenter.append("\n");
					sbLeft.append(paramList[i].substring(0, currParamIndex)).append("\n");
					sbRight.append(
							paramList[i].substring(currParamIndex + 1,
									paramList[i].length())).append("\n");
				}
			}
		}
	}

	/**
	 * Returns the live builder, which the next setParams or paint replaces with a new one.
	 */
	public StringBuilder getSbLeft() {
		return sbLeft;
	}

	public StringBuilder getSbRight() {
		return sbRight;
	}

	public StringBuilder getSbCenter() {
		return sbCenter;
	}

}
