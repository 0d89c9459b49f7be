/*
 * Draws the grid, axis lines, tick marks and numeric tick labels of spectrum figures onto a draw2d
 * Graphics. Each public axis painter first validates its axis map through canPaint. It then calls
 * getFirstScale, which draws the axis line along the edge facing the plot and returns the pixel
 * coordinates for major ticks, minor ticks and labels under the five key fields. The painter then
 * steps a tick index across the bounds, shifted by offset, and formats each tick value with
 * getFormatDecimal. paintGrid and paintVerticalAxis find their center row with the same span and
 * scale formula, so grid rows line up with the vertical axis marks.
 */
package com.solrotra.nmr.process.common.editor.figures.helper;

import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.process.common.editor.figures.DPGridLayer;
import com.solrotra.nmr.process.common.editor.models.helper.LayoutOrient;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.MathUtils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Display;

/**
 * Stateless helpers; the only static fields are the constant key names of the tick coordinate map.
 */
public class DPFigureUtils
{
	/**
	 * 描绘网格
	 * 
	 * @param graphics
	 * @param figure
	 *            网格层(DPGridLayer)
	 * @param vInterval
	 *            水平网格线的间距。 <br>
	 *            等于0时,不能绘制网格 <br>
	 * @param xAxis
	 *            x轴信息
	 * @param xUnit
	 * @param offsetY
	 *            y轴数据偏差影响到的图形元素的偏差
	 */
	public static void paintGrid(Graphics graphics, IFigure figure, float vInterval,
		Map<String, Float> xAxis, String xUnit, int offsetY) {
		// Draws dotted horizontal lines every vInterval px above and below a center row, and
		// vertical lines at the x-axis tick positions.
		NmrDPLog.proLogger().debug("DPFigureUtils.paintGrid start");
		// A zero vInterval would leave topY and bottomY fixed at startY, so the row loop below
		// would never end.
		if (vInterval == 0 || xAxis == null || xUnit == null) {
			NmrDPLog.proLogger().warn("vInterval or xAxis or xUnit is null.");
			return;
		}
		Rectangle bounds = figure.getBounds();
		// The figure must be a DPGridLayer; its coorHelper supplies "span", kept free at the top
		// and bottom, and "scale", the fraction of the remaining height. For the center row,
		// bounds.y 0, height 100, span 10, scale 0.5 and offsetY 0 give 10 + 80 * 0.5 = 50.
		Map<String, Float> coorHelper = ((DPGridLayer) figure).getCoorHelper();
		graphics.getLineStyle();
		graphics.setLineStyle(SWT.LINE_DOT);
		// Calculate horizontal-lines.
		int startY = Math.round(bounds.y + coorHelper.get("span") + offsetY +
			(bounds.height - 2 * coorHelper.get("span")) * coorHelper.get("scale"));

		// maxHeight holds the right edge x and maxWidth the bottom edge y; lines are drawn out to
		// these limits.
		int maxHeight = bounds.x + bounds.width;
		int maxWidth = bounds.y + bounds.height;

		// Draw horizontal-lines.
		int bottomY, topY;
		// Step i places one row i intervals above startY and one below it; row 0 is drawn only by
		// the top branch. The loop condition tests the previous step, so it ends after the first
		// step where both rows fall outside. With startY 50 and vInterval 20 in a 0..100 band,
		// rows 50, 30, 70, 10 and 90 are drawn, and step 3 (-10, 110) ends the loop.
		int i = 0;
		bottomY = topY = startY;
		while (topY >= bounds.y || bottomY <= maxWidth) {
			topY = Math.round(startY - vInterval * i);
			bottomY = Math.round(startY + vInterval * i);
			if (topY >= bounds.y) {
				graphics.drawLine(bounds.x, topY, maxHeight, topY);
			}

			if (i != 0) {
				if (bottomY <= maxWidth) {
					graphics.drawLine(bounds.x, bottomY, maxHeight, bottomY);
				}
			}
			i += 1;
		}

		// Vertical lines follow the x-axis tick spacing "gap", and "minPosition" anchors the
		// ticks.
		float xGap = xAxis.get("gap");
		float count = xAxis.get("count");
		float firstPosition = xAxis.get("minPosition");
		float startX;
		// Index units anchor the ticks from the left edge. j starts at the truncated
		// -firstPosition/xGap, so the first line falls at or just right of the left edge:
		// firstPosition 25 and xGap 10 give j = -2 and lines at bounds.x + 5, 15, 25 and onward.
		if (SpecXUnit.isIndex(xUnit)) {
			startX = bounds.x + firstPosition;
			for (int j = (int) (-firstPosition / xGap); (startX + j * xGap) < (bounds.width + bounds.x); j++) {
				int x = Math.round(startX + j * xGap);
				graphics.drawLine(x, bounds.y, x, maxWidth);
			}
		} else {
			// Other units anchor from the right, so the last of count ticks sits firstPosition
			// from the right edge. Width 200, firstPosition 30, gap 40 and count 4 give an offset
			// of 50, j starting at -1, and lines at 10, 50, 90, 130 and 170 past bounds.x.
			float tempFirstOffset = bounds.width - firstPosition - xGap * (count - 1);
			startX = bounds.x + tempFirstOffset;
			for (int j = (int) (-tempFirstOffset / xGap); (startX + j * xGap) < (bounds.x + bounds.width); j++) {
				int x = Math.round(startX + j * xGap);
				graphics.drawLine(x, bounds.y, x, maxWidth);
			}
		}
		NmrDPLog.proLogger().debug("DPFigureUtils.paintGrid end");
	}

