/*
 * Draws one fitted curve as a two-pixel-wide line in a fixed colour over its parent diagram
 * figure, and tests mouse hits against that same line. On each paint, selectPoints reduces the
 * fitted values to at most two points per screen column. Those points are mapped through the
 * parent's coordinate transform and stored in pointList, which containsPoint then reuses, so
 * hit-testing always reflects the last paint. When selected, the whole figure area also gets a
 * faint red wash.
 */
package com.solrotra.nmr.analysis.multiplets.curvefitting;

import com.solrotra.nmr.process.common.editor.figures.AbstractFigure;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram.layouts.CoordinateTf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Polyline;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

public class FittingCurveLabel extends AbstractFigure {

	/**
	 * Data x of fittedData[0]; paintFigure and selectPoints add it to each array index to get the
	 * x passed to the transform.
	 */
	private int rangeLeftX = 0;
	/**
	 * Only read by getRectangle, to find the pixel of the right edge of the range.
	 */
	private int rangeRightX = 0;
	private float[] fittedData = null;
	private PointList pointList = new PointList();
	private boolean selected = false;
	/**
	 * Added to every fitted value when painting; selectPoints compares the raw values without it.
	 */
	private float dataSubtractedValue = 0.0f;

	public FittingCurveLabel() {
		super();
		this.type = DPElementType.FittingCurve;
		// Not opaque, so no background is filled under the curve.
		this.setOpaque(false);
	}

	public int getRangeLeftX() {
		return rangeLeftX;
	}

	public void setRangeLeftX(int rangeLeftX) {
		this.rangeLeftX = rangeLeftX;
	}

	public int getRangeRightX() {
		return rangeRightX;
	}

	public void setRangeRightX(int rangeRightX) {
		this.rangeRightX = rangeRightX;
	}

	public float[] getFittedData() {
		return fittedData;
	}

	public void setFittedData(float[] fittedData) {
		this.fittedData = fittedData;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		// Assumes the parent is a DiagFigure; any other parent throws ClassCastException here.
		DiagFigure df = (DiagFigure) this.getParent();
		CoordinateTf ctf = df.getCoordinateTf();
		float showMax = df.getMax();
		List<Integer> selectedIndexes = this.selectPoints(this.fittedData, showMax, ctf);
		// The list is kept after painting because containsPoint hit-tests against the last drawn
		// polyline, so it is cleared first, also when nothing is drawn.
		pointList.removeAllPoints();
		if (selectedIndexes.size() == 0) {
			return;
		}
		// 根据Index来计算坐标
		for (int i = 0; i < selectedIndexes.size(); i++) {
			// Turns the array indices from selectPoints into data x; the lookup below subtracts
			// rangeLeftX again to reach the stored value.
			int index = selectedIndexes.get(i) + this.rangeLeftX;
			selectedIndexes.set(i, index);
		}
		for (int i : selectedIndexes) {
			// Y is measured down from showMax, so larger values land higher. Example: showMax 100,
			// value 30 and offset 5 give a y input of 65.
			Point p = ctf.transformXY(i, showMax - (this.fittedData[i - this.rangeLeftX] + this.dataSubtractedValue));
			pointList.addPoint(p);
		}

		graphics.pushState();
		graphics.setAntialias(SWT.ON);
		// A fresh SWT colour is made and disposed within each paint, so no native colour is held
		// between paints.
		Color lineColor = new Color(null,
				246, 118, 246);
		graphics.setForegroundColor(lineColor);
		graphics.setLineWidth(2);
		for (int i = 1; i < pointList.size(); i++) {
			graphics.drawLine(pointList.getPoint(i - 1), pointList.getPoint(i));
		}
		lineColor.dispose();
		if (this.selected) {
			graphics.setBackgroundColor(ColorConstants.red);
			graphics.setAlpha(25);
			// The wash covers the full figure bounds, not just the curve, at alpha 25 of 255.
			graphics.fillRectangle(this.getBounds());
		}

		graphics.popState();
	}

