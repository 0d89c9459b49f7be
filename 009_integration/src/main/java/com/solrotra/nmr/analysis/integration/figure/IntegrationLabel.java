/*
 * Draw2d figure for one integral. It paints a curve of the values array inside the parent
 * DiagFigure, a bracket-shaped broken line under it, a rotated numeric label, and two small green
 * handles at the range ends. paintFigure drives the work: drawIntegralLines builds a coordinate
 * transform, selectPoints thins the samples to at most two per pixel column and caches them until
 * the bounds or values change, and transformPoints turns them into pixels. Only when labels are
 * visible and the text fits inside the parent does it go on to draw the label, run drawBrokenLine
 * (which sets the y of the range points and rebuilds polygonPoints) and place the handles.
 * containsPoint reuses the polygon from the last such paint. Values, maxMin, the range points and
 * the text positions must be set before painting.
 */
package com.solrotra.nmr.analysis.integration.figure;

import com.solrotra.nmr.analysis.integration.pref.IntegralPrefHelper;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.figures.AbstractFigure;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram.layouts.CoordinateTf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

public class IntegrationLabel extends AbstractFigure {

	/**
	 * Pixel width of the rotated label text, recomputed on every label paint; drawBrokenLine and
	 * containsPoint use it to raise the bracket above the text. It stays 30 until the first label
	 * paint.
	 */
	private int textHeight = 30;
	/**
	 * Static, so every constructor overwrites it for all instances with one character height of
	 * the label font plus 2 pixels.
	 */
	public static int MINWIDTH = 25;

	/**
	 * The short and mid segment heights shape the bracket: a short drop from the range ends, then
	 * a mid-height slant toward the text columns.
	 */
	private final int shortLineHeight = 6;
	private final int midLineHeight = 12;
	// 积分末端距离起末点的距离
	private final int spanBottom = 80;
	/**
	 * With spanBottom, this is the margin kept above the curve inside the parent; 140 pixels in
	 * total are taken from the parent height.
	 */
	private final int spanTop = 60;

	private final int RANGE_RECTANGLE_WIDTH = 6;

	private Point startPoint, endPoint;

	/**
	 * Sample indices of the range ends; containsPoint maps them through the parent's coordinate
	 * transform to place the handle hit zones.
	 */
	private int startIndex, endIndex;

	/** 绘制文本的起始位置 */
	private int textStartP;

	/** 绘制文本的终止位置 */
	private int textEndP;

	/**
	 * Curve samples; the last element is the divisor that scales maxMin into label-relative
	 * values.
	 */
	private float[] values;

	/**
	 * [0] is the maximum and [1] the minimum of the curve's vertical range.
	 */
	private float[] maxMin;
	private float zoomFactor = 1;
	/**
	 * Shifts the curve down by this fraction of the full parent height, e.g. 0.1 on a 500-pixel
	 * parent moves it 50 pixels.
	 */
	private float moveFactor = 0;

	/**
	 * Indices into values kept by selectPoints, in ascending order, for drawing.
	 */
	private List<Integer> selectedIndex;

	private PointList points = new PointList();

	/**
	 * Closed outline of the bracket, left side top to bottom then right side bottom to top;
	 * containsPoint tests it, and it stays empty until the first label paint.
	 */
	private PointList polygonPoints = new PointList();

	private RectangleFigure rangeLeftRectangle = null;

	private RectangleFigure rangeRightRectangle = null;

	private boolean integralLinesVisible = true;

	private boolean integralLabelsVisible = true;

	/**
	 * 积分线颜色
	 */
	private Color lineColor = ResourcesBuffer.getRedColor();

	/**
	 * Set when a different values array arrives and cleared by selectPoints, forcing one
	 * recomputation.
	 */
	private boolean canSelected = false;

	/**
	 * Bounds at the last point selection; any change forces selectPoints to recompute.
	 */
	private Rectangle oldBounds = new Rectangle();

	private boolean selected = false;

	private float labelValue;

	private PointList fillPoints = new PointList();

	private Font font = ResourcesBuffer.getFont("Arial", 9, SWT.BOLD);

