/*
 * Draws a one-dimensional projection as a polyline along the top or left side of a 2D view.
 * Callers set the data, the extremes, the visible index window, the orientation and a helper map.
 * Each paint rebuilds the transform for the orientation and picks indices through
 * SelectIndexUtils. It then drops near-zero values and joins the remaining in-bounds points with
 * straight segments.
 */
package com.solrotra.nmr.process.diagram2d.figure;

import com.solrotra.nmr.process.common.editor.models.helper.LayoutOrient;
import com.solrotra.nmr.process.diagram.figures.helper.SelectIndexUtils;
import com.solrotra.nmr.process.diagram.layouts.CoordinateTf;

import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;

public class ProjectionFigure extends Figure {

	private float[] datas;  // 当前的数据 实部

	private CoordinateTf coordinateTf;

	/**
	 * Must hold "span", "range" and "scale"; a missing key fails when its Float is unboxed.
	 */
	private Map<String, Float> coorHelper;

	private double yScale = 1;

	private float Offset;

	private float[] maxMin;

	private float start;

	private float end;

	private int lineWidth = -1;  // 投影线宽

	private LayoutOrient orient;

	/**
	 * Points from the last paint, replaced each time.
	 */
	PointList points = new PointList();

	public ProjectionFigure() {
		super();
		this.setOpaque(true);
		coordinateTf = new CoordinateTf();
	}

	public void setyScale(double Scale) {
		if (this.yScale != Scale) {
			this.yScale = Scale;
		}
	}

	public double getyScale() {
		return yScale;
	}

	public void setOffset(float offset) {
		Offset = offset;
	}

	public void setLayout(Rectangle rect) {
		this.getParent().setConstraint(this, rect);
	}

	public void setDatas(float[] datas) {
		this.datas = datas;
	}

	public void setOrient(LayoutOrient orient) {
		this.orient = orient;
	}

	public void setCoorHelper(Map<String, Float> coorHelper) {
		if (this.coorHelper == null || !this.coorHelper.equals(coorHelper)) {
			this.coorHelper = coorHelper;
		}
	}

	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}

	public void setMaxMin(float[] maxMin) {
		this.maxMin = maxMin;
	}

	/**
	 * Skipped while start equals end, where the x scale would not be finite. span is a margin at
	 * both ends of the height. With height 100, span 10, scale 0.5 and yScale 2, oy = 80 * 0.5 * 1
	 * = 40; at yScale 1 there is no shift. Index start maps to rect.x, so a width of 200 over
	 * 100..300 gives scale 1 and offset rect.x - 100.
	 */
	private void updateXCoordinateTf() {
		Rectangle rect = getBounds();
		if (rect == null || coorHelper == null)
			return;
		if (end == start)
			return;
		float span = coorHelper.get("span");
		float range = coorHelper.get("range");
		float oy = 0;
		if (coorHelper.get("scale") > 0) {
			oy = (float) ((rect.height - span * 2) * coorHelper.get("scale") * (yScale - 1));
		}
		coordinateTf.setyOffset(Offset + rect.y + span - oy);
		coordinateTf.setyScale((rect.height - span * 2) * yScale / range);
		coordinateTf.setxScale(rect.width * 1.0F / (end - start));
		coordinateTf.setxOffset(rect.x - start
				* coordinateTf.getxScale());
	}

	public void setStart(float start) {
		this.start = start;
	}

	public void setEnd(float end) {
		this.end = end;
	}

	/**
	 * Same as updateXCoordinateTf with the axes swapped: the index window runs down the height and
	 * values run across the width.
	 */
	private void updateYCoordinateTf() {
		Rectangle rect = getBounds();
		if (rect == null || coorHelper == null)
			return;
		if (end == start)
			return;
		float span = coorHelper.get("span");
		float range = coorHelper.get("range");
		float ox = 0;
		if (coorHelper.get("scale") > 0) {
			ox = (float) ((rect.width - span * 2) * coorHelper.get("scale") * (yScale - 1));
		}
		coordinateTf.setxOffset(rect.x + Offset + span - ox);
		coordinateTf.setxScale((float) ((rect.width - span * 2) * yScale / range));
		coordinateTf.setyScale(rect.height * 1.0F / (end - start));
		coordinateTf.setyOffset(rect.y - start
				* coordinateTf.getyScale());

	}

	/**
	 * orient must be set; while start equals end the transform keeps its previous values. Values
	 * within 1e-6 of zero are dropped, so their neighbours are joined directly, and each point
	 * sits at maxMin[0] minus its value.
	 */
	@Override
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		graphics.setBackgroundColor(this.getBackgroundColor());
		Rectangle bounds = getBounds();
		graphics.fillRectangle(bounds);
		if (orient.equals(LayoutOrient.TOP)) {
			updateXCoordinateTf();
			List<Integer> selectedIndexs = SelectIndexUtils.selectPoints(datas,
					maxMin, coordinateTf, (int) start, (int) end);
			Point p;
			PointList pl = new PointList();
			for (int i : selectedIndexs) {
				if (Math.abs(datas[i]) < 0.000001)
					continue;
				p = coordinateTf.transformXY(i, maxMin[0] - datas[i]);
				if (p.x >= this.getBounds().x
						&& p.x <= this.getBounds().getTopRight().x)
					pl.addPoint(p);
			}
			points = pl;
			drawPolyline(graphics);
		} else if (orient.equals(LayoutOrient.LEFT)) {
			updateYCoordinateTf();
			List<Integer> selectedIndexs = SelectIndexUtils.selectYPoints(
					datas, maxMin, coordinateTf, (int) start, (int) end);
			Point p;
			PointList pl = new PointList();
			for (int i : selectedIndexs) {
				if (Math.abs(datas[i]) < 0.000001)
					continue;
				p = coordinateTf.transformXY(maxMin[0] - datas[i], i);
				if (p.y >= this.getBounds().y
						&& p.y <= this.getBounds().getBottomLeft().y)
					pl.addPoint(p);
			}
			points = pl;
			drawPolyline(graphics);
		}
	}

	/**
	 * Fewer than two points draw nothing; a lineWidth of 0 or less keeps the current width, and
	 * the width is restored after each segment.
	 */
	private void drawPolyline(Graphics graphics) {
		for (int i = 1; i < points.size(); i++) {
			int old = graphics.getLineWidth();
			if (lineWidth > 0) {
				graphics.setLineWidth(lineWidth);
			}
			graphics.drawLine(points.getPoint(i - 1), points.getPoint(i));
			graphics.setLineWidth(old);
		}
	}

	public LayoutOrient getOrient() {
		return orient;
	}

}
