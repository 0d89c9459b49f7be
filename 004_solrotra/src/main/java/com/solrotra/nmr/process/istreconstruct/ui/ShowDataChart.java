/*
 * Plots one float series against its index in an SWTChart line chart and adds mouse panning, wheel
 * zooming and a coordinate tooltip. The four range fields are the source of truth for the view:
 * the overridden redraw copies them onto the axes each time. Each handler that moves an axis must
 * therefore write the new bounds back to the fields, or the next redraw undoes it. drawDataline
 * fills the series and fields, and a later redraw shows them.
 */
package com.solrotra.nmr.process.istreconstruct.ui;

import java.text.DecimalFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.wb.swt.SWTResourceManager;
import org.swtchart.Chart;
import org.swtchart.IAxis;
import org.swtchart.ILineSeries;
import org.swtchart.ISeries;
import org.swtchart.LineStyle;
import org.swtchart.Range;

public class ShowDataChart extends Chart {
	private ILineSeries dataLine = null;
	private IAxis xAxis = null;
	private IAxis yAxis = null;
	/**
	 * Button and move listeners sit on the plot area, so their coordinates are relative to it;
	 * wheel and hover listeners sit on the whole chart.
	 */
	private Composite plotArea = null;
	/**
	 * Set only while the left button is held; x and y hold the last pointer pixel of a drag.
	 */
	private boolean drag = false;
	private int x = 0;
	private int y = 0;
	private double yRangeMax = 0;
	private double yRangeMin = 0;
	private double xRangeMax;
	private double xRangeMin;

	/**
	 * Two decimals, with at least one integer digit: 3.14159 shows as 3.14, 0.5 as 0.50.
	 */
	private DecimalFormat df = new DecimalFormat("######0.00");

	public ShowDataChart(Composite parent, int style) {
		super(parent, style);
		init();
	}