	/**
	 * 描绘横轴
	 * 
	 * @param graphics
	 * @param bounds
	 * @param unitBounds
	 * @param offset
	 * @param orient
	 * @param axis
	 *            x轴或y轴的信息.<br>
	 *            正负数都有可能<br>
	 *            必须键 min,minPosition,factor,gap,count
	 * @param font
	 * @param isIndex
	 */
	public static void paintHorizontalAxis(Graphics graphics, Rectangle bounds, Rectangle unitBounds,
		int offset, LayoutOrient orient, Map<String, Float> axis, Font font, boolean isIndex)
	{
		// Besides the keys checked by canPaint, this method reads count_little from axis; offset
		// is added to every tick position.
		NmrDPLog.proLogger().debug("DPFigureUtils.paintHorizontalAxis start");
		if (!canPaint(graphics, bounds, orient, axis, false)) {
			return;
		}
		Map<String, Integer> ys = getFirstScale(graphics, bounds, orient, font);
		float firstValue = axis.get("min");
		float firstMarkPosition = axis.get("minPosition");
		float factor = axis.get("factor");
		float gap = axis.get("gap");
		float count = axis.get("count");
		float littleCount = axis.get("count_little");

		float position = 0f;
		int startIndex = 0;
		// In index mode the ticks start minPosition from the left edge and values rise to the
		// right from min.
		if (isIndex) {
			position = bounds.x + firstMarkPosition;
			startIndex = Math.round(-(offset + firstMarkPosition) / gap);
		} else {
			// Otherwise positions are anchored from the right as in paintGrid, and firstValue
			// becomes the value of the leftmost of the count ticks, with values falling to the
			// right. For example, min 0, factor 2 and count 4 label the ticks 6, 4, 2, 0, so min
			// lands minPosition from the right edge.
			firstValue += (count - 1) * factor;
			float tempFirstOffset = bounds.width - firstMarkPosition - (count - 1) * gap;
			position = bounds.x + tempFirstOffset;
			// 管理起始位置的position是正数还是负数,
			startIndex = Math.round(-(offset + tempFirstOffset) / gap);
		}
		// startIndex is -(offset + anchor)/gap rounded, so the loop begins at the tick nearest
		// bounds.x once offset is applied.
		paintHorizontalAxis(graphics, bounds, unitBounds, offset, startIndex, position, firstValue, factor,
			gap, (int) littleCount, ys, font, isIndex);
		NmrDPLog.proLogger().debug("DPFigureUtils.paintHorizontalAxis end");
	}

