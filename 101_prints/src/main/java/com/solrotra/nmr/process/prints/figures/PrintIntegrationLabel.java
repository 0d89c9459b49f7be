/*
 * Prints one 1D integral: a curve over the sample range startIndex..endIndex, a number rotated to
 * read upward, and a bracket-shaped broken line that joins the curve's pixel span to the label
 * column. paintFigure maps the two indices to pixels through the parent PrintDiagFigure's
 * CoordinateTf. drawIntegralLines then builds a second transform from the parent height, maxMin,
 * zoomFactor and moveFactor, reduces the samples to at most two per pixel column, and turns them
 * into points. Label columns textStartP/textEndP are kept unscaled and multiplied by the print
 * zoom-in ratio when drawn. The reduced index list is cached until the bounds change or setValues
 * receives different data.
 */
package com.solrotra.nmr.process.prints.figures;

import com.solrotra.nmr.analysis.integration.pref.IntegralPrefHelper;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.diagram.layouts.CoordinateTf;
import com.solrotra.nmr.process.prints.utils.PrintResolutionRatio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

public class PrintIntegrationLabel extends AbstractFigure {
	/**
	 * Pixel width of the label's longest string plus one character. It is recomputed on each label
	 * paint and read by drawBrokenLine to leave room for the rotated text.
	 */
	private int textHeight = 30;
	/**
	 * Static and shared by all instances; each constructor overwrites it with one character height
	 * of bold Arial 10, plus 2.
	 */
	public static int MINWIDTH = 25;
	// The height of the short line
	private final int shortLineHeight = 6;
	// The height of the middle line
	private final int midLineHeight = 12;
	// The space below the integral line
	private final int spanBottom = 80;
	// The space above the integral line
	private final int spanTop = 60;

	// The start point
	private int startPixel;
	// The end point
	private int endPixel;
	// The start index and end index
	private int startIndex, endIndex;
	// The start point and end point text showing of integral
	private int textStartP, textEndP;
	// The values
	private float[] values;
	// The max and min value
	private float[] maxMin;
	// The zoom factor
	private float zoomFactor = 1, moveFactor = 0;
	// The indices of the values drawn on the screen
	private List<Integer> selectedIndex;
	// The points in zoom coordinate
	private PointList points = new PointList();
	// The polygon points in zoom coordinate
	private PointList polygonPoints = new PointList();

	private boolean integralLinesVisible = true;

	/**
	 * inParentBounds also writes this flag, so once the label falls outside the parent it stays
	 * hidden until the setter turns it back on.
	 */
	private boolean integralLabelsVisible = true;
	// The line color of integral
	private Color lineColor;
	// Whether the drawn points must be selected again
	private boolean canSelected = false;
	/**
	 * Bounds at the last point selection; together with canSelected it decides whether
	 * selectPoints rebuilds selectedIndex.
	 */
	private Rectangle oldBounds = new Rectangle();
	// Whether the integral is selected
	private boolean selected = false;
	// Show text
	private float labelValue;
	// The figure will be colored polygon
	private PointList fillPoints = new PointList();

	private Font font = null;

	/**
	 * Text of the last drawn label; it stays empty until a label is painted.
	 */
	private String total = "";

	public PrintIntegrationLabel() {
		type = DPElementType.Integral;
		setOpaque(false);
		font = ResourcesBuffer.getFont("Arial", 10, SWT.BOLD);
		setFont(font);
		MINWIDTH = SWTUtil.convertHeightInCharsToPixels(font, 1) + 2;
	}

	public PointList getPoints() {
		return points;
	}

