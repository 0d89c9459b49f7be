/*
 * Draws dotted grid lines, axis baselines, major and minor ticks, and value labels onto a
 * Graphics2D for PDF printing, using draw2d Rectangles as the area to fill. Axis geometry arrives
 * as string-keyed float maps (min, minPosition, factor, gap, count, count_little, and span and
 * scale for the vertical axis). Each public axis painter first validates that map through
 * canPaint, then calls getFirstScale, which draws the baseline along the chosen edge and returns
 * tick and text coordinates under the shared key-name fields. Spacing and offsets are multiplied
 * by the print zoom-in ratio from PrintResolutionRatio, often truncated to an int first, and
 * labels come from getFormatDecimal and are measured with getStrWidth.
 */
package com.solrotra.nmr.process.prints.utils;

import com.solrotra.nmr.process.common.editor.models.helper.LayoutOrient;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.prints.figures.PrintGridLayer;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;

public class PrintFigureUtilsForPDF {

	/**
	 * Draws the dotted grid inside the figure's bounds, and the figure must be a PrintGridLayer
	 * whose coordinate helper supplies span and scale. Horizontal lines step outward from a zero
	 * line by vInterval, vertical lines follow the x-axis map's gap, and the caller's stroke is
	 * restored at the end.
	 */
	public static void paintGrid(Graphics2D graphics, IFigure figure,
			float vInterval, Map<String, Float> xAxis, String xUnit, int offsetY) {
		NmrDPLog.proLogger().debug("DPFigureUtils.paintGrid start");
		// With a zero interval aboveY and belowY would never move, so the horizontal loop could
		// not end while the zero line lies inside the bounds.
		if (vInterval == 0 || xAxis == null || xUnit == null) {
			NmrDPLog.proLogger().warn(
					"vInterval or xAxis or xUnit is null.");
			return;
		}

		Rectangle bounds = figure.getBounds();
		Map<String, Float> coorHelper = ((PrintGridLayer) figure)
				.getCoorHelper();

		BasicStroke oldbs = (BasicStroke) graphics.getStroke();
		// One-pixel dash followed by a one-pixel gap, giving a dotted line.
		BasicStroke bs = new BasicStroke(1, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_BEVEL, 10f, new float[] { 1f, 1f }, 0);
		graphics.setStroke(bs);

		// The zero line sits span pixels below the top, plus offsetY, plus scale times the height
		// left after removing a span at each end. Example: y 0, height 200, span 10, scale 0.5 and
		// offset 0 give 10 + 180 * 0.5 = 100.
		int centerY = Math.round(bounds.y + coorHelper.get("span")
				+ offsetY
				+ (bounds.height - 2 * coorHelper.get("span"))
				* coorHelper.get("scale"));
		int endX = bounds.x + bounds.width;
		int endY = bounds.y + bounds.height;

		int aboveY = centerY;
		int belowY = centerY;
		int i = 0;
		// Walks outward one interval per pass. For i = 0 the zero line is drawn once because the
		// below line is skipped, and the loop ends after the pass in which both lines have left
		// the bounds.
		while (aboveY >= bounds.y || belowY <= endY) {
			aboveY = Math.round(centerY - vInterval * i);
			belowY = Math.round(centerY + vInterval * i);

			if (aboveY >= bounds.y) {
				graphics.drawLine(bounds.x, aboveY, endX, aboveY);
			}
			if (i != 0) {
				if (belowY <= endY) {
					graphics.drawLine(bounds.x, belowY, endX, belowY);
				}
			}
			i++;
		}

		float gap = xAxis.get("gap");
		float count = xAxis.get("count");
		float minPosition = xAxis.get("minPosition");

		// Index units are anchored at minPosition from the left edge. j starts at the truncated
		// step that brings the first line back to about the left edge, then steps right until the
		// right edge.
		if (SpecXUnit.isIndex(xUnit)) {
			float minAbsPos = minPosition + bounds.x;
			int j = (int) (-minPosition / gap);
			while (minAbsPos + j * gap < (bounds.width + bounds.x)) {
				int pX = Math.round(minAbsPos + j * gap);
				graphics.drawLine(pX, bounds.y, pX, endY);
				j++;
			}
		} else {
			// For other units the anchor is the leftmost tick: minPosition in from the right edge,
			// then (count - 1) gaps further left. Lines are then walked across from near the left
			// edge in the same way.
			float maxPosOffsex = bounds.width - minPosition - gap
					* (count - 1);
			float maxPosition = bounds.x + maxPosOffsex;
			int j = (int) (-maxPosOffsex / gap);
			while (maxPosition + j * gap < bounds.x + bounds.width) {
				int pX = Math.round(maxPosition + j * gap);
				graphics.drawLine(pX, bounds.y, pX, endY);
				j++;
			}
		}
		

		graphics.setStroke(oldbs);
		NmrDPLog.proLogger().debug("DPFigureUtils.paintGrid end");
	}