	/**
	 * Draws major tick j at position + offset + j*gap until it passes the right edge. Each major
	 * tick is followed by littleCount - 1 minor ticks to its right, littleGap apart, so
	 * littleCount is the number of subdivisions per gap.
	 */
	private static void paintHorizontalAxis(Graphics graphics, Rectangle bounds, Rectangle unitBounds,
		int offset, int startIndex, float position, float value, float factor, float gap,
		int littleCount, Map<String, Integer> ys, Font font, boolean isIndex)
	{
		int x = 0;
		float littleGap = gap / littleCount;
		int left = 0;
		int right = 0;
		for (int j = startIndex; (position + offset + j * gap) <= ((bounds.getBottomRight()).x); j++) {
			x = Math.round(position + offset + j * gap);
			for (int i = 0; i < littleCount; i++) {
				if (i == 0) {
					graphics.drawLine(x, ys.get(start), x, ys.get(end));
				} else {
					int littleX = Math.round(x + littleGap * i);
					graphics.drawLine(littleX, ys.get(littleStart), littleX, ys.get(littleEnd));
				}
			}
			float tempValue = 0f;
			// Index mode counts values up from the first tick; the other mode counts them down.
			if (isIndex) {
				tempValue = value + j * factor;
			} else {
				tempValue = value - j * factor;
			}
			String s = getFormatDecimal(tempValue, factor);

			// The label width is estimated from the character count rather than measured from the
			// layout, and the label is centered on its tick.
			int w = SWTUtil.convertWidthInCharsToPixels(font, s.length());
			TextLayout bLayout = new TextLayout(Display.getCurrent());
			try {
				bLayout.setText(s);
				bLayout.setFont(font);

				// 在给定的范围内，才进行刻度数字文本的绘制，保证刻度文本不会与其他图形部分重叠，提高显示效果
				left = (int) Math.floor(x - w / 2);
				// Labels that would cross the left edge, or end less than 3 px before
				// unitBounds.x, are skipped. The continue still runs the finally block, so the
				// TextLayout is disposed.
				right = (int) Math.ceil(x + w / 2);
				if (left < bounds.x || right > unitBounds.x - 3) {// 越界
					continue;
				}

				graphics.drawTextLayout(bLayout, left, ys.get(textStart));
			} finally {
				bLayout.dispose();
			}
		}

		// The loop only draws minor ticks to the right of each major tick, so this pass fills the
		// space between the left edge and the first major tick with minor ticks stepping
		// leftwards, stopping at bounds.x.
		x = Math.round(position + offset + startIndex * gap);
		if (x > bounds.x) {// 再少划几个小刻度
			for (int i = 1; i < littleCount; i++) {
				int xc = Math.round(x - i * littleGap);
				if (xc > bounds.x) {
					graphics.drawLine(xc, ys.get(littleStart), xc, ys.get(littleEnd));
				}
			}
		}
	}