	public void setLabelValue(float labelValue) {
		this.labelValue = labelValue;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public Color getLineColor() {
		return lineColor;
	}

	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	/**
	 * Arrays.equals compares contents, so passing equal data again does not force the points to be
	 * reselected.
	 */
	public void setValues(float[] values) {
		if (!Arrays.equals(this.values, values)) {
			this.values = values;
			canSelected = true;
		}
	}

	public float[] getMaxMin() {
		return maxMin;
	}

	public void setMaxMin(float[] maxmin) {
		// A zero maximum falls back to 10
		float max = maxmin[0];
		if (Float.compare(max, 0f) == 0 || Float.compare(max, 0f) == 0) {
			maxmin[0] = 10;
		}
		// The passed array itself is stored and may have been changed above, so the caller also
		// sees the fallback value 10.
		this.maxMin = maxmin;
	}

	public void setIntegralLinesVisible(boolean integralLinesVisible) {
		this.integralLinesVisible = integralLinesVisible;
	}

	public void setIntegralLabelsVisible(boolean integralLabelsVisible) {
		this.integralLabelsVisible = integralLabelsVisible;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setZoomFactor(float factor) {
		this.zoomFactor = factor;
	}

	public void setMoveFactor(float factor) {
		this.moveFactor = factor;
	}

	public String getTotal() {
		return total;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		graphics.setAntialias(SWT.ON);
		if (selected) {
			graphics.setForegroundColor(ColorConstants.darkGreen);
		} else {
			graphics.setForegroundColor(lineColor);
		}

		double zoominratio = PrintResolutionRatio.getInstance()
				.getPrintfZoominRatio();

		// Truncated: a ratio of 2.5 gives 2, and any ratio below 1 gives 0.
		int linewidth = (int) (1 * zoominratio);
		graphics.setLineWidth(linewidth);
		CoordinateTf ctf = ((PrintDiagFigure) getParent()).getCoordinateTf();
		// These must be set before drawIntegralLines and drawBrokenLine, which both read them.
		startPixel = ctf.transformX(startIndex);
		endPixel = ctf.transformX(endIndex);

		if (integralLinesVisible) {
			drawIntegralLines(graphics);
		}
		// inParentBounds is evaluated only when labels are on, and it can switch them off as a
		// side effect.
		if (integralLabelsVisible && inParentBounds()) {
			graphics.pushState();
			// After rotate(-90), positive x runs upward. The x of -bounds.height + 1 therefore
			// starts the text near the figure's bottom edge, reading bottom to top.
			graphics
					.translate((int) (textStartP * zoominratio), bounds.y);
			graphics.rotate(-90);
			Font fontTemp = ResourcesBuffer.getFont("Arial",
					(int) (9 * zoominratio), SWT.BOLD);
			graphics.setFont(fontTemp);
			int digits = IntegralPrefHelper.getshowDigits();
			total = MathUtils.getStrForNDecimal(labelValue, digits);
			int x = -bounds.height + 1, y = 0;
			graphics.drawString(total, x, y);
			graphics.popState();
			String max = "", min = "";
			// Extremes rescaled by labelValue relative to the last sample. For example, maxMin[0]
			// = 200, last value 50 and labelValue 3 give 12. These strings only widen textHeight
			// and are not drawn.
			if (maxMin != null && maxMin.length > 1) {
				max = MathUtils.getStrForNDecimal(maxMin[0]
						/ values[values.length - 1] * labelValue, digits);
				min = MathUtils.getStrForNDecimal(maxMin[1]
						/ values[values.length - 1] * labelValue, digits);
			}
			// For example, "12.50" is 5 characters, so the width of 6 characters is used.
			int textLength = Math.max(Math.max(total.length(), max.length()),
					min.length()) + 1;
			textHeight = SWTUtil.convertWidthInCharsToPixels(fontTemp,
					textLength);
			drawBrokenLine(graphics);
		}
	}

	/**
	 * True only when the whole scaled label span [textStartP, textEndP] × ratio lies horizontally
	 * inside the parent.
	 */
	private boolean inParentBounds() {

		double zoominratio = PrintResolutionRatio.getInstance()
				.getPrintfZoominRatio();

		Rectangle parentBounds = getParent().getBounds();
		integralLabelsVisible = (parentBounds.x <= textStartP * zoominratio)
				&& (parentBounds.getTopRight().x >= textEndP * zoominratio);
		return integralLabelsVisible;
	}

	// Draw brokenLine
	private void drawBrokenLine(Graphics graphics) {

		double zoominratio = PrintResolutionRatio.getInstance()
				.getPrintfZoominRatio();

		int startPixel_y = (int) (getBounds().getBottomRight().y - shortLineHeight
				* zoominratio - midLineHeight * zoominratio - textHeight);
		int endPixel_y = startPixel_y;
		Point startPoint1 = new Point(startPixel, startPixel_y), endPoint1 = new Point(
				endPixel, endPixel_y), startPoint2 = new Point(startPixel,
				(int) (startPixel_y + shortLineHeight * zoominratio)), endPoint2 = new Point(
				endPixel, (int) (endPixel_y + shortLineHeight * zoominratio)), startPoint3 = new Point(), endPoint3 = new Point(), startPoint4 = new Point(), endPoint4 = new Point();
		endPoint3.y = startPoint3.y = (int) (startPixel_y
				+ shortLineHeight * zoominratio + midLineHeight * zoominratio);
		endPoint4.y = startPoint4.y = getBounds().getBottomRight().y;
		startPoint3.x = startPoint4.x = (int) (textStartP * zoominratio);
		endPoint3.x = endPoint4.x = (int) (textEndP * zoominratio);
		// Points go down the start side and back up the end side, so the list closes into one
		// outline for getPolygonPoints.
		polygonPoints.removeAllPoints();
		polygonPoints.addPoint(startPoint1);
		polygonPoints.addPoint(startPoint2);
		polygonPoints.addPoint(startPoint3);
		polygonPoints.addPoint(startPoint4);
		polygonPoints.addPoint(endPoint4);
		polygonPoints.addPoint(endPoint3);
		polygonPoints.addPoint(endPoint2);
		polygonPoints.addPoint(endPoint1);

		graphics.drawLine(startPoint1, startPoint2);
		graphics.drawLine(startPoint2, startPoint3);
		graphics.drawLine(startPoint3, startPoint4);
		graphics.drawLine(endPoint1, endPoint2);
		graphics.drawLine(endPoint2, endPoint3);
		graphics.drawLine(endPoint3, endPoint4);
	}

	/**
	 * draw the integral line in the zoomfactor
	 * 
	 * @param graphics
	 */
	private void drawIntegralLines(Graphics graphics) {
		if (values == null) {
			return;
		}
		PrintDiagFigure df = (PrintDiagFigure) getParent();
		CoordinateTf lineCtf = new CoordinateTf();
		float totalHeight = df.getBounds().height;
		float zoominratio = (float) PrintResolutionRatio.getInstance()
				.getPrintfZoominRatio();
		float height = totalHeight - spanBottom * zoominratio - spanTop
				* zoominratio;
		// A clamp to 1 keeps the scales positive when the spans exceed the parent height.
		if (height < 0.0f)
			height = 1;
		float integralZero = df.getBounds().y + spanTop * zoominratio
				+ maxMin[0] / (maxMin[0] - maxMin[1]) * height;
		// Zoom is applied after integralZero is fixed, so zooming stretches the curve around that
		// row. moveFactor then shifts it by a fraction of the parent height.
		height = height * zoomFactor;
		integralZero += totalHeight * moveFactor;
		lineCtf.setxOffset(startPixel);
		// Spreads all samples across the pixel span; 300 px for 600 values gives 0.5 px per
		// sample.
		lineCtf.setxScale((float) ((endPixel - startPixel) * 1.0 / values.length));
		lineCtf.setyOffset((integralZero - maxMin[0]
				/ (maxMin[0] - maxMin[1]) * height));

		lineCtf
				.setyScale(height / (maxMin[0] - maxMin[1]));
		selectPoints(lineCtf);
		transformPoints(lineCtf);

		// Consecutive points are joined, so fewer than two points draw nothing.
		for (int i = 1; i < points.size(); i++) {
			graphics.drawLine(points.getPoint(i - 1), points.getPoint(i));
		}
	}

	public PointList getPolygonPoints() {
		return polygonPoints;
	}

	/**
	 * calculate the points which will be showed on the screen in the zoomfactor
	 * boudbs
	 * 
	 * @param contf
	 */
	private void selectPoints(CoordinateTf contf) {
		// Reuses the previous selection when neither the bounds nor the data changed.
		if (oldBounds.equals(this.getBounds()) && !canSelected) {
			return;
		}
		oldBounds = this.getBounds().getCopy();
		canSelected = false;
		selectedIndex = new ArrayList<Integer>();
		List<Integer> sameXIndex = new ArrayList<Integer>();
		// Orders indices by their sample value, to find each run's lowest and highest sample.
		Comparator<Integer> c = new Comparator<Integer>() {

			@Override
			public int compare(Integer o1, Integer o2) {
				float v1 = values[o1.intValue()], v2 = values[o2.intValue()];
				if (v1 > v2)
					return 1;
				else if (v1 < v2)
					return -1;
				return 0;
			}
		};

		int tempX = 0;
		// Consecutive indices that map to the same pixel x form a run, which is reduced when x
		// changes. For example, at 0.5 px per sample, indices 0 and 1 can share one pixel.
		for (int i = 0; i < values.length; i++) {
			if (sameXIndex.size() == 0) {
				tempX = contf.transformX(i);
			} else if (Math.abs(tempX - contf.transformX(i)) > 0) {
				addRun(sameXIndex, c, contf);
				sameXIndex.clear();
				tempX = contf.transformX(i);
			}

			sameXIndex.add(i);
		}
		if (!sameXIndex.isEmpty()) {
			addRun(sameXIndex, c, contf);
		}

	}

	/**
	 * Reduces one run of indices on the same x pixel to its lowest and highest values.
	 */
	private void addRun(List<Integer> sameXIndex, Comparator<Integer> c, CoordinateTf contf) {
		int maxValueIndex = Collections.max(sameXIndex, c);
		int minValueIndex = Collections.min(sameXIndex, c);
		// If both extremes land on the same y, one index is enough. Otherwise both are added in
		// index order so the polyline keeps sample order.
		if (contf.transformY(maxMin[0] - values[maxValueIndex]) == contf
				.transformY(maxMin[0] - values[minValueIndex])) {
			selectedIndex.add(minValueIndex);
		} else {
			if (maxValueIndex > minValueIndex) {
				selectedIndex.add(minValueIndex);
				selectedIndex.add(maxValueIndex);
			} else {
				selectedIndex.add(maxValueIndex);
				selectedIndex.add(minValueIndex);
			}
		}
	}

	/**
	 * transform the index point to the right point by the coordinateTf
	 * 
	 * @param contf
	 */
	private void transformPoints(CoordinateTf contf) {
		points.removeAllPoints();
		for (int index : selectedIndex) {
			Point p = new Point();
			p.x = contf.transformX(index);
			// The y argument uses maxMin[0] minus the value, the same form as addRun's comparison.
			p.y = contf.transformY(maxMin[0] - values[index]);
			points.addPoint(p);
		}
	}

	@Override
	public boolean containsPoint(int x, int y) {
		// Returning false means hit testing never picks this figure.
		return false;
	}

	// Fill the polygon of a selected integral
	private void fillSelectedState(Graphics graphics) {
		if (selected) {
			Color backColor = graphics.getBackgroundColor();
			graphics.setBackgroundColor(ColorConstants.yellow);
			graphics.fillPolygon(fillPoints);
			graphics.setBackgroundColor(backColor);
		}
	}

	public boolean isIntegralLinesVisible() {
		return integralLinesVisible;
	}

	public boolean isIntegralLabelsVisible() {
		return integralLabelsVisible;
	}

	public int getTextStartP() {
		return textStartP;
	}

	public int getTextEndP() {
		return textEndP;
	}

	public void setTextStartP(int textStartP) {
		this.textStartP = textStartP;
	}

	public void setTextEndP(int textEndP) {
		this.textEndP = textEndP;
	}

	@Override
	protected void primTranslate(int dx, int dy) {
		super.primTranslate(dx, dy);
		double zoominratio = PrintResolutionRatio.getInstance()
				.getPrintfZoominRatio();
		textStartP += (int) Math.round(dx / zoominratio);
		textEndP += (int) Math.round(dx / zoominratio);
	}

}
