/*
 * Plots sample, sensor and target temperature histories from TempManager as red, blue and green
 * line series against time, and lets the user drag, wheel-zoom or set the temperature axis from a
 * popup menu. init builds the axes, one series for each recorded history and the menu, then draws.
 * drawingTempCurves copies the history data into the series, and redraw applies visibility, the y
 * range and the x window. Mouse and menu events arrive through handleEvent. Those handlers update
 * yRangeMin and yRangeMax, so every later redraw keeps the user's range unless autoscale replaces
 * it.
 */
package com.solrotra.nmr.instrument.temperature.view;

import com.solrotra.nmr.common.ui.util.SWTResourceManager;
import com.solrotra.nmr.consolecomm.status.SpectrometerStatus;
import com.solrotra.nmr.instrument.temperature.dialog.LeftAxisSettingsDialog;
import com.solrotra.nmr.instrument.temperature.exp.TempManager;
import com.solrotra.nmr.instrument.temperature.status.TempUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.slf4j.Logger;
import org.swtchart.Chart;
import org.swtchart.IAxis;
import org.swtchart.ILineSeries;
import org.swtchart.ISeries;
import org.swtchart.LineStyle;
import org.swtchart.Range;

public class RealTimeTempChart extends Chart {

	private static Logger logger = LoggerFactory.getLogger(RealTimeTempChart.class);

	/**
	 * The lists grow in step with TempManager's history lists, so series i of a kind shows history
	 * i of that kind.
	 */
	private List<ILineSeries> sampleTempList = new LinkedList<ILineSeries>();
	private List<ILineSeries> sensorTempList = new LinkedList<ILineSeries>();
	private List<ILineSeries> targetTempList = new LinkedList<ILineSeries>();
	private IAxis xAxis = null;
	private IAxis yAxis = null;
	private Composite plotArea = null;

	private Menu popMenu = null;

	private boolean showTargetTempLine = true;
	private boolean showSampleTempLine = true;
	private boolean showSensorTempLine = true;

	/**
	 * The bounds start at TempManager's configured limits and then follow dragging, zooming and
	 * the dialog; redraw reapplies them every time.
	 */
	private double yRangeMax = TempManager.getInstance().getMaxTemp();
	private double yRangeMin = TempManager.getInstance().getMinTemp();
	/**
	 * The x window is in epoch milliseconds and is recomputed by setXRange.
	 */
	private long xRangeMax;
	private long xRangeMin;

	/**
	 * When this is true, redraw replaces the stored y bounds with a window around the current
	 * temperature.
	 */
	private boolean isDisplayAutoScale = false;

	/**
	 * When this is true, every redraw slides the x window so that it ends at the current time.
	 */
	private boolean isAutoUpdateTemp;

	/**
	 * The drag flag and the x and y fields record a left-button press. y is updated on every move,
	 * so each move shifts the axis only by the distance since the previous event.
	 */
	private boolean drag = false;

	private int x = 0;
	private int y = 0;

	private MenuItem autoscaleItem = null;

	public RealTimeTempChart(Composite parent, int style, boolean isAutoUpdateTemp) {
		super(parent, style);
		// The flag must be set before init, because init ends in redraw, which reads it.
		this.isAutoUpdateTemp = isAutoUpdateTemp;
		init();
	}