	/**
	 * 描绘y轴
	 * 
	 * @param graphics
	 * @param bounds
	 * @param offset
	 * @param orient
	 * @param axis
	 * @param font
	 */
	public static void paintVerticalAxis(Graphics graphics, Rectangle bounds, int offset, LayoutOrient orient,
		Map<String, Float> axis, Font font)
	{
		// Places 0 at the center row and draws one mark every gap px, labelled i*factor above the
		// center and -i*factor below it. It needs span and scale in addition to the common keys.
		NmrDPLog.proLogger().debug("DPFigureUtils.paintVerticalAxis start");
		if (!canPaint(graphics, bounds, orient, axis, true)) {
			return;
		}
		Map<String, Integer> xs = getFirstScale(graphics, bounds, orient, font);
		// Labels align towards the axis line: right-aligned when the axis sits on the left.
		int align = (LayoutOrient.LEFT == orient) ? SWT.RIGHT : SWT.LEFT;
		float span = axis.get("span");
		float appendGap = axis.get("gap");
		float littleCount = axis.get("count_little");

		float littleGap = appendGap / littleCount;

		float factor = axis.get("factor");
		int startY = Math.round(bounds.y + (bounds.height - 2 * span) * axis.get("scale") + offset + span);
		int maxWidth = (bounds.getBottomLeft()).y;

		TextLayout layout = new TextLayout(Display.getCurrent());
		try {
			layout.setText("0");
			layout.setAlignment(align);
			// The layout width leaves room for the 8 px major tick and the 3 px spacing that
			// getFirstScale uses.
			layout.setWidth(bounds.width - 8 - 3);
			layout.setFont(font);
			int topY, bottomY;
			topY = bottomY = startY;

			int i = 0;
			String sy = "";
			// Uses the same two-way stepping as the grid rows: each step draws one mark above and
			// one below the center until both leave the bounds.
			while (topY >= bounds.y || bottomY <= maxWidth) {
				topY = Math.round(startY - appendGap * i);
				bottomY = Math.round(startY + appendGap * i);
				float tempValue = i * factor;

				sy = getFormatDecimal(tempValue, factor);

				// Top scale mark.
				if (topY >= bounds.y) {
					// Minor ticks of an upper mark step upwards and those of a lower mark step
					// downwards, so each interval is subdivided outwards from the center.
					for (int j = 0; j < littleCount; j++) {
						if (j == 0) {
							graphics.drawLine(xs.get(start), topY, xs.get(end), topY);
						} else {
							int littleX = Math.round(topY - littleGap * j);
							graphics.drawLine(xs.get(littleStart), littleX, xs.get(littleEnd), littleX);// 少划几个小刻度
						}
					}
					layout.setText(sy);
					// Labels are centered on their tick; one that would be cut at the top edge is
					// drawn starting at the tick instead.
					int top = topY - SWTUtil.convertHeightInCharsToPixels(font, 1) / 2;
					if (top < bounds.y) {
						top = topY;
					}

					graphics.drawTextLayout(layout, xs.get(textStart), top);
				}

				// Prefixing the formatted text gives the value below the center. The center would
				// read "-0", so its label is drawn only above.
				sy = "-" + sy;

				// Bottom scale mark.
				if (bottomY <= maxWidth) {
					for (int j = 0; j < littleCount; j++) {
						// For i == 0 the center major tick was already drawn above, so j == 0
						// falls to the minor branch, which draws a short tick on the center row.
						if (j == 0 && i != 0) {// 中心刻度已在上方绘制
							graphics.drawLine(xs.get(start), bottomY, xs.get(end), bottomY);
						} else {
							int littleX = Math.round(bottomY + littleGap * j);
							graphics.drawLine(xs.get(littleStart), littleX, xs.get(littleEnd), littleX);// 少划几个小刻度
						}
					}
					if (i != 0)// 中心刻度不绘制数字，避免出现-0
					{
						layout.setText(sy);
						int bottom = bottomY - SWTUtil.convertHeightInCharsToPixels(font, 1) / 2;
						// A label that would overflow the bottom edge is lifted a full character
						// height, so it ends at its tick.
						if (bottomY + SWTUtil.convertHeightInCharsToPixels(font, 1) / 2 > maxWidth) {
							bottom = bottomY - SWTUtil.convertHeightInCharsToPixels(font, 1);
						}

						graphics.drawTextLayout(layout, xs.get(textStart), bottom);
					}
				}
				i += 1;
			}
		} finally {
			layout.dispose();
		}
		NmrDPLog.proLogger().debug("DPFigureUtils.paintVerticalAxis end");
	}