	/**
	 * Works out where the first visible major tick lies and what its index is, then hands the
	 * drawing loop to the private overload. The offset, gap and minPosition are all multiplied by
	 * the truncated zoom ratio before use.
	 */
	public static void paintHorizontalAxis(Graphics2D graphics,
			Rectangle bounds, Rectangle unitBounds, int offset,
			LayoutOrient orient, Map<String, Float> axis, boolean isIndex) {

		NmrDPLog.proLogger().debug("DPFigureUtils.paintHorizontalAxis start");
		
		double zoominratio = PrintResolutionRatio.getInstance().getPrintfZoominRatio();
		
		if (!canPaint(graphics, bounds, orient, axis, false)) {
			return;
		}

		// This call also draws the axis baseline, and the returned map holds the y coordinates for
		// ticks and text.
		Map<String, Integer> ys = getFirstScale(graphics, bounds, orient);

		float startValue = axis.get("min");
		float minPosition = axis.get("minPosition") * (int)zoominratio;
		float factor = axis.get("factor");
		float gap = axis.get("gap") * (int)zoominratio;
		float count = axis.get("count");
		float littleCount = axis.get("count_little");

		float startPosition = 0;
		int startIndex = 0;
		// startIndex is chosen so that startPosition + offset + startIndex * gap lands near
		// bounds.x, so the loop begins at the leftmost tick. Index axes count up from min placed
		// minPosition from the left. Other axes start from the last tick's value, min + (count -
		// 1) * factor, and count down to the right.
		if (isIndex) {
			startPosition = bounds.x + minPosition;
			startIndex = Math.round(-(offset*(int)zoominratio + minPosition)/ gap);
		} else {
			startValue = startValue + (count-1)*factor;
			float maxPosOffset = bounds.width - minPosition -(count-1)*gap;
			startPosition = bounds.x + maxPosOffset;
			startIndex = Math.round(-(offset*(int)zoominratio + maxPosOffset) / gap);
		}

		paintHorizontalAxis(graphics, bounds, unitBounds, offset*(int)zoominratio,
				startIndex, startPosition, startValue, factor, gap,
				(int) littleCount, ys, isIndex);
		NmrDPLog.proLogger().debug("DPFigureUtils.paintHorizontalAxis end");
	}

	/**
	 * Draws major ticks from startIndex rightward until past the bottom-right x, each followed by
	 * littleCount - 1 minor ticks spaced gap / littleCount. Ticks and labels outside the bounds
	 * are skipped, but j still advances, so values stay tied to their positions.
	 */
	private static void paintHorizontalAxis(Graphics2D graphics,
			Rectangle bounds, Rectangle unitBounds, int offset, int startIndex,
			float startPosition, float startValue, float factor, float gap,
			int littleCount, Map<String, Integer> ys, boolean isIndex) {
		float little = gap / littleCount;
		int textLeftX = 0;
		int textRightX = 0;
		for (int j = startIndex; startPosition + offset + j * gap <= bounds
				.getBottomRight().x; j++) {
			int pX = Math.round(startPosition + offset + j * gap);
			for (int i = 0; i < littleCount; i++) {
				if (i == 0) {
					if (pX >= bounds.x && pX <= bounds.x + bounds.width) {
						graphics.drawLine(pX, ys.get(start), pX, ys.get(end));
					}
				} else {
					int littleX = Math.round(pX + little * i);
					if (littleX >= bounds.x
							&& littleX <= bounds.x + bounds.width) {
						graphics.drawLine(littleX, ys.get(littleStart), littleX,
									ys.get(littleEnd));
					}
				}
			}

			// 绘制坐标值
			float value = 0;                                                
			// Index axes increase to the right and other axes decrease, matching the startValue
			// the caller chose.
			if (isIndex) {            
				value = startValue + j * factor;            
			
			} else {
				value = startValue - j * factor;
			}
			
			String label = getFormatDecimal(value, factor);
			int textWidth = getStrWidth(graphics, label,graphics.getFont()).x;

			// The label is centred on its tick and drawn only if it starts inside the bounds and
			// ends at least 3 pixels left of unitBounds, which keeps it clear of the unit text.
			textLeftX = (int) Math.floor(pX - (textWidth / 2));
			textRightX = (int) Math.ceil(pX + (textWidth / 2));				
			if (textLeftX >= bounds.x && textRightX <= unitBounds.x - 3) {
				graphics.drawString(label, textLeftX, ys.get(textStart));
			}			
		}
	}