	public void init() {
		plotArea = getPlotArea();
		plotArea.setBackground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
		setBackground(SWTResourceManager.getColor(SWT.COLOR_BLACK));

		// Both the plot area and the chart route events to handleEvent through this listener.
		plotArea.addListener(SWT.MouseDown, this);
		plotArea.addListener(SWT.MouseUp, this);
		plotArea.addListener(SWT.MouseMove, this);
		addListener(SWT.MouseWheel, this);
		addListener(SWT.MouseHover, this);

		getTitle().setText("");
		getLegend().setPosition(SWT.TOP);
		getLegend().setVisible(false);

		xAxis = getAxisSet().getXAxis(0);
		xAxis.getTitle().setText("");
		xAxis.getTitle().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		xAxis.getTick().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		getAxisSet().getXAxis(0).getGrid().setStyle(LineStyle.NONE);

		yAxis = getAxisSet().getYAxis(0);
		yAxis.getTitle().setText("");
		yAxis.getTitle().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		yAxis.getTick().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		yAxis.getTick().setFormat(new DecimalFormat("####.#℃"));
		getAxisSet().getYAxis(0).getGrid().setStyle(LineStyle.NONE);

		// One series is created for each history that exists now; drawingTempLine adds series for
		// histories that appear later.
		int sampleTempLinesNum = TempManager.getInstance().getSampleTempMapList().size();
		for (int i = 0; i < sampleTempLinesNum; i++) {
			createSampleTempLine(i);
		}

		int sensorTempLinesNum = TempManager.getInstance().getSensorTempMapList().size();
		for (int i = 0; i < sensorTempLinesNum; i++) {
			createSensorTempLine(i);
		}

		int targetTempLinesNum = TempManager.getInstance().getTargetTempMapList().size();
		for (int i = 0; i < targetTempLinesNum; i++) {
			createTargetTempLine(i);
		}

		createPopupMenu();
		// The x window is set before the first draw, so the axis has a range even when auto-update
		// is off.
		setXRange(TempManager.getInstance().getDurationTime());
		drawingTempCurves();
	}

	private void createSampleTempLine(int count) {
		ILineSeries sampleTempLine = (ILineSeries) getSeriesSet().createSeries(ISeries.SeriesType.LINE,
				"SampleTemp" + count);
		sampleTempLine.setSymbolType(ILineSeries.PlotSymbolType.NONE);
		sampleTempLine.setLineColor(Display.getDefault().getSystemColor(SWT.COLOR_RED));
		sampleTempLine.setLineWidth(2);
		sampleTempLine.setAntialias(SWT.ON);
		sampleTempList.add(sampleTempLine);
	}

	private void createSensorTempLine(int count) {
		ILineSeries sensorTempLine = (ILineSeries) getSeriesSet().createSeries(ISeries.SeriesType.LINE,
				"SensorTemp" + count);
		sensorTempLine.setSymbolType(ILineSeries.PlotSymbolType.NONE);
		sensorTempLine.setLineColor(Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
		sensorTempLine.setLineWidth(2);
		sensorTempLine.setAntialias(SWT.ON);
		sensorTempList.add(sensorTempLine);
	}

	private void createTargetTempLine(int count) {
		ILineSeries targetTempLine = (ILineSeries) getSeriesSet().createSeries(ISeries.SeriesType.LINE,
				"TargetTemp" + count);
		targetTempLine.setSymbolType(ILineSeries.PlotSymbolType.NONE);
		targetTempLine.setLineColor(Display.getDefault().getSystemColor(SWT.COLOR_GREEN));
		targetTempLine.setLineWidth(2);
		targetTempLine.setAntialias(SWT.ON);
		targetTempList.add(targetTempLine);
	}

	// tempType: SAMPLE_TEMPERTURE 样品温度, SENSOR_TEMPERTURE 传感器温度, 其他 目标温度
	private void createTempLine(int count, int tempType) {
		// Sample and sensor types map to their own series, and any other value falls to target.
		if (tempType == TempViewConst.SAMPLE_TEMPERTURE) {
			createSampleTempLine(count);
		} else if (tempType == TempViewConst.SENSOR_TEMPERTURE) {
			createSensorTempLine(count);
		} else {
			createTargetTempLine(count);
		}
	}

	public void createPopupMenu() {
		popMenu = new Menu(plotArea);
		plotArea.setMenu(popMenu);
		MenuItem menuItem = new MenuItem(popMenu, SWT.CHECK);
		// handleSelectionEvent matches menu items by their text, so any label changed here must be
		// changed there too.
		menuItem.setText("Left axis autoscale on");
		menuItem.setSelection(isDisplayAutoScale);
		menuItem.addListener(SWT.Selection, this);
		autoscaleItem = menuItem;
		menuItem = new MenuItem(popMenu, SWT.PUSH);
		menuItem.setText("Set left axis scale...");
		menuItem.addListener(SWT.Selection, this);
	}

	@Override
	public void handleEvent(Event event) {
		// Chart's own handling runs first, then this class's handling by event type.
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
		case SWT.MouseHover:
			setFocus();
			break;
		case SWT.Selection:
			handleSelectionEvent(event);
			break;
		default:
			break;
		}
	}