	public static void paintSpec2DVerticalAxis(Graphics graphics, Rectangle bounds, Rectangle unitBounds,
		int offset, LayoutOrient orient, Map<String, Float> axis, Font font,
		boolean isIndex)
	{
		// Draws this axis like paintHorizontalAxis, with y in place of x: ticks sit at bounds.y +
		// pos + offset + j*gap down to the bottom edge. Without isIndex, min sits minPosition
		// below the top edge and values rise downwards. With isIndex, positions are anchored from
		// the bottom and values fall downwards, so min lands minPosition above the bottom edge.
		NmrDPLog.proLogger().debug("DPFigureUtils.paintSpec2DVerticalAxis start");
		if (!canPaint(graphics, bounds, orient, axis, false)) {
			return;
		}
		Map<String, Integer> xs = getFirstScale(graphics, bounds, orient, font);
		int alignment = (LayoutOrient.LEFT == orient) ? SWT.RIGHT : SWT.LEFT;
		float afterGap = axis.get("gap");
		float firstMarkPosition = axis.get("minPosition");

		float factor = axis.get("factor");
		float firstValue = axis.get("min");

		float littleCount = axis.get("count_little");
		float littleGap = afterGap / littleCount;
		float pos = firstMarkPosition;
		int startIndex = Math.round(-offset / afterGap);

		if (isIndex) {
			float count = axis.get("count");
			float tempFirstOffset = bounds.height - firstMarkPosition - (count - 1) * afterGap;
			startIndex = Math.round(-(offset + tempFirstOffset) / afterGap);
			pos = tempFirstOffset;
			firstValue += (axis.get("count") - 1) * factor;
		}

		for (int j = startIndex; (bounds.y + pos + offset + j * afterGap) < (bounds.y + bounds.height); j++) {
			int y = Math.round(bounds.y + pos + offset + j * afterGap);

			for (int i = 0; i < littleCount; i++) {
				if (i == 0) {
					graphics.drawLine(xs.get(start), y, xs.get(end), y);
				} else {
					int littleY = Math.round(y + littleGap * i);
					graphics.drawLine(xs.get(littleStart), littleY, xs.get(littleEnd), littleY);// 少划几个小刻度
				}
			}
			float tempValue = 0f;

			if (isIndex) {
				tempValue = firstValue - j * factor;
			} else {
				tempValue = firstValue + j * factor;
			}
			String s = getFormatDecimal(tempValue, factor);

			TextLayout bLayout = new TextLayout(Display.getCurrent());
			try {
				bLayout.setText(s);
				bLayout.setAlignment(alignment);
				bLayout.setWidth(bounds.width - 8 - 3);
				bLayout.setFont(font);

				// Uses the same label centering and top clamp as paintVerticalAxis; labels whose
				// bottom would reach unitBounds.y are skipped.
				int top = y - SWTUtil.convertHeightInCharsToPixels(font, 1) / 2;
				if (top < bounds.y) {
					top = y;
				}

				int bottom = top + SWTUtil.convertHeightInCharsToPixels(font, 1);
				if (bottom < unitBounds.y) {
					graphics.drawTextLayout(bLayout, xs.get(textStart), top);
				}
			} finally {
				bLayout.dispose();
			}
		}

		// 画少部分刻度
		int y = Math.round(bounds.y + pos + offset + startIndex * afterGap);
		// As in the horizontal case, this pass fills the gap above the first major tick with minor
		// ticks stepping upwards.
		if (y > bounds.y) {// 再少划几个小刻度
			for (int i = 1; i < littleCount; i++) {
				int y_little = Math.round(y - i * littleGap);
				if (y_little > bounds.y) {// 少划几个小刻度
					graphics.drawLine(xs.get(littleStart), y_little, xs.get(littleEnd), y_little);
				}
			}
		}
		NmrDPLog.proLogger().debug("DPFigureUtils.paintSpec2DVerticalAxis end");
	}

	public static void paintDosy2DVerticalAxis(Graphics graphics, Rectangle bounds, int offset,
		LayoutOrient orient, Map<String, Float> axis, Font font)
	{
		// Works like the isIndex branch of paintSpec2DVerticalAxis, always anchored from the
		// bottom with values falling downwards. Its labels are clipped against the bottom of
		// bounds instead of unitBounds.
		NmrDPLog.proLogger().debug("DPFigureUtils.paintSpec2DVerticalAxis start");
		if (!canPaint(graphics, bounds, orient, axis, false)) {
			return;
		}
		Map<String, Integer> xs = getFirstScale(graphics, bounds, orient, font);
		int alignment = (LayoutOrient.LEFT == orient) ? SWT.RIGHT : SWT.LEFT;
		float afterGap = axis.get("gap");
		float firstMarkPosition = axis.get("minPosition");

		float factor = axis.get("factor");
		float firstValue = axis.get("min");

		float littleCount = axis.get("count_little");
		float littleGap = afterGap / littleCount;
		float count = axis.get("count");
		float tempFirstOffset = bounds.height - firstMarkPosition - (count - 1) * afterGap;
		int startIndex = Math.round(-(offset + tempFirstOffset) / afterGap);
		float pos = tempFirstOffset;
		firstValue += (axis.get("count") - 1) * factor;
		for (int j = startIndex; (bounds.y + pos + offset + j * afterGap) < (bounds.y + bounds.height); j++) {
			int y = Math.round(bounds.y + pos + offset + j * afterGap);

			for (int i = 0; i < littleCount; i++) {
				if (i == 0) {
					graphics.drawLine(xs.get(start), y, xs.get(end), y);
				} else {
					int littleY = Math.round(y + littleGap * i);
					graphics.drawLine(xs.get(littleStart), littleY, xs.get(littleEnd), littleY);// 少划几个小刻度
				}
			}
			float tempValue = 0f;
			tempValue = firstValue - j * factor;
			String s = getFormatDecimal(tempValue, factor);

			TextLayout bLayout = new TextLayout(Display.getCurrent());
			try {
				bLayout.setText(s);
				bLayout.setAlignment(alignment);
				bLayout.setWidth(bounds.width - 8 - 3);
				bLayout.setFont(font);

				int top = y - SWTUtil.convertHeightInCharsToPixels(font, 1) / 2;
				if (top < bounds.y) {
					top = y;
				}

				int bottom = top + SWTUtil.convertHeightInCharsToPixels(font, 1);
				if (bottom < bounds.y + bounds.height) {
					graphics.drawTextLayout(bLayout, xs.get(textStart), top);
				}
			} finally {
				bLayout.dispose();
			}
		}

		// 画少部分刻度
		int y = Math.round(bounds.y + pos + offset + startIndex * afterGap);
		if (y > bounds.y) {// 再少划几个小刻度
			for (int i = 1; i < littleCount; i++) {
				int y_little = Math.round(y - i * littleGap);
				if (y_little > bounds.y) {// 少划几个小刻度
					graphics.drawLine(xs.get(littleStart), y_little, xs.get(littleEnd), y_little);
				}
			}
		}
		NmrDPLog.proLogger().debug("DPFigureUtils.paintSpec2DVerticalAxis end");
	}