	/**
	 * Places a zero tick at a centre computed like paintGrid's zero line, with span and offset
	 * scaled by the truncated zoom ratio, then walks outward both ways. Positive values are
	 * labelled above the zero tick and negated ones below it. nFont is used only to measure label
	 * widths, while drawing uses the graphics' current font.
	 */
	public static void paintVerticalAxis(Graphics2D graphics,
			Rectangle bounds, int offset, LayoutOrient orient,
			Map<String, Float> axis, Font nFont) {
		NmrDPLog.proLogger().debug("DPFigureUtils.paintVerticalAxis start");
		
		double zoominratio = PrintResolutionRatio.getInstance().getPrintfZoominRatio();
		
		if (!canPaint(graphics, bounds, orient, axis, true)) {
			return;
		}

		Map<String, Integer> xs = getFirstScale(graphics, bounds, orient);

		float span = axis.get("span");
		float interval = axis.get("gap");
		float littleCount = axis.get("count_little");
		// Minor tick spacing, interval / littleCount, scaled by the truncated zoom ratio.
		float little = interval / littleCount*(int)zoominratio;

		int centerY = Math.round(bounds.y
				+ (bounds.height - 2 * span*(int)zoominratio)
				* axis.get("scale") + offset*(int)zoominratio + span*(int)zoominratio);
		int bottomLeftY = bounds.getBottomLeft().y;
		// Room left for a label beside the 8-pixel major tick and a 3-pixel margin; on a LEFT
		// axis, labels are right-aligned to this width.
		int width = bounds.width - 8 - 3; 
		
		int aboveY = centerY;
		int belowY = centerY;
		String label;
		float axisFactor = axis.get("factor");
		int textHeight = graphics.getFontMetrics().getAscent();
		int i = 0;
		// Same outward walk as paintGrid: i = 0 is the zero tick, and each pass adds one interval
		// above and one below until both have left the bounds.
		while (aboveY >= bounds.y || belowY <= bottomLeftY) {
			aboveY = Math.round(centerY - interval*(int)zoominratio * i);
			belowY = Math.round(centerY + interval*(int)zoominratio * i);
			float value = i * axisFactor;
			label = getFormatDecimal(value, axisFactor);
			if (aboveY >= bounds.y) {
				for (int j = 0; j < littleCount*(int)zoominratio; j++) {
					if (j == 0) {
						graphics.drawLine(xs.get(start), aboveY, xs.get(end),aboveY);
					} else {
						int littleY = Math.round(aboveY - little * j);
						if (littleY >= bounds.y) {
							graphics.drawLine(xs.get(littleStart), littleY,
											xs.get(littleEnd), littleY);
						} else {
							break;
						}
					}
				}
				// Putting the baseline half an ascent below the tick centres the label on it.
				int textY = aboveY + (textHeight / 2);
				if (textY < bounds.y) {
					textY = aboveY;
				}

				int labelWidth = getStrWidth(graphics, label, nFont).x;
				if(LayoutOrient.LEFT == orient){
					graphics.drawString(label, xs.get(textStart) + width
							- labelWidth, textY);
				}else{// 绘制右侧value
					graphics.drawString(label, xs.get(textStart), textY);
				}
			}
			// Labels below zero carry the same magnitude with a minus sign. For i = 0 this gives
			// "-0", which is never drawn because the below label is skipped when i is 0.
			label = "-" + label;
			if (belowY <= bottomLeftY) {
				for (int j = 0; j < littleCount*(int)zoominratio; j++) {
					if (j == 0 && i!=0) {
						// 刻度线不应在底线上
						if(belowY < bounds.y + bounds.height){
							graphics.drawLine(xs.get(start), belowY, xs.get(end), belowY);
						}
					} else {
						int littleY = Math.round(belowY + little * j);
						if (littleY < bounds.y + bounds.height) {
							graphics.drawLine(xs.get(littleStart), littleY,
									xs.get(littleEnd), littleY);
						}else{
							break;
						}
					}
				}
				if(i!=0){
					int textY = belowY + textHeight / 2;
					// If the centred label would run past the bottom edge, it is moved up so it
					// sits above the tick.
					if (belowY + textHeight / 2 > bottomLeftY) {
						textY = belowY - textHeight;
	
					} 
					int labelWidth = getStrWidth(graphics, label, nFont).x;
					if(LayoutOrient.LEFT == orient){
						graphics.drawString(label, xs.get(textStart) + width
								- labelWidth, textY);
					}else{
						graphics.drawString(label, xs.get(textStart), textY);
					}
				}
			}
			i++;
		}

		NmrDPLog.proLogger().debug("DPFigureUtils.paintVerticalAxis end");

	}