	private void handleMouseDown(Event event) {
		// Only the left button starts a drag.
		if (event.button == 1) {
			x = event.x;
			y = event.y;
			drag = true;
		}
	}

	private void handleMouseUp(Event event) {
		if (event.button == 1)
			drag = false;
	}

	private void handleMouseMove(Event event) {
		if (drag) {
			for (IAxis yAxis : getAxes(SWT.VERTICAL)) {
				Range yRange = yAxis.getRange();
				double yStart = yAxis.getDataCoordinate(event.y);
				double yEnd = yAxis.getDataCoordinate(y);
				// The range moves by the data distance between the previous and current pointer
				// positions. For example, if the previous point maps to 30 and the current one to
				// 25, both bounds rise by 5, so the curves follow the pointer.
				yRange.lower = yRange.lower - yStart + yEnd;
				yRange.upper = yRange.upper - yStart + yEnd;
				yAxis.setRange(yRange);
				// The stored bounds shift too; otherwise the next redraw would snap the axis back.
				yRangeMax = yRangeMax - yStart + yEnd;
				yRangeMin = yRangeMin - yStart + yEnd;
			}
			y = event.y;
			redraw();
		}
	}

	private void handleMouseWheel(Event event) {
		plotArea.getSize();
		getSize();
		Point plotLocation = plotArea.getLocation();
		// Zooming happens only when the pointer is left of the plot area, over the axis. A
		// positive count zooms in around the value under the pointer and any other count zooms
		// out, and the stored bounds are copied so redraw keeps the zoom.
		if (event.x > 0 && event.x < plotLocation.x) {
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
			redraw();
		}
	}

	private IAxis[] getAxes(int orientation) {
		IAxis[] axes;
		// In a chart whose orientation differs from the request, the Y axes run in the requested
		// direction, so they are returned; otherwise the X axes are.
		if (getOrientation() == orientation) {
			axes = getAxisSet().getXAxes();
		} else {
			axes = getAxisSet().getYAxes();
		}
		return axes;
	}

	private void handleSelectionEvent(Event event) {
		if (!(event.widget instanceof MenuItem)) {
			return;
		}
		MenuItem menuItem = (MenuItem) event.widget;
		if (menuItem.getText().equals("Left axis autoscale on")) {
			// Toggling only flips the flag and its check mark.
			isDisplayAutoScale = !isDisplayAutoScale;
			menuItem.setSelection(isDisplayAutoScale);
		} else if (menuItem.getText().equals("Set left axis scale...")) {
			LeftAxisSettingsDialog dialog = new LeftAxisSettingsDialog(null, isDisplayAutoScale);
			// The dialog opens with the current bounds rounded to one decimal. Only OK applies its
			// bounds and autoscale choice, and the check item is then updated to match.
			double yRangMax = TempUtil.getKeepSpecifiedDecimalsValue(yRangeMax, 1);
			double yRangMin = TempUtil.getKeepSpecifiedDecimalsValue(yRangeMin, 1);
			dialog.setScaleMaxValue(yRangMax);
			dialog.setScaleMinValue(yRangMin);
			int result = dialog.open();
			if (result == Window.OK) {
				yRangeMax = dialog.getScaleMaxValue();
				yRangeMin = dialog.getScaleMinValue();
				isDisplayAutoScale = dialog.isAutoScale();
				autoscaleItem.setSelection(isDisplayAutoScale);
			}
		}
		redraw();
	}

	public void setXRange(int second) {
		Date date = new Date();
		Long dateTime = date.getTime();
		// For example, 600 seconds gives a window from now − 600000 ms to now.
		xRangeMin = dateTime - second * 1000;
		xRangeMax = dateTime;
	}