	/**
	 * These are the keys of the map built by getFirstScale and read by every painter, so a renamed
	 * key must change on both sides.
	 */
	private static String start = "start";
	private static String end = "end";
	private static String littleStart = "littleStart";
	private static String littleEnd = "littleEnd";
	private static String textStart = "textStart";

	/**
	 * 描绘轴线，并得到刻度的起始坐标。获取Map中的数据以实际像素位置为基准。
	 * 
	 * @param graphics
	 * @param bounds
	 * @param orient
	 * @param font
	 * @return Map \n【key】：start起点 \n【key】：end终点 \n【key】：littleStart小尾巴 \n【key】：littleEnd小尾巴
	 *         \n【key】：textStart数字起点 \n 方向无效时返回null
	 */
	private static Map<String, Integer> getFirstScale(Graphics graphics, Rectangle bounds,
		LayoutOrient orient, Font font)
	{
		// Major ticks are 8 px and minor ticks 5 px long, measured from the axis line into the
		// axis area, and labels start 3 px past the end of a major tick. For LEFT the axis line is
		// the rightmost pixel column and labels start at bounds.x. For TOP the line is one pixel
		// above the bottom, and labels sit one character height plus 11 px above the bottom edge.
		int rectStart = 0;
		int rectEnd = 0;
		int rectLittleStart = 0;
		int rectLittleEnd = 0;
		int textStartAt = 0;
		if (LayoutOrient.LEFT == orient) {
			int tx = (bounds.getTopRight()).x - 1;
			rectStart = tx - 8;
			rectLittleStart = tx - 5;
			rectLittleEnd = tx;
			rectEnd = tx;
			textStartAt = bounds.x;
			graphics.drawLine(tx, bounds.y, tx, (bounds.getBottomLeft()).y);
		} else if (LayoutOrient.RIGHT == orient) {
			rectStart = rectLittleStart = bounds.x;
			rectEnd = bounds.x + 8;
			rectLittleEnd = bounds.x + 5;
			textStartAt = bounds.x + 8 + 3;
			graphics.drawLine(bounds.x, bounds.y, bounds.x, bounds.getBottomLeft().y);
		} else if (LayoutOrient.TOP == orient) {
			rectEnd = (bounds.getBottomLeft()).y;
			rectStart = rectEnd - 8;
			rectLittleStart = rectEnd - 5;
			rectLittleEnd = rectEnd;
			textStartAt = rectEnd - SWTUtil.convertHeightInCharsToPixels(font, 1) - 8 - 3;
			graphics.drawLine(bounds.x, rectEnd - 1, (bounds.getBottomRight()).x, rectEnd - 1);
		} else if (LayoutOrient.BOTTOM == orient) {
			rectStart = rectLittleStart = bounds.y;
			rectEnd = bounds.y + 8;
			rectLittleEnd = bounds.y + 5;
			textStartAt = bounds.y + 8 + 3;
			graphics.drawLine(bounds.x, bounds.y, (bounds.getBottomRight()).x, bounds.y);// 顶边线
		} else {
			return null;
		}

		Map<String, Integer> firstScale = new HashMap<String, Integer>();
		firstScale.put(start, rectStart);
		firstScale.put(end, rectEnd);
		firstScale.put(littleStart, rectLittleStart);
		firstScale.put(littleEnd, rectLittleEnd);
		firstScale.put(textStart, textStartAt);
		NmrDPLog.proLogger().info("First scale: " + firstScale.toString());
		return firstScale;
	}