	/**
	 * Draw vertical axis
	 * 
	 * @param isIndex
	 *            : 标识X轴数据的坐标单位是否是下标
	 * @param isDosy : 当前是否绘制DOSY
	 */
	public static void paintSpec2DVerticalAxis(Graphics2D graphics,
			Rectangle bounds, Rectangle unitBounds, int offset,
			LayoutOrient orient, Map<String, Float> axis, boolean isIndex,
			boolean isDosy) {

		// Tick positions are in zoomed pixels: gap and offset are each multiplied by the zoom
		// ratio and truncated to int, and startPosition and the minor spacing are truncated the
		// same way.
		NmrDPLog.proLogger().debug("DPFigureUtils.paintSpec2DVerticalAxis start");
		double zoominratio = PrintResolutionRatio.getInstance().getPrintfZoominRatio();
		if (!canPaint(graphics, bounds, orient, axis, false)) {
			return;
		}

		Map<String, Integer> xs = getFirstScale(graphics, bounds, orient);

		float gap = axis.get("gap");
		float startPosition = (int)(axis.get("minPosition") * zoominratio);
		float factor = axis.get("factor");
		float startValue = axis.get("min");

		float littleCount = axis.get("count_little");
		float little = (int)(gap / littleCount *zoominratio);
		// This is the start index for non-index axes; the index branch below replaces it.
		int startIndex = Math.round(-offset/gap);
		Stroke oldStroke = graphics.getStroke();
		
		// Index-unit axes are anchored at the bottom, at minPosition up from the bottom edge and
		// then (count - 1) gaps higher, and their values count down from min + (count - 1) *
		// factor as y grows. Other axes start minPosition below the top, with values counting up
		// as y grows.
		if (isIndex) {
			float count = axis.get("count");
			float maxPosOffset = bounds.height - startPosition -(count-1)*(int)(gap * zoominratio);
			
			startIndex = Math.round(-((int)(offset * zoominratio) + maxPosOffset)/ (int)(gap * zoominratio));
			startPosition = maxPosOffset;
			startValue = startValue + (axis.get("count") - 1) * factor;		
		} 
		// Each pass draws a major tick at pY and littleCount - 1 minor ticks below it, stopping at
		// the bottom edge.
		for (int i = startIndex; (bounds.y + startPosition+ (int)(offset * zoominratio) + i * (int)(gap * zoominratio)) < bounds.y + bounds.height; i++) {
			int pY = Math.round(bounds.y + startPosition + (int)(offset * zoominratio)+ i * (int)(gap * zoominratio));
			for (int j = 0; j < littleCount; j++) {
				if (j == 0) {
					graphics.drawLine(xs.get(start), pY, xs.get(end), pY);
				} else {
					int littleY = Math.round(pY + little * j);
					if (littleY < bounds.y + bounds.height) {
						graphics.drawLine(xs.get(littleStart), littleY,
								xs.get(littleEnd), littleY);
					}
				}
			}
			
			float value = 0;
			if (isIndex) {
				value = startValue - i * factor;
			} else {
				value = startValue + i * factor;
			}

			String label = getFormatDecimal(value, factor);
			// getStrWidth returns the font ascent as y, so this baseline centres the label on the
			// tick. Labels are drawn only above unitBounds unless DOSY is being painted.
			int textBottomY = pY + (getStrWidth(graphics, label, graphics.getFont()).y / 2);
			if (isDosy || (textBottomY < unitBounds.y)) {
				// The stroke set here stays in effect for the tick lines of later passes until
				// oldStroke is restored after the loop.
				BasicStroke bs = new BasicStroke((int)(1.0*zoominratio));
				 graphics.setStroke(bs);
				graphics.drawString(label,xs.get(textStart), textBottomY);
			}
		}
		// pY of the first major tick. Minor ticks are added above it, stepping upward, so the
		// partial interval between the top edge and that tick is not left empty.
		int pY = Math.round(bounds.y + startPosition
				+ (int)(offset * zoominratio) + startIndex * (int)(gap * zoominratio));
		if(pY > bounds.y){
			for (int i = 1; i < littleCount; i++) {
				int y = Math.round(pY - i * little);
				if (y > bounds.y) {
					graphics.drawLine(xs.get(littleStart), y, xs.get(littleEnd), y);
				}
			}
		}

		graphics.setStroke(oldStroke);
		NmrDPLog.proLogger().debug("DPFigureUtils.paintSpec2DVerticalAxis end");

	}
	