	@Override
	public boolean containsPoint(int x, int y) {
		boolean lineContains = false;
		if (this.pointList != null) {
			Rectangle pointsRectangle = this.pointList.getBounds();
			// A hit counts only while the drawn points lie horizontally inside this figure's
			// bounds; otherwise the method reports false.
			if (this.bounds.x <= pointsRectangle.x && this.bounds.right() >= pointsRectangle.right()) {
				Polyline hitLine = new Polyline();
				hitLine.setPoints(this.pointList);
				// A tolerance of 3 lets clicks a few pixels off the line still count as hits.
				hitLine.setTolerance(3);
				lineContains = hitLine.containsPoint(x, y);
			}
		}
		return lineContains;

	}

	/**
	 * Returns array indices, not data x, grouped by screen column. For each column it keeps the
	 * indices of the smallest and largest value, or just the smallest when both map to the same
	 * pixel row.
	 */
	private List<Integer> selectPoints(float[] fittedData, float showMax, CoordinateTf contf) {
		ArrayList<Integer> selectedIndexs = new ArrayList<Integer>();

		if (fittedData == null || fittedData.length == 0) {
			return selectedIndexs;
		}

		ArrayList<Integer> sameXIndex = new ArrayList<Integer>();

		// transform fittedData array to a Integer Comparator
		Comparator<Integer> c = new Comparator<Integer>() {
			@Override
			public int compare(Integer o1, Integer o2) {
				float v1 = fittedData[o1.intValue()];
				float v2 = fittedData[o2.intValue()];
				if (v1 > v2) {
					return 1;
				} else if (v1 < v2) {
					return -1;
				}
				return 0;
			}
		};

		int tempX = 0;
		// 多走一步，使最后一组同像素的点也被处理
		for (int i = 0; i <= fittedData.length; i++) {
			if (sameXIndex.size() == 0) {
				tempX = contf.transformX(i + this.rangeLeftX);
			} else if (i == fittedData.length || Math.abs(tempX - contf.transformX(i + this.rangeLeftX)) > 0) {
				// Collections.max and min return the first index among equal values.
				int maxValueIndex = Collections.max(sameXIndex, c);
				int minValueIndex = Collections.min(sameXIndex, c);

				// Both points are kept in index order so the polyline follows the data order.
				// Example: indices 0 and 1 share a column with values 1 and 5 on different rows,
				// and index 2 is alone with value 3; the result is 0, 1, 2.
				if (contf.transformY(showMax - fittedData[maxValueIndex]) == contf
						.transformY(showMax - fittedData[minValueIndex])) {
					selectedIndexs.add(minValueIndex);
				} else {
					if (maxValueIndex > minValueIndex) {
						selectedIndexs.add(minValueIndex);
						selectedIndexs.add(maxValueIndex);
					} else {
						selectedIndexs.add(maxValueIndex);
						selectedIndexs.add(minValueIndex);
					}
				}
				sameXIndex.clear();
				tempX = contf.transformX(i + this.rangeLeftX);
			}
			sameXIndex.add(i);
		}
		return selectedIndexs;
	}

	public Rectangle getRectangle() {
		Rectangle bound = new Rectangle();
		// Only x and width are set; y and height stay zero. Width is the end pixel minus the start
		// pixel, so it is negative if the transform places rangeRightX left of rangeLeftX.
		int rangeStartXPixel = ((DiagFigure) this.getParent()).getCoordinateTf().transformX(this.rangeLeftX);
		int rangeEndXPixel = ((DiagFigure) this.getParent()).getCoordinateTf().transformX(this.rangeRightX);
		bound.x = rangeStartXPixel;
		bound.width = rangeEndXPixel - rangeStartXPixel;
		return bound;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public float getDataSubtractedValue() {
		return dataSubtractedValue;
	}

	public void setDataSubtractedValue(float dataSubtractedValue) {
		this.dataSubtractedValue = dataSubtractedValue;
	}
}