	private static boolean canPaint(Graphics graphics, Rectangle bounds, LayoutOrient orient,
		Map<String, Float> axis, boolean isPaintVertical)
	{
		// A null graphics, bounds or orientation means nothing is painted.
		if ((graphics != null) && (bounds != null) && (orient != null)) {
			return isAxisInfoValid(axis, isPaintVertical);
		}
		return false;
	}

	/**
	 * Rejects a null or empty map, or one missing min, minPosition, factor, gap or count. For
	 * vertical painting it also rejects a map without span or scale. A null, NaN or infinite value
	 * under any key, including keys never read, also rejects the map, and the first bad key is
	 * logged.
	 */
	private static boolean isAxisInfoValid(Map<String, Float> axis, boolean isPaintVertical)
	{
		if (axis == null || axis.isEmpty()) {
			return false;
		}
		if (!(axis.containsKey("min")
				&& axis.containsKey("minPosition")
				&& axis.containsKey("factor")
				&& axis.containsKey("gap")
				&& axis.containsKey("count"))) {
			return false;
		}
		if (isPaintVertical
				&& !(axis.containsKey("span") && axis.containsKey("scale"))) {
			return false;
		}
		for (Map.Entry<String, Float> entry : axis.entrySet()) {
			Float value = entry.getValue();
			if (value != null && !value.isNaN() && !value.isInfinite()) {
				continue;
			}
			NmrDPLog.proLogger().error("Axis info: " + entry.getKey() + " is invalid.");
			return false;
		}
		return true;
	}

	/**
	 * <li>0.source为0或绝对值小于factor的一半时，返回"0"。 <li>1.source的绝对值大于等于100000或小于9.99e-05时，用E表示。<br>
	 * <li>2.小数位数为 e(source) - e(factor)，小于0时取0。<br>
	 * <li>3.result = source/10^e,E为0时不附加E<br>
	 * 
	 * @param source
	 * @param factor
	 * @return
	 */
	public static String getFormatDecimal(float source, float factor) {
		// Values closer to zero than half a step print as "0", which also avoids "-0": factor 0.5
		// and source -0.2 give "0".
		if ((Double.compare(source, 0D) == 0) || (Math.abs(source) < factor / 2f)) {// 避免出现-0
			return "0";
		}
		int nExponentOfFactor = MathUtils.getE(factor);
		int nExp = 0;
		// 移动小数点
		if ((Math.abs(source) >= 10000 * 10) || Math.abs(source) < 9.99e-05) {// 要用e的情况
			// Outside 9.99e-05 <= |source| < 100000, source is divided by 10 to the power
			// MathUtils.getE(source) and printed with an "E" suffix; inside that range nExp stays
			// 0 and no suffix is added.
			nExp = MathUtils.getE(source);
		}
		// source要精确到小数点的位后面
		int nDecimal = nExp - nExponentOfFactor;
		// The decimal count is nExp minus getE(factor), clamped at 0, and is passed to
		// MathUtils.getStrForNDecimal together with the scaled result.
		nDecimal = (nDecimal < 0) ? 0 : nDecimal;
		float result = (float) (source / Math.pow(10, nExp));
		StringBuffer out = new StringBuffer(MathUtils.getStrForNDecimal(result, nDecimal));
		if (nExp != 0) {
			out.append("E" + String.valueOf(nExp));
		}
		return out.toString();
	}
}