	/********************** Private Area ********************************/

	private static String start = "start";
	/**
	 * Together with start, these are the keys of the coordinate map that getFirstScale builds and
	 * the axis painters read.
	 */
	private static String end = "end";
	private static String littleStart = "littleStart";
	private static String littleEnd = "littleEnd";
	private static String textStart = "textStart";

	/**
	 * 获取坐标刻度线的两端坐标 - 针对水平和垂直坐标轴，只能获取其中一条轴
	 */
	private static Map<String, Integer> getFirstScale(Graphics2D graphics,
			Rectangle bounds, LayoutOrient orient) {
		int start = 0;
		int end = 0;
		int littleStart = 0;
		int littleEnd = 0;
		int textStart = 0;
		
		double zoominratio = PrintResolutionRatio.getInstance().getPrintfZoominRatio();
		
		// LEFT puts the axis line one pixel inside the right edge, with ticks pointing left (major
		// 8, minor 5, times the zoom ratio). Example: zoom 2 and top-right x 101 give an axis at x
		// 100, a major tick from 84 and a minor tick from 90. RIGHT mirrors this at the left edge
		// with text 11 zoomed pixels to the right. TOP and BOTTOM do the same vertically, and
		// BOTTOM adds the ascent so the text baseline sits below the ticks.
		if (LayoutOrient.LEFT == orient) {
			int topRightX = bounds.getTopRight().x - 1;
			start = topRightX - (int) (8 * zoominratio);
			littleStart = topRightX - (int) (5 * zoominratio);
			littleEnd = topRightX;
			end = topRightX;
			textStart = bounds.x - (int) (8* (zoominratio - 1));
			graphics.drawLine(topRightX, bounds.y, topRightX, bounds
					.getBottomLeft().y);

		} else if (LayoutOrient.RIGHT == orient) {
			start = littleStart = bounds.x;
			end = bounds.x + (int) (8 * zoominratio);
			littleEnd = bounds.x + (int) (5 * zoominratio);
			textStart = (int) (bounds.x + 11 * zoominratio);
			graphics.drawLine(bounds.x, bounds.y, bounds.x, bounds
					.getBottomLeft().y);
		} else if (LayoutOrient.TOP == orient) {
			int bottomLeftY = bounds.getBottomLeft().y;
			start = bottomLeftY - (int) (8 * zoominratio);
			littleStart = bottomLeftY - (int) (5 * zoominratio);
			littleEnd = bottomLeftY;
			end = bottomLeftY;
			textStart = bottomLeftY - (int) (11 * zoominratio);
			graphics.drawLine(bounds.x, bottomLeftY - 1, bounds
					.getBottomRight().x, bottomLeftY - 1);

		} else if (LayoutOrient.BOTTOM == orient) {
			start = littleStart = bounds.y;
			end = bounds.y + (int) (8 * zoominratio);
			littleEnd = bounds.y + (int) (5 * zoominratio);
			textStart = bounds.y + (int) (11 * zoominratio)+ graphics.getFontMetrics().getAscent();
			graphics.drawLine(bounds.x, bounds.y, bounds.getBottomRight().x,
					bounds.y);
		} else {
			// Any other orientation returns null and draws nothing.
			return null;
		}
		
		Map<String, Integer> firstScale = new HashMap<String, Integer>();
		// The local ints shadow the key fields, so the class name is needed to reach the key
		// strings.
		firstScale.put(PrintFigureUtilsForPDF.start, start);
		firstScale.put(PrintFigureUtilsForPDF.end, end);
		firstScale.put(PrintFigureUtilsForPDF.littleStart, littleStart);
		firstScale.put(PrintFigureUtilsForPDF.littleEnd, littleEnd);
		firstScale.put(PrintFigureUtilsForPDF.textStart, textStart);
		NmrDPLog.proLogger().info("First scale: " + firstScale.toString());
		return firstScale;
	}

