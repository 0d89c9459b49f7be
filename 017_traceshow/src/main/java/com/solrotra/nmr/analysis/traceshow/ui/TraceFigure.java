/*
 * Draws a focus point's row and column traces over a 2D plot as a draw2d figure. The row data runs
 * left to right, and the column data runs top to bottom with its values drawn horizontally.
 * paintFigure draws red crosshair lines through focusPoint, an optional semi-transparent title
 * box, and then one polyline per visible direction. Before each polyline it rebuilds that
 * direction's CoordinateTf from the current bounds, maxMin and the start/end index window. Callers
 * must set focusPoint, and set the data and maxMin for each direction that is shown, before the
 * figure paints.
 */
package com.solrotra.nmr.analysis.traceshow.ui;

import com.solrotra.nmr.analysis.traceshow.helper.ShowType;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.diagram.figures.helper.SelectIndexUtils;
import com.solrotra.nmr.process.diagram.layouts.CoordinateTf;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;

public class TraceFigure extends Figure {
	private float[] datas_H;
	private float[] datas_V;

	private CoordinateTf coordinateTf_H;
	private CoordinateTf coordinateTf_V;
	/**
	 * Fixed at 1.0, so the oy and ox terms in the update methods are always zero. Offset is
	 * likewise fixed at 0.
	 */
	private final double scale = 1.0;
	private final float Offset = 0;
	/**
	 * Value range used to scale both traces. Points are plotted at maxMin[0] minus the data value.
	 */
	private float[] maxMin;

	private float start_H = 0;
	/**
	 * Inclusive index window for the row trace. end_H defaults to the last index when data is set.
	 */
	private float end_H;

	private float start_V = 0;
	private float end_V;

	private int lineWidth = -1;
	// 显示行、列还是两者都显示
	private ShowType showType = ShowType.BOTH;

	public TraceFigure(ShowType showType) {
		coordinateTf_H = new CoordinateTf();
		coordinateTf_V = new CoordinateTf();

		this.showType = showType;
	}

	// 文字显示模板
	private String[] titles;

	public void setTitles(String[] titles) {
		this.titles = titles;
	}

	// 当前点的位置
	protected Point focusPoint;

	public void setFocusPoint(Point focusPoint) {
		this.focusPoint = focusPoint;
	}

	public void setLayout(Rectangle rect) {
		// Sets this figure's constraint in its parent's layout, so it needs a parent whose layout
		// manager accepts a Rectangle.
		getParent().setConstraint(this, rect);
	}

	public void setDatasH(float[] datas) {
		this.datas_H = datas;
		// Resets the window end to the last index; call setEndH after this to narrow the window.
		end_H = datas_H.length - 1;
	}

	public void setDatasV(float[] datas) {
		this.datas_V = datas;
		end_V = datas_V.length - 1;
	}

