package com.solrotra.nmr.process.diagram.layouts;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.draw2d.geometry.Point;

/**
 * 坐标变换: data index / intensity <-> pixel. x pixel = xOffset + index * xScale, y pixel =
 * yOffset + value * yScale, where the value is measured downwards from the top (max - intensity).
 */
public class CoordinateTf {

	private float xScale = 1.0f;
	private float xOffset = 0.0f;
	private float yScale = 1.0f;
	private float yOffset = 0.0f;

	/**
	 * Vertical layout helper for a trace: "span" is the blank margin (pixels) kept at top and
	 * bottom of a drawing area of the given size, "range" the intensity range drawn between the
	 * margins, "scale" the fraction of the range that lies above zero (where the baseline sits).
	 * A baselineStyle of 1..10 puts the baseline at baselineStyle/10 of the height, widening the
	 * range when the data would place it higher; any other value keeps the data's own range.
	 */
	public static Map<String, Float> getCoordinateHelper(boolean spec, float max, float min, int size,
			int baselineStyle) {
		float range = max - min;
		if (range <= 0) {
			range = Math.abs(max) > 0 ? Math.abs(max) : 1.0f;
		}
		if (spec && baselineStyle > 0 && baselineStyle <= 10 && max > 0) {
			range = Math.max(range, max / (baselineStyle / 10.0f));
		}
		return helper(size, range, max);
	}

	/**
	 * The same helper for a projection drawn in a strip of the given size.
	 */
	public static Map<String, Float> getProCoordinateHelper(boolean spec, float max, float min, int size) {
		float range = max - min;
		if (range <= 0) {
			range = Math.abs(max) > 0 ? Math.abs(max) : 1.0f;
		}
		return helper(size, range, max);
	}

	private static Map<String, Float> helper(int size, float range, float max) {
		Map<String, Float> map = new HashMap<String, Float>();
		map.put("span", size / 20.0f);
		map.put("range", range);
		map.put("scale", max / range);
		return map;
	}

	public void copy(CoordinateTf other) {
		this.xScale = other.xScale;
		this.xOffset = other.xOffset;
		this.yScale = other.yScale;
		this.yOffset = other.yOffset;
	}

	public int transformX(float index) {
		return Math.round(xOffset + index * xScale);
	}

	public int transformY(float value) {
		return Math.round(yOffset + value * yScale);
	}

	/** Like transformY, truncating instead of rounding. */
	public int transformYi(float value) {
		return (int) (yOffset + value * yScale);
	}

	public Point transformXY(float index, float value) {
		return new Point(transformX(index), transformY(value));
	}

	public double transformXForPrint(float index) {
		return xOffset + (double) index * xScale;
	}

	public double transformYForPrint(float value) {
		return yOffset + (double) value * yScale;
	}

	public Point2D.Double transformXYForPrint(float index, float value) {
		return new Point2D.Double(transformXForPrint(index), transformYForPrint(value));
	}

	public float inverseTransformX(float x) {
		return (x - xOffset) / xScale;
	}

	public float inverseTransformX(Point p) {
		return inverseTransformX(p.x);
	}

	public float inverseTransformY(float y) {
		return (y - yOffset) / yScale;
	}

	public float inverseTransformY(Point p) {
		return inverseTransformY(p.y);
	}

	/** Inverse of y for an axis growing upwards from yOffset. */
	public float invMirTransformY(float y) {
		return (yOffset - y) / yScale;
	}

	public float getxScale() {
		return xScale;
	}

	public void setxScale(float xScale) {
		this.xScale = xScale;
	}

	public float getxOffset() {
		return xOffset;
	}

	public void setxOffset(float xOffset) {
		this.xOffset = xOffset;
	}

	public float getyScale() {
		return yScale;
	}

	public void setyScale(double yScale) {
		this.yScale = (float) yScale;
	}

	public float getyOffset() {
		return yOffset;
	}

	public void setyOffset(float yOffset) {
		this.yOffset = yOffset;
	}
}