	/**
	 * Returns false if graphics, bounds or orient is null; otherwise the result depends on
	 * isAxisInfoValid.
	 */
	private static boolean canPaint(Graphics2D graphics, Rectangle bounds,
			LayoutOrient orient, Map<String, Float> axis, boolean isPaintVertical) {
		if (graphics == null || bounds == null || orient == null) {
			return false;
		}
		return isAxisInfoValid(axis, isPaintVertical);
	}

	/**
	 * Requires min, minPosition, factor, gap and count, plus span and scale when isPaintVertical
	 * is set. The map is rejected, and the bad key logged, if any value is null, NaN or infinite.
	 */
	private static boolean isAxisInfoValid(Map<String, Float> axis, boolean isPaintVertical) {
		if (axis == null || axis.isEmpty()) {
			return false;
		}
		if (!axis.containsKey("min") || !axis.containsKey("minPosition")
				|| !axis.containsKey("factor") || !axis.containsKey("gap")
				|| !axis.containsKey("count")) {
			return false;
		}
		if (isPaintVertical
				&& (!axis.containsKey("span") || !axis.containsKey("scale"))) {
			return false;
		}
		for (Map.Entry<String, Float> entry : axis.entrySet()) {
			Float value = entry.getValue();
			if (value == null || value.isNaN() || value.isInfinite()) {
				NmrDPLog.proLogger().error(
						"Axis info: " + entry.getKey() + " is invalid.");
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Values that are exactly 0 or smaller in magnitude than half the factor print as "0"; for
	 * example, source 50 with factor 200 gives "0". The number of decimals is the source exponent
	 * minus the factor's exponent from MathUtils.getE, clamped at zero. The source exponent stays
	 * 0 unless |source| is at least 100000 or below 0.0000999; when it is set, the value is
	 * divided by 10 to that power and "E" plus the exponent is appended.
	 */
	public static String getFormatDecimal(float source, float factor) {
		if (Double.compare(source, 0) == 0 || Math.abs(source) < factor/2) {
			return "0";
		}

		int nExpForFactor = MathUtils.getE(factor);
		int nExpForSource = 0;

		if (Math.abs(source) >= 100000 || Math.abs(source) < 0.0000999) {
			nExpForSource = MathUtils.getE(source);
		}

		int nDecimal = nExpForSource - nExpForFactor;
		if (nDecimal < 0) {
			nDecimal = 0;
		}
		
		float value = (float) (source / Math.pow(10, nExpForSource));                 
		StringBuffer out = new StringBuffer(MathUtils.getStrForNDecimal(value, nDecimal));             
		if (nExpForSource != 0) {                 
			out.append("E" + String.valueOf(nExpForSource));                 
		}                 
		return out.toString();
	}
	
	/**
	 * Returns the string's width as x (0 for a null or empty string) and the font's ascent as y,
	 * both measured with the given font rather than the one set on graphics.
	 */
	public static Point getStrWidth(Graphics2D graphics, String string, Font font){
		FontMetrics fm = graphics.getFontMetrics(font);
		int x = 0;
		if (string != null && !"".equals(string)){
			x = fm.stringWidth(string);
		}
		int y = fm.getAscent();
		return new Point(x, y);
	}
	
	
	
}
