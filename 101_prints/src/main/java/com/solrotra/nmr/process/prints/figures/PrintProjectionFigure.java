package com.solrotra.nmr.process.prints.figures;

import com.solrotra.nmr.process.common.editor.models.helper.LayoutOrient;
import com.solrotra.nmr.process.diagram.figures.helper.SelectIndexUtils;
import com.solrotra.nmr.process.diagram.layouts.CoordinateTf;
import com.solrotra.nmr.process.prints.utils.PrintResolutionRatio;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Printing projection graphics
 */

public class PrintProjectionFigure extends AbstractFigure {

	/** The datas. */
	private float[] datas;
	
	/** The coordinate tf. */
	private CoordinateTf coordinateTf;
	
	/** The coor helper, holding the span, range and scale parameters. */
	private Map<String, Float> coorHelper;
	
	/** The y scale. */
	private double yScale = 1;
	
	/** The Offset. */
	private float Offset;

	/** The max min. */
	private float[] maxMin;
	
	/** The start and end. */
	private float start, end;

	/** The line width. */
	private int lineWidth = -1;

	/** The orient. */
	private LayoutOrient orient;
	
	/** The points. */
	PointList points = new PointList();
	
	/** The left points. */
	PointList leftPoints;
	
	/** The top points. */
	PointList topPoints;

	/**
	 * Instantiates a new print projection figure.
	 */
	public PrintProjectionFigure() {
		setOpaque(false);
		coordinateTf = new CoordinateTf();
	}
	
	/**
	 * Sets the y scale of the projection.
	 *
	 *@param Scale the new y scale
	 */
	public void setyScale(double Scale) {
		if (this.yScale != Scale) {
			this.yScale = Scale;
		}
	}
	/**
	 * Gets the y scale.
	 * 
	 * @return the y scale
	 */
	public double getyScale() {
		return this.yScale;
	}
	
	/**
	 * Sets the offset of the line.
	 *
	 * @param offset the new offset
	 */
	public void setOffset(float offset) {
		this.Offset = offset;
	}

	/**
	 * Sets the layout.
	 * 
	 * @param rect
	 *            the new layout
	 */
	@Override
	public void setLayout(Rectangle rect) {
		// The figure must already have a parent.
		getParent().setConstraint(this, rect);
	}

	/**
	 * Sets the data.
	 *
	 * @param datas the new data
	 */
	public void setDatas(float[] datas) {
		this.datas = datas;
	}

	/**
	 * Sets the orient.
	 * 
	 * @param orient
	 *            the new orient
	 */
	public void setOrient(LayoutOrient orient) {
		this.orient = orient;
	}

	/**
	 * Sets the coordinate helper, which holds the parameters
	 * of the coordinate transformation.
	 * 
	 * @param coorHelper
	 *            the coor helper
	 */
	public void setCoorHelper(Map<String, Float> coorHelper) {
		if (this.coorHelper == null || !this.coorHelper.equals(coorHelper)) {
			this.coorHelper = coorHelper;
		}
	}