	private void init() {
		plotArea = getPlotArea();
		plotArea.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));
		setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));
		plotArea.addListener(SWT.MouseDown, this);
		plotArea.addListener(SWT.MouseUp, this);
		plotArea.addListener(SWT.MouseMove, this);
		addListener(SWT.MouseWheel, this);
		addListener(SWT.MouseHover, this);
		getTitle().setText("");
		getLegend().setPosition(SWT.TOP);
		getLegend().setVisible(false);
		// 设置X轴
		xAxis = getAxisSet().getXAxis(0);
		xAxis.getTitle().setText("Index");
		xAxis.getTitle().setFont(
				SWTResourceManager.getFont("Arial", 10, SWT.NORMAL));
		xAxis.getTitle().setForeground(
				Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		xAxis.getTick().setForeground(
				Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		getAxisSet().getXAxis(0).getGrid().setStyle(LineStyle.NONE);
		// 设置Y轴
		yAxis = getAxisSet().getYAxis(0);
		yAxis.getTitle().setText("Y");
		yAxis.getTitle().setFont(
				SWTResourceManager.getFont("Arial", 10, SWT.NORMAL));
		yAxis.getTitle().setForeground(
				Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		yAxis.getTick().setForeground(
				Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		getAxisSet().getYAxis(0).getGrid().setStyle(LineStyle.NONE);
		dataLine = (ILineSeries) getSeriesSet().createSeries(
				ISeries.SeriesType.LINE, "dataLine");
		dataLine.setSymbolType(ILineSeries.PlotSymbolType.NONE);
		dataLine.setLineColor(Display.getDefault().getSystemColor(
				SWT.COLOR_BLUE));
		dataLine.setLineWidth(2);
		dataLine.setAntialias(SWT.OFF);
	}

	@Override
	public void handleEvent(Event event) {
		// The chart's own handling runs first, then the mouse handling below.
		super.handleEvent(event);
		switch (event.type) {
		case SWT.MouseDown:
			handleMouseDown(event);
			break;
		case SWT.MouseUp:
			handleMouseUp(event);
			break;
		case SWT.MouseMove:
			handleMouseMove(event);
			break;
		case SWT.MouseWheel:
			handleMouseWheel(event);
			break;
		case SWT.MouseHover: {
			// mouse over plot becomes active
			setFocus();
			break;
		}
		}
	}

	/**
	 * Only the left button starts a drag, recording the pixel it starts from.
	 */
	private void handleMouseDown(Event event) {
		if (event.button == 1) {
			x = event.x;
			y = event.y;
			drag = true;
		}
	}

	private void handleMouseUp(Event event) {
		if (event.button == 1) {
			drag = false;
		}
	}

	private void handleMouseMove(Event event) {
		if (drag) {
			// 左右移动
			for (IAxis axis : getAxes(SWT.HORIZONTAL)) {
				Range range = axis.getRange();
				// 坐标轴滑动
				double start = axis.getDataCoordinate(event.x);
				double end = axis.getDataCoordinate(x);
				range.lower = range.lower - start + end;
				range.upper = range.upper - start + end;
				axis.setRange(range);
				// The fields track the pan, because redraw resets the axes from them and would
				// otherwise undo it. As doubles they keep each fractional shift.
				xRangeMax = xRangeMax - start + end;
				xRangeMin = xRangeMin - start + end;
			}
			// The anchor moves to the pointer after every move, so each event shifts the range
			// only by the step since the last one.
			x = event.x;
			// 上下移动
			for (IAxis yAxis : getAxes(SWT.VERTICAL)) {
				Range yRange = yAxis.getRange();
				// 坐标轴滑动
				double yStart = yAxis.getDataCoordinate(event.y);
				double yEnd = yAxis.getDataCoordinate(y);
				yRange.lower = yRange.lower - yStart + yEnd;
				yRange.upper = yRange.upper - yStart + yEnd;
				yAxis.setRange(yRange);
				yRangeMax = yRangeMax - yStart + yEnd;
				yRangeMin = yRangeMin - yStart + yEnd;
			}
			y = event.y;
			redraw();
		} else {
			// Local x and y shadow the anchor fields; with no drag, the tooltip shows the data
			// value under the pointer.
			double x = xAxis.getDataCoordinate(event.x);
			double y = yAxis.getDataCoordinate(event.y);
			plotArea.setToolTipText("x:" + df.format(x) + ", y:"
					+ df.format(y));
		}
	}

	/**
	 * Wheel coordinates are chart-relative, so the plot area's location and size separate the
	 * bottom axis band from the left one.
	 */
	private void handleMouseWheel(Event event) {
		Point plotSize = plotArea.getSize();
		Point chartSize = getSize();
		Point plotLocation = plotArea.getLocation();
		// 滚轮事件在图的底部X轴，放大缩小X轴；图的左侧，放大缩小Y轴
		if (event.y > plotLocation.y + plotSize.y && event.y < chartSize.y) {
			for (IAxis axis : getAxes(SWT.HORIZONTAL)) {
				double coordinate = axis.getDataCoordinate(event.x);
				// A positive count zooms in and a negative one zooms out, both about the data
				// value under the pointer.
				if (event.count > 0) {
					axis.zoomIn(coordinate);
				} else {
					axis.zoomOut(coordinate);
				}
				// Copies the zoomed range back so redraw keeps it.
				xRangeMax = axis.getRange().upper;
				xRangeMin = axis.getRange().lower;
			}
		} else if (event.x > 0 && event.x < plotLocation.x) {
			for (IAxis axis : getAxes(SWT.VERTICAL)) {
				double coordinate = axis.getDataCoordinate(event.y);
				if (event.count > 0) {
					axis.zoomIn(coordinate);
				} else {
					axis.zoomOut(coordinate);
				}
				yRangeMax = axis.getRange().upper;
				yRangeMin = axis.getRange().lower;
			}
		}
		redraw();
	}

	/**
	 * 获取绘制轴
	 */
	private IAxis[] getAxes(int orientation) {
		IAxis[] axes;
		// Maps a screen direction to an axis set: when the chart's orientation matches, the X axes
		// run in that direction, otherwise the Y axes do.
		if (getOrientation() == orientation) {
			axes = getAxisSet().getXAxes();
		} else {
			axes = getAxisSet().getYAxes();
		}
		return axes;
	}

	/**
	 * 绘制光谱线
	 */
	public void drawDataline(float[] dataY) {
		// X values are the indices 0 to length-1, and the X range runs to length, one past the
		// last index.
		int length = dataY.length;
		xRangeMin = 0;
		xRangeMax = length;
		double[] seriesX = new double[length];
		double[] seriesY = new double[length];
		// Starting at zero keeps zero in the Y range: values between 5 and 9 give a range of 0 to
		// 9.
		double max = 0;
		double min = 0;
		for (int i = 0; i < length; i++) {
			seriesX[i] = i;
			seriesY[i] = dataY[i];
			if (seriesY[i] > max) {
				max = seriesY[i];
			}
			if (seriesY[i] < min) {
				min = seriesY[i];
			}
		}
		yRangeMin = min;
		yRangeMax = max;
		dataLine.setXSeries(seriesX);
		dataLine.setYSeries(seriesY);
	}

	@Override
	public void redraw() {
		// Reapplies the stored ranges before painting, which overrides any range set on the axes
		// from outside.
		yAxis.setRange(new Range(yRangeMin, yRangeMax));
		xAxis.setRange(new Range(xRangeMin, xRangeMax));
		super.redraw();
	}
}