	public void setShowType(ShowType showType) {
		this.showType = showType;
	}

	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}

	public void setMaxMin(float[] maxMin) {
		this.maxMin = maxMin;
	}

	private void updateXCoordinateTf() {
		Rectangle rect = getBounds();

		// Equal start and end would divide by zero below, so the previous transform is kept
		// instead.
		if (rect == null || end_H == start_H) {
			return;
		}

		Map<String, Float> coorHelper = CoordinateTf.getCoordinateHelper(true,
				maxMin[0], maxMin[1], rect.height, 9);
		float span = coorHelper.get("span");
		float range = coorHelper.get("range");

		float oy = 0;
		if (coorHelper.get("scale") > 0) {
			// span and range come from CoordinateTf's helper for the given height. The value axis
			// leaves span pixels at the top and bottom.
			oy = (float) ((rect.height - 2 * span) * coorHelper.get("scale") * (1.0 - scale));
		}
		coordinateTf_H.setyOffset(rect.y + Offset + span - oy);

		coordinateTf_H.setyScale(((rect.height - 2 * span) * scale) / range);

		// Maps start_H to rect.x and end_H to the right edge. For example, width 400 with indices
		// 0 to 100 gives xScale 4.0, so index 50 lands at rect.x + 200.
		coordinateTf_H.setxScale((rect.width * 1.0F) / (end_H - start_H));
		coordinateTf_H.setxOffset(rect.x - start_H
				* coordinateTf_H.getxScale());

	}

	public void setStartH(float start) {
		this.start_H = start;
	}

	public void setEndH(float end) {
		this.end_H = end;
	}

	public void setStartV(float start) {
		this.start_V = start;
	}

	public void setEndV(float end) {
		this.end_V = end;
	}

	private void updateYCoordinateTf() {
		Rectangle rect = getBounds();

		// Same as the horizontal case with the axes swapped. Indices run down the height and
		// values across the width, with span as the margin.
		if (rect == null || end_V == start_V) {
			return;
		}

		Map<String, Float> coorHelper = CoordinateTf.getCoordinateHelper(true,
				maxMin[0], maxMin[1], rect.width, 9);
		float span = coorHelper.get("span");
		float range = coorHelper.get("range");

		float ox = 0;
		if (coorHelper.get("scale") > 0) {
			ox = (float) ((rect.width - 2 * span) * coorHelper.get("scale") * (1.0 - scale));
		}
		coordinateTf_V.setxOffset(rect.x + Offset + span - ox);

		coordinateTf_V.setxScale((float) (((rect.width - 2 * span) * scale) / range));

		// For example, height 300 with indices 10 to 70 gives yScale 5.0 and yOffset rect.y - 50,
		// so index 10 lands at rect.y.
		coordinateTf_V.setyScale((rect.height * 1.0F) / (end_V - start_V));
		coordinateTf_V.setyOffset(rect.y - start_V
				* coordinateTf_V.getyScale());
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		super.paintFigure(graphics);
		graphics.setForegroundColor(ColorConstants.red);
		if (showType == ShowType.BOTH || showType == ShowType.ROW) {

			// 行
			Rectangle liney = new Rectangle(0, focusPoint.y + this.bounds.y, getBounds().width + this.bounds.x, 0);
			graphics.drawLine(liney.getBottomRight(), liney.getTopLeft());
		}
		if (showType == ShowType.BOTH || showType == ShowType.COLUMN) {
			// 列
			Rectangle line = new Rectangle(focusPoint.x + this.bounds.x, 0, 0, getBounds().height+ this.bounds.y);
			graphics.drawLine(line.getTopLeft(), line.getBottomRight());
		}

		if (titles == null) {
			return;
		}

		graphics.setFont(ResourcesBuffer.getFont("Arial", 10, SWT.ITALIC));
		int span = 10;
		int startX = this.bounds.x + span;
		int startY = this.bounds.y + span;
		int titleHeight = graphics.getFontMetrics().getHeight();
		int maxLength = 0;
		// 获取titles中标题的最大长度
		for (int i = 0; i < titles.length; i++) {
			// Finds the longest trimmed title in characters to size the background box.
			maxLength = maxLength > titles[i].trim().length() ? maxLength
					: titles[i].trim().length();
		}
		int maxWidth = maxLength * graphics.getFontMetrics().getAverageCharWidth() + 30;
		graphics.setAlpha(200);
		// 绘制文字底部背景
		graphics.fillRectangle(this.bounds.x + 1, this.bounds.y + 1, maxWidth,
				(span + titleHeight) * titles.length + 10);
		for (int i = 0; i < titles.length; i++) {
			graphics.drawText(titles[i], startX, startY);
			startY += titleHeight + span;
		}
		graphics.setForegroundColor(ColorConstants.black);

		if (showType == ShowType.BOTH || showType == ShowType.ROW) {
			updateXCoordinateTf();

			// SelectIndexUtils picks which indices in the window to draw; only those become
			// points.
			List<Integer> selectedIndexs = SelectIndexUtils.selectPoints(
					datas_H, maxMin, coordinateTf_H, (int) start_H,
					(int) end_H);

			PointList pl = new PointList();
			Iterator<Integer> iterator = selectedIndexs.iterator();
			while (iterator.hasNext()) {
				int i = iterator.next().intValue();
				Point p = coordinateTf_H.transformXY(i, maxMin[0] - datas_H[i]);
				// 过滤图像的有效范围
				if (p.x < getBounds().x || p.x > getBounds().getTopRight().x) {
					continue;
				}
				pl.addPoint(p);
			}

			// Both directions share the points field; each pass replaces it before drawing.
			points = pl;
			drawPolyline(graphics);

		}

		if (showType == ShowType.BOTH || showType == ShowType.COLUMN) {
			updateYCoordinateTf();

			List<Integer> selectedIndexs = SelectIndexUtils.selectYPoints(
					datas_V, maxMin, coordinateTf_V, (int) start_V,
					(int) end_V);

			PointList pl = new PointList();
			Iterator<Integer> iterator = selectedIndexs.iterator();
			while (iterator.hasNext()) {
				int i = iterator.next().intValue();
				Point p = coordinateTf_V.transformXY(maxMin[0] - datas_V[i], i);
				// 过滤图像的有效范围
				if (p.y < getBounds().y || p.y > getBounds().getBottomLeft().y) {
					continue;
				}
				pl.addPoint(p);
			}

			points = pl;
			drawPolyline(graphics);

		}
	}

	PointList points = new PointList();

	private void drawPolyline(Graphics g) {

		// Draws point-to-point segments. A positive lineWidth applies to each segment, and the
		// previous width is restored after each one. With fewer than two points nothing is drawn.
		for (int i = 1; i < points.size(); i++) {
			int old = g.getLineWidth();
			if (lineWidth > 0) {
				g.setLineWidth(lineWidth);
			}
			g.drawLine(points.getPoint(i - 1), points.getPoint(i));
			g.setLineWidth(old);
		}

	}
}