	public IntegrationLabel() {
		super();
		type = DPElementType.Integral;
		setOpaque(false);
		setFont(font);
		MINWIDTH = SWTUtil.convertHeightInCharsToPixels(font, 1) + 2;
		// XYLayout lets setConstraint position the two handle rectangles in
		// addRangeRectangleToLabel.
		this.setLayoutManager(new XYLayout());
		rangeLeftRectangle = new RectangleFigure();
		add(rangeLeftRectangle);
		rangeRightRectangle = new RectangleFigure();
		add(rangeRightRectangle);
		
	}

	public void setStartPoint(Point startPoint) {
		this.startPoint = startPoint;
	}

	public void setEndPoint(Point endPoint) {
		this.endPoint = endPoint;
	}

	public void setStartPoint(int startX) {
		this.startPoint = new Point(startX, 0);

	}

	public void setEndPoint(int endX) {
		this.endPoint = new Point(endX, 0);
	}

	public void setLabelValue(float labelValue) {
		this.labelValue = labelValue;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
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

	public void setValues(float[] values) {
		// Arrays.equals compares contents, so passing a new array with equal elements keeps the
		// cached selection, while replacing null with any array counts as a change.
		if (!Arrays.equals(this.values, values)) {
			this.values = values;
			canSelected = true;
		}
	}

	public float[] getMaxMin() {
		return maxMin;
	}

	public void setMaxMin(float[] maxmin) {
		float max = maxmin[0];
		// 最大值为0时，强制设定最大值为10
		if (Float.compare(max, 0) == 0 || Float.compare(max, 0) == 0) {
			maxmin[0] = 10;
		}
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

	public void setZoomFactor(float factor) {
		this.zoomFactor = factor;
	}

	public void setMoveFactor(float factor) {
		this.moveFactor = factor;
	}

	public RectangleFigure getRangeLeftRectangle() {
		return rangeLeftRectangle;
	}

	public RectangleFigure getRangeRightRectangle() {
		return rangeRightRectangle;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		graphics.setAntialias(SWT.ON);
		// Selection overrides the configured line colour for the curve, the label and the bracket.
		if (selected) {
			graphics.setForegroundColor(ColorConstants.darkGreen);
		} else {
			graphics.setForegroundColor(lineColor);
		}
		if (integralLinesVisible) {
			drawIntegralLines(graphics);
		}
		int digits = IntegralPrefHelper.getshowDigits();
		if (integralLabelsVisible && inParentBounds()) {
			graphics.pushState();
			graphics.translate(textStartP, bounds.y);
			// After moving the origin to the text column and rotating by -90 degrees, the negative
			// x used below starts the string near the figure's bottom edge so it reads upward.
			graphics.rotate(-90);
			String total = MathUtils.getStrForNDecimal(labelValue, digits);
			String max = "";
			String min = "";
			// Max and min are only measured, not drawn: they are the range ends scaled to the
			// label, e.g. max 5 with last value 10 and label 2.0 gives "1.0"-style text, and they
			// only widen textLength.
			if (maxMin != null && maxMin.length > 1) {
				max = MathUtils.getStrForNDecimal(maxMin[0]
						/ values[values.length - 1] * labelValue, digits);
				min = MathUtils.getStrForNDecimal(maxMin[1]
						/ values[values.length - 1] * labelValue, digits);
			}
			// The longest of the three strings plus one character of padding; e.g. "12.50", "3.1"
			// and "0.0" give 6 characters, converted to a pixel width for textHeight.
			int textLength = Math.max(
					Math.max(total.length(), max.length()), min.length()) + 1;
			textHeight = SWTUtil.convertWidthInCharsToPixels(font, textLength);

			int x = -this.bounds.height + 1;
			int y = 0;
			graphics.drawString(total, x, y);
			graphics.popState();
			// The bracket and handles are only refreshed on this path, so with labels hidden or
			// the text out of bounds, polygonPoints and the range points keep their last values.
			drawBrokenLine(graphics);
			addRangeRectangleToLabel();
		}
	}

	/**
	 * 积分文本区域是否在图谱边界内
	 * 
	 * @return true，如果完全在边框内<br>
	 *         false，反之
	 */
	private boolean inParentBounds() {
		final Rectangle parentBounds = getParent().getBounds();
		// Only the horizontal span from textStartP to textEndP is checked; the vertical position
		// is ignored.
		if (parentBounds.x <= textStartP
				&& parentBounds.getTopRight().x >= textEndP) {
			return true;
		}
		return false;
	}

	private void drawBrokenLine(Graphics graphics) {
		// Writes the y of the stored start and end point objects. With a bottom of 400 and
		// textHeight 30, the top is 400 - 6 - 12 - 30 = 352, the short drop ends at 358, the slant
		// ends at 370 and the vertical runs down to 400.
		this.endPoint.y = this.startPoint.y = this.getBounds().getBottomRight().y
				- shortLineHeight - midLineHeight - textHeight;
		Point startPoint2 = new Point(startPoint.x, startPoint.y
				+ shortLineHeight);
		Point endPoint2 = new Point(endPoint.x, startPoint.y
				+ shortLineHeight);
		Point startPoint3 = new Point();
		Point endPoint3 = new Point();
		Point startPoint4 = new Point();
		Point endPoint4 = new Point();
		endPoint3.y = startPoint3.y = startPoint.y + shortLineHeight
				+ midLineHeight;
		endPoint4.y = startPoint4.y = getBounds().getBottomRight().y;

		// 设置末端绘制文字的起始位置
		startPoint3.x = startPoint4.x = textStartP;

		// 设置末端绘制文字的终止位置
		endPoint3.x = endPoint4.x = textEndP;

		// Points are added around the ring in order so that the even-odd test in containsPoint
		// sees a closed, non-crossing outline.
		polygonPoints.removeAllPoints();
		polygonPoints.addPoint(startPoint);
		polygonPoints.addPoint(startPoint2);
		polygonPoints.addPoint(startPoint3);
		polygonPoints.addPoint(startPoint4);
		polygonPoints.addPoint(endPoint4);
		polygonPoints.addPoint(endPoint3);
		polygonPoints.addPoint(endPoint2);
		polygonPoints.addPoint(endPoint);
		graphics.drawLine(startPoint, startPoint2);
		graphics.drawLine(startPoint2, startPoint3);
		graphics.drawLine(startPoint3, startPoint4);
		graphics.drawLine(endPoint, endPoint2);
		graphics.drawLine(endPoint2, endPoint3);
		graphics.drawLine(endPoint3, endPoint4);
	}

	private void addRangeRectangleToLabel() {
		// Each handle is 6 wide and 12 tall, centred on the bracket top (y - 6 to y + 6). The left
		// handle ends at the start x, and the right one begins at the end x.
		int markRectangleHeight = shortLineHeight * 2;
		setConstraint(this.rangeLeftRectangle, new Rectangle(this.startPoint.x
				- RANGE_RECTANGLE_WIDTH + 1, this.startPoint.y
				- shortLineHeight, RANGE_RECTANGLE_WIDTH, markRectangleHeight));
		// Handles show only while the integral is selected and the active editor's workspace is in
		// the AddIntegral state.
		this.rangeLeftRectangle.setVisible((this.selected && DPUtils
				.getActiveGraphicalEditor().getWorkSpace().getProcessState() == ProcessState.AddIntegral));
		// Bounds are set to the same rectangle as the constraint so the handle moves at once and a
		// later layout pass keeps it there.
		this.rangeLeftRectangle.setBounds(new Rectangle(this.startPoint.x
				- RANGE_RECTANGLE_WIDTH + 1, this.startPoint.y
				- shortLineHeight, RANGE_RECTANGLE_WIDTH, markRectangleHeight));
		this.rangeLeftRectangle.setBackgroundColor(ColorConstants.green);
		this.rangeLeftRectangle.setFill(true);
		setConstraint(this.rangeRightRectangle, new Rectangle(
				this.endPoint.x, this.endPoint.y - shortLineHeight,
				RANGE_RECTANGLE_WIDTH, markRectangleHeight));
		this.rangeRightRectangle.setVisible((this.selected && DPUtils
				.getActiveGraphicalEditor().getWorkSpace().getProcessState() == ProcessState.AddIntegral));
		this.rangeRightRectangle.setBounds(new Rectangle(this.endPoint.x,
				this.endPoint.y - shortLineHeight, RANGE_RECTANGLE_WIDTH,
				markRectangleHeight));
		this.rangeRightRectangle.setBackgroundColor(ColorConstants.green);
		this.rangeRightRectangle.setFill(true);
	}

	private void drawIntegralLines(Graphics graphics) {
		if (values == null)
			return;
		DiagFigure df = (DiagFigure) getParent();
		CoordinateTf lineCtf = new CoordinateTf();
		float totalHeight = df.getBounds().height;
		// A 500-pixel parent leaves 360 pixels for the curve; a negative result becomes 1 so the
		// scales below stay positive.
		float height = totalHeight - spanBottom - spanTop;
		if (height < 0) {
			height = 1;
		}
		// The maximum's share of the range places the zero level, e.g. max 10, min -2 and height
		// 360 put it 300 pixels below the top margin. The result is computed before zoom and move
		// are applied.
		float integralZero = df.getBounds().y + spanTop + maxMin[0]
				/ (maxMin[0] - maxMin[1]) * height;
		height *= zoomFactor;
		integralZero += totalHeight * moveFactor;

		lineCtf.setxOffset(startPoint.x);
		// Pixels per sample, e.g. 200 pixels over 1000 values gives 0.2.
		lineCtf.setxScale(((float) (endPoint.x - startPoint.x))
				/ values.length);
		lineCtf.setyOffset(integralZero
				- maxMin[0] / (maxMin[0] - maxMin[1]) * height);
		lineCtf.setyScale(height / (maxMin[0] - maxMin[1]));

		// Selection must run before transformPoints, which reads selectedIndex.
		selectPoints(lineCtf);

		transformPoints(lineCtf);
		for (int i = 1; i < points.size(); i++) {
			graphics.drawLine(points.getPoint(i - 1), points.getPoint(i));
		}
	}

	private void selectPoints(CoordinateTf contf) {
		// Only bounds and values trigger recomputation; changing zoomFactor, moveFactor, maxMin or
		// the range points alone reuses the old selection.
		if (oldBounds.equals(this.getBounds()) && canSelected == false)
			return;
		oldBounds = this.getBounds().getCopy();
		canSelected = false;
		selectedIndex = new ArrayList<Integer>();
		ArrayList<Integer> sameXIndex = new ArrayList<Integer>();
		Comparator<Integer> c = new Comparator<Integer>() {
			public int compare(Integer o1, Integer o2) {
				float v1 = values[o1.intValue()];
				float v2 = values[o2.intValue()];
				if (v1 > v2)
					return 1;
				else if (v1 < v2)
					return -1;
				return 0;
			}
		};
		int tempX = 0;
		// The loop runs one step past the last index so that the final column group is also
		// flushed.
		for (int i = 0; i <= values.length; i++) {
			if (sameXIndex.size() == 0)
				tempX = contf.transformX(i);
			else if (i == values.length || Math.abs(tempX - contf.transformX(i)) > 0) {
				int maxValueIndex = Collections
						.max(sameXIndex, c);
				int minValueIndex = Collections
						.min(sameXIndex, c);

				// If the minimum and maximum land on the same pixel row, one point is enough for
				// the column.
				if (contf
						.transformY(maxMin[0] - values[maxValueIndex]) == contf
						.transformY(maxMin[0] - values[minValueIndex])) {
					selectedIndex.add(Integer.valueOf(minValueIndex));
				} else {
					if (maxValueIndex > minValueIndex) {
						selectedIndex.add(Integer.valueOf(minValueIndex));
						selectedIndex.add(Integer.valueOf(maxValueIndex));
					} else {
						selectedIndex.add(Integer.valueOf(maxValueIndex));
						selectedIndex.add(Integer.valueOf(minValueIndex));
					}
				}
				sameXIndex.clear();
				tempX = contf.transformX(i);
			}
			sameXIndex.add(Integer.valueOf(i));
		}
	}

	private void transformPoints(CoordinateTf contf) {
		points.removeAllPoints();
		for (Iterator<Integer> iter = selectedIndex.iterator(); iter.hasNext();) {
			int index = iter.next();
			Point p = new Point();
			p.x = contf.transformX(index);
			// The y input is measured down from the maximum, so larger values land nearer the top.
			p.y = contf.transformY(maxMin[0] - values[index]);
			points.addPoint(p);
		}
	}

	@Override
	public boolean containsPoint(int x, int y) {
		// 判断是否选中积分线
		boolean lineContains = false;

		// 在折线区域内
		boolean polygonContains = polygonContainsPoint(polygonPoints,
				x, y);

		// Hit zones come from the parent's transform of the range indices, not from the stored
		// points. Each zone is 18 wide and 24 tall; with a bottom of 400 and textHeight 30 it
		// spans y 334 to 358 and covers the bracket top at 352.
		CoordinateTf ctf = ((DiagFigure) getParent()).getCoordinateTf();
		// 在左右两个范围矩形附近
		Rectangle rangLeft = new Rectangle(ctf.transformX(startIndex)
				- RANGE_RECTANGLE_WIDTH * 3 + 1, getBounds().getBottomRight().y
				- midLineHeight - textHeight - midLineHeight - midLineHeight,
				RANGE_RECTANGLE_WIDTH * 3, midLineHeight * 2);
		// The right zone starts 12 pixels left of the end x and reaches 6 past it; the left zone
		// reaches from 17 left of the start x to 1 past it.
		Rectangle rangRight = new Rectangle(ctf.transformX(endIndex)
				- RANGE_RECTANGLE_WIDTH * 2, getBounds().getBottomRight().y
				- midLineHeight - textHeight - midLineHeight - midLineHeight,
				RANGE_RECTANGLE_WIDTH * 3, midLineHeight * 2);
		if (lineContains || polygonContains || rangLeft.contains(x, y)
				|| rangRight.contains(x, y)) {
			return true;
		}

		return false;
	}

	private void fillSelectedState(Graphics graphics) {
		if (selected) {
			Color backColor = graphics.getBackgroundColor();
			graphics.setBackgroundColor(ColorConstants.yellow);
			graphics.fillPolygon(fillPoints);
			graphics.setBackgroundColor(backColor);
		}
	}

	/**
	 * 获得绘制文本的起始位置
	 * 
	 * @return the textStartP
	 */
	public int getTextStartP() {
		return textStartP;
	}

	/**
	 * 获得绘制文本的终止位置
	 * 
	 * @return the textEndP
	 */
	public int getTextEndP() {
		return textEndP;
	}

	/**
	 * 设置绘制文本的起始位置
	 * 
	 * @param textStartP
	 *            the textStartP to set
	 */
	public void setTextStartP(int textStartP) {
		this.textStartP = textStartP;
	}

	/**
	 * 设置绘制文本的终止位置
	 * 
	 * @param textEndP
	 *            the textEndP to set
	 */
	public void setTextEndP(int textEndP) {
		this.textEndP = textEndP;
	}

	public Point getStartPoint() {
		return startPoint;
	}

	public Point getEndPoint() {
		return endPoint;
	}


	// draw2d 3.2 has no Geometry.polygonContainsPoint: even-odd ray test over the polygon's edges.
	private static boolean polygonContainsPoint(PointList points, int x, int y) {
		boolean inside = false;
		int n = points.size();
		for (int i = 0, j = n - 1; i < n; j = i++) {
			Point a = points.getPoint(i);
			Point b = points.getPoint(j);
			// An edge counts only if exactly one end lies strictly below the ray's y. This
			// half-open rule counts a shared vertex once, and it guarantees a.y != b.y before
			// dividing. The point is inside when x lies left of the edge's crossing an odd number
			// of times.
			if ((a.y > y) != (b.y > y) && x < (double) (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) {
				inside = !inside;
			}
		}
		return inside;
	}
}