	/**
	 * 绘制温度曲线
	 * 
	 * @param tempType
	 * 
	 */
	public void drawingTempLine(int tempType) {
		List<Map<Date, Double>> tempMapList = TempManager.getInstance().getTempRecordList(tempType);
		List<ILineSeries> linesList;
		if (tempType == TempViewConst.SAMPLE_TEMPERTURE) {
			linesList = sampleTempList;
		} else if (tempType == TempViewConst.SENSOR_TEMPERTURE) {
			linesList = sensorTempList;
		} else {
			linesList = targetTempList;
		}

		// Series for newly added histories are named by the current list size, so the numbering
		// continues from the last series.
		int difference = tempMapList.size() - linesList.size();
		if (difference > 0) {
			for (int m = 0; m < difference; m++) {
				int count = linesList.size();
				createTempLine(count, tempType);
			}
		}

		int i = 0;
		for (Map<Date, Double> tempMap : tempMapList) {
			ILineSeries tempLine = linesList.get(i);
			int size = tempMap.size();

			Set dateSet = tempMap.entrySet();// 通过键值对找到键和值
			Iterator iter = dateSet.iterator();

			double[] dates = new double[size];
			double[] temps = new double[size];

			int k = 0;
			// Each entry becomes a point with x as the date in epoch milliseconds and y parsed
			// from the value's trimmed string; the map's iteration order sets the point order.
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				Date date = (Date) entry.getKey();
				dates[k] = date.getTime();
				Double temp = Double.parseDouble(entry.getValue().toString().trim());
				temps[k] = temp;
				k++;
			}
			tempLine.setXSeries(dates);
			tempLine.setYSeries(temps);
			i++;
		}
		// Tick labels show HH:mm:ss because the x values are millisecond timestamps.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		xAxis.getTick().setFormat(format);
	}

	public void drawingTempCurves() {
		drawingTempLine(TempViewConst.SAMPLE_TEMPERTURE);
		drawingTempLine(TempViewConst.SENSOR_TEMPERTURE);
		// TARGET_TEMPERTURE falls through to the target branch.
		drawingTempLine(TempViewConst.TARGET_TEMPERTURE);
		redraw();
	}

	@Override
	public void redraw() {
		if (isAutoUpdateTemp) {
			setXRange(TempManager.getInstance().getDurationTime());
		}

		// The visibility flags are applied here, so their setters take effect only on the next
		// redraw.
		if (showSampleTempLine) {
			for (ILineSeries line : sampleTempList) {
				line.setVisible(true);
			}
		} else {
			for (ILineSeries line : sampleTempList) {
				line.setVisible(false);
			}
		}

		if (showSensorTempLine) {
			for (ILineSeries line : sensorTempList) {
				line.setVisible(true);
			}
		} else {
			for (ILineSeries line : sensorTempList) {
				line.setVisible(false);
			}
		}

		if (showTargetTempLine) {
			for (ILineSeries line : targetTempList) {
				line.setVisible(true);
			}
		} else {
			for (ILineSeries line : targetTempList) {
				line.setVisible(false);
			}
		}

		// The stored bounds are applied first, and autoscale then overrides them with current ±15.
		// For example, "25.0" gives 10 to 40, while an empty or "-.-" reading centres the window
		// on 0.
		yAxis.setRange(new Range(yRangeMin, yRangeMax));
		if (isDisplayAutoScale) {
			String temp = SpectrometerStatus.getInstance().getCurrTemp();
			double currentTemp = 0;
			if (!temp.isEmpty() && !"-.-".equals(temp)) {
				currentTemp = Double.parseDouble(temp);
			}
			yAxis.setRange(new Range(currentTemp - 15, currentTemp + 15));
		}
		xAxis.setRange(new Range(xRangeMin, xRangeMax));
		super.redraw();
	}

	public boolean isShowTargetTempLine() {
		return showTargetTempLine;
	}

	public void setShowTargetTempLine(boolean showTargetTempLine) {
		this.showTargetTempLine = showTargetTempLine;
	}

	public boolean isShowSampleTempLine() {
		return showSampleTempLine;
	}

	public void setShowSampleTempLine(boolean showSampleTempLine) {
		this.showSampleTempLine = showSampleTempLine;
	}

	public boolean isShowSensorTempLine() {
		return showSensorTempLine;
	}

	public void setShowSensorTempLine(boolean showSensorTempLine) {
		this.showSensorTempLine = showSensorTempLine;
	}

}