	/**
	 * Sets the line width.
	 * 
	 * @param lineWidth
	 *            the new line width
	 */
	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}

	/**
	 * Gets the line width.
	 * 
	 * @return the line width
	 */
	public int getLineWidth() {
		return lineWidth;
	}

	/**
	 * Set the maximum and minimum value of the data
	 *
	 * @param maxMin the maximum and minimum
	 */
	public void setMaxMin(float[] maxMin) {
		this.maxMin = maxMin;
	}

	/**
	 * Updates the coordinate transformation for a top projection from the
	 * span, range and scale parameters of the coordinate helper.
	 */
	private void updateXCoordinateTf() {
    	double zoominratio =  PrintResolutionRatio.getInstance().getPrintfZoominRatio();
    	Rectangle rect = getBounds();
		// Equal start and end would divide by zero below. Skipping keeps the previous transform
		// values.
		if (rect == null || coorHelper == null || end == start) {
			return;
		}

		// The keys span, range and scale must be present, since unboxing a missing value throws.
		// Only span is scaled by the zoom ratio.
		float span = (float)(coorHelper.get("span") * zoominratio);
		float range = coorHelper.get("range");
		float oy = 0f;
		if (coorHelper.get("scale").floatValue() > 0) {
			// This shift applies only for a positive scale. For example, height 200, span 10,
			// scale 0.5 and yScale 2 give oy = 180 * 0.5 * 1 = 90.
			oy = (float) (((rect.height - span * 2) * coorHelper.get("scale").floatValue() * (yScale - 1)));
		}

		coordinateTf.setyOffset((float)(Offset * zoominratio + rect.y + span - oy));
		coordinateTf.setyScale((rect.height - 2 * span) * yScale / range);
		// This maps start to rect.x and end to the right edge. For example, width 400 over 0..1000
		// gives 0.4 px per index.
		coordinateTf.setxScale(rect.width * 1f / (end - start));
		coordinateTf.setxOffset(rect.x - start
				* coordinateTf.getxScale());
	}

	/**
	 * Sets the start.
	 *
	 * @param start the new start
	 */
	public void setStart(float start) {
		this.start = start;
	}

	/**
	 * Sets the end.
	 * 
	 * @param end
	 *            the new end
	 */
	public void setEnd(float end) {
		this.end = end;
	}

	/**
	 * Updates the coordinate transformation for a left projection from the
	 * span, range and scale parameters of the coordinate helper.
	 */
	private void updateYCoordinateTf() {
    	double zoominratio =  PrintResolutionRatio.getInstance().getPrintfZoominRatio();
    	Rectangle rect = getBounds();
		if (rect == null || coorHelper == null || end == start) {
			return;
		}

		float span = (float)(coorHelper.get("span") * zoominratio);
		float range = coorHelper.get("range");
		float ox = 0f;
		if (coorHelper.get("scale").floatValue() > 0) {
			// This mirrors the top case on the x axis, using width in place of height.
			ox = (float) (((rect.width - span * 2) * coorHelper.get("scale")
					.floatValue()) * (yScale - 1));
		}

		coordinateTf.setxOffset((float) (rect.x + Offset * zoominratio + span - ox));
		coordinateTf.setxScale((float) ((rect.width - 2 * span) * yScale / range));
		coordinateTf.setyScale(rect.height * 1f / (end - start));
		coordinateTf.setyOffset(rect.y - start * coordinateTf.getyScale());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		graphics.setBackgroundColor(getBackgroundColor());
		graphics.fillRectangle(getBounds());
		
		// Both lists are rebuilt on every paint, and only the one matching orient gets points.
		topPoints = new PointList();
		leftPoints = new PointList();
		// orient must be set. Orientations other than TOP and LEFT paint only the background.
		if (orient.equals(LayoutOrient.TOP)) {
			updateXCoordinateTf();
			List<Integer> selectedIndexs = SelectIndexUtils.selectPoints(datas, maxMin,
					coordinateTf, (int) start, (int) end);

			PointList pl = new PointList();
			for (int i : selectedIndexs) {
				// Values within 1e-6 of zero are skipped, so the polyline joins their neighbours
				// directly.
				if(Math.abs(datas[i]) < 1e-6){
					continue;
				}
				
				// Heights are measured from maxMin[0], so maxMin needs at least one element.
				Point p = coordinateTf.transformXY(i, maxMin[0] - datas[i]);
                if (p.x >= getBounds().x && p.x <= getBounds().getTopRight().x) {
                    pl.addPoint(p);
				    topPoints.addPoint(p);
                }
            }
			points = pl;
			drawPolyline(graphics);
		} else if (orient.equals(LayoutOrient.LEFT)) {
			updateYCoordinateTf();
			List<Integer> selectedIndexs = SelectIndexUtils.selectYPoints(
					datas, maxMin, coordinateTf, (int) start, (int) end);
			
			PointList pl = new PointList();
			for (int i: selectedIndexs) {
				if(Math.abs(datas[i]) < 1e-6){
					continue;
				}
				
				Point p = coordinateTf.transformXY(maxMin[0] - datas[i], i);
                if (p.y >= getBounds().y && p.y <= getBounds().getBottomLeft().y) {
                    pl.addPoint(p);
				    leftPoints.addPoint(p);
                }
            }
			points = pl;
			drawPolyline(graphics);
		}
	}

	private void drawPolyline(Graphics graphics) {
    	double zoominratio =  PrintResolutionRatio.getInstance().getPrintfZoominRatio();
		for (int i = 1; i < points.size(); i++) {
			// The previous width is restored after each segment. A lineWidth of 0 keeps the
			// current width, and a negative one means 1 scaled by zoom.
			int old = graphics.getLineWidth();
			if (lineWidth > 0)
				graphics.setLineWidth((int)(lineWidth * zoominratio));
			else if (lineWidth < 0)
				graphics.setLineWidth((int)(1 * zoominratio));
			graphics.drawLine(points.getPoint(i - 1), points.getPoint(i));
			graphics.setLineWidth(old);
		}
	}

	/**
	 * Gets the orient.
	 * 
	 * @return the orient
	 */
	public LayoutOrient getOrient() {
		return orient;
	}

	/**
	 * Gets the left points.
	 * 
	 * @return the left points
	 */
	public PointList getLeftPoints() {
		return leftPoints;
	}

	/**
	 * Gets the top points.
	 * 
	 * @return the top points
	 */
	public PointList getTopPoints() {
		return topPoints;
	}
	
	/**
	 * Gets the awt points.
	 *
	 * @param resstyle the resolution style
	 * @return the awt points
	 */
	public List<Point2D.Double> getAwtPoints(double resstyle) {
		// This uses coordinateTf as last updated by paintFigure and does not recompute it, so the
		// figure should have been painted first.
		List<Point2D.Double> awtPoints = new ArrayList<Point2D.Double>();
		if (orient.equals(LayoutOrient.TOP)) {
			List<Integer> selectedIndexs = SelectIndexUtils.selectPointsForPrint(datas, maxMin,
					coordinateTf, (int) start, (int) end, resstyle);

			for (int i : selectedIndexs) {
				if(Math.abs(datas[i]) < 1e-6){
					continue;
				}
				
				Point2D.Double p = coordinateTf.transformXYForPrint(i, maxMin[0] - datas[i]);
                if (p.x >= getBounds().x && p.x <= getBounds().getTopRight().x) {
                    awtPoints.add(p);
                }
            }
		} else if (orient.equals(LayoutOrient.LEFT)) {
			List<Integer> selectedIndexs = SelectIndexUtils.selectYPointsForPrint(
					datas, maxMin, coordinateTf, (int) start, (int) end, resstyle);
			
			for (int i: selectedIndexs) {
				if(Math.abs(datas[i]) < 1e-6){
					continue;
				}
				
				Point2D.Double p = coordinateTf.transformXYForPrint(maxMin[0] - datas[i], i);
                if (p.y >= getBounds().y && p.y <= getBounds().getBottomLeft().y) {
                    awtPoints.add(p);
                }
            }
		}
		
		return awtPoints;
	}
}
