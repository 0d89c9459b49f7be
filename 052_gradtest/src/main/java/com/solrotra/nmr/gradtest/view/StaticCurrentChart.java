/*
 * Plots static current or ADC readings over time on an SWTChart, with dotted lines at plus and
 * minus a threshold read from GradStaticCurrenCalManager. Data arrive through the two
 * chartSet...XSeries methods. Dragging with the mouse pans the time axis, and the wheel over the X
 * tick area zooms it. A right-click menu picks which series is shown, resets either axis, or
 * selects a time window from past hours to past year. redraw is the common end of every path: it
 * forces exactly one display flag, sets series visibility, rescales Y for that mode and lays the
 * threshold lines across the visible X range. The time window is held both in the axis and in
 * xRangeMin/xRangeMax, which setXRange, panning and zooming update.
 */
package com.solrotra.nmr.gradtest.view;

import com.solrotra.nmr.gradtest.manager.GradStaticCurrenCalManager;
import com.solrotra.nmr.logging.LoggerFactory;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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
import org.swtchart.IAxisSet;
import org.swtchart.IAxisTick;
import org.swtchart.ILineSeries;
import org.swtchart.ILineSeries.PlotSymbolType;
import org.swtchart.ISeries.SeriesType;
import org.swtchart.LineStyle;
import org.swtchart.Range;

/**
 * @bref 静态电流历史记录图形界面
 * 
 */
public class StaticCurrentChart extends Chart {
	private static Logger logger = LoggerFactory.getLogger(StaticCurrentChart.class);
	// 检测是否点击了鼠标
	private boolean drag = false;
	/**
	 * Pixel x of the last press or drag step. handleMouseMove pans by the data distance between it
	 * and the new pointer position, then moves it forward.
	 */
	private int x = 0;
	private int y = 0;
	// 图表面积
	private Composite plotArea = null;
	private Menu popMenu = null;
	private ILineSeries currentLine = null;
	private ILineSeries adcValueLine = null;
	private ILineSeries currentWarningLine1 = null;// 电流阈值线
	private ILineSeries currentWarningLine2 = null;

	private boolean displayCurrentLines = true;
	private boolean displayADCValueLines = false;
	private MenuItem currentLineMenuItem;
	private MenuItem adcValueLineMenuItem;
	private IAxis xAxis = null;
	private IAxis yAxis = null;
	/**
	 * These bounds are public and are not assigned within this class. Double.MAX_VALUE still in a
	 * minimum means there is no data yet, and the Y axis then falls back to -100..100.
	 */
	public double globalMinCurrent = Double.MAX_VALUE;
	public double globalMaxCurrent = -Double.MAX_VALUE;
	public double globalMinADC = Double.MAX_VALUE;
	public double globalMaxADC = -Double.MAX_VALUE;
	/**
	 * Epoch-millisecond limits of the visible time window. init replaces them through setXRange,
	 * and panning and zooming then move them. chartSetCurrentLineXSeries uses them as the first X
	 * span of the threshold lines.
	 */
	private double xRangeMax = 1483200000000L;// 1483200000000
	private double xRangeMin = 1451577600000L;

	private List<MenuItem> items = new ArrayList<>();// 存放显示右键菜单的数组
	/**
	 * Last range code passed to setXRange (6, 1, 7, 30 or 365), replayed by the Reset X-axis Range
	 * item.
	 */
	private int currentTimeRangeType = 30; // 记录当前时间范围类型，供“Reset X-axis Range”使用

	public StaticCurrentChart(Composite parent, int style) {
		super(parent, style);
		init();
	}

	public void init() {
		plotArea = getPlotArea();
		// The chart itself is the listener, so every event goes through handleEvent. Presses and
		// moves come from the plot area, while the wheel listener sits on the chart so the tick
		// area below the plot can be checked.
		plotArea.addListener(SWT.MouseDown, this);
		plotArea.addListener(SWT.MouseUp, this);
		plotArea.addListener(SWT.MouseMove, this);
		addListener(SWT.MouseWheel, this);
		getTitle().setText("Histroy");
		getLegend().setPosition(SWT.TOP);

		// X 轴
		xAxis = getAxisSet().getXAxis(0);
		xAxis.getTitle().setText("");
		xAxis.getTitle().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		xAxis.getTick().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		// Y 轴
		yAxis = getAxisSet().getYAxis(0);
		yAxis.getTitle().setText("Current (μA)");
		yAxis.getTitle().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		yAxis.getTick().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		yAxis.getTick().setFormat(new DecimalFormat("0.0"));

		// 电流序列
		currentLine = (ILineSeries) getSeriesSet().createSeries(SeriesType.LINE, "Current Record");
		currentLine.setSymbolType(PlotSymbolType.CIRCLE);
		currentLine.setLineColor(Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
		currentLine.setLineWidth(1);
		currentLine.setAntialias(SWT.ON);
		// ADC值序列
		adcValueLine = (ILineSeries) getSeriesSet().createSeries(SeriesType.LINE, "ADCValue Record");
		adcValueLine.setSymbolType(PlotSymbolType.CIRCLE);
		adcValueLine.setLineColor(Display.getDefault().getSystemColor(SWT.COLOR_GREEN));
		adcValueLine.setLineWidth(1);
		adcValueLine.setAntialias(SWT.ON);
		// 阈值电流序列（上）
		currentWarningLine1 = (ILineSeries) getSeriesSet().createSeries(SeriesType.LINE, "1");
		currentWarningLine1.setSymbolType(PlotSymbolType.NONE);
		currentWarningLine1.setLineColor(Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
		currentWarningLine1.setLineStyle(LineStyle.DOT);
		currentWarningLine1.setLineWidth(2);
		currentWarningLine1.enableArea(true);
		currentWarningLine1.setVisibleInLegend(false);
		// 阈值电流序列（下）
		currentWarningLine2 = (ILineSeries) getSeriesSet().createSeries(SeriesType.LINE, "2");
		currentWarningLine2.setSymbolType(PlotSymbolType.NONE);
		currentWarningLine2.setLineColor(Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
		currentWarningLine2.setLineStyle(LineStyle.DOT);
		currentWarningLine2.setLineWidth(2);
		currentWarningLine2.enableArea(true);
		currentWarningLine2.setVisibleInLegend(false);

		// The menu must exist before the loop below, which ticks the hours item by matching its
		// text in the list createPopupMenu fills. setXRange(6) sets the matching six-hour window.
		createPopupMenu();
		setXRange(6);
		for (MenuItem menuItem : items) {
			if (menuItem.getText().equals("Records of Past Hours")) {
				menuItem.setSelection(true);
			}
		}
		// Called last so the Y axis, series visibility and threshold lines match the defaults:
		// current mode and a six-hour window.
		updateYAxisForCurrent(); // 初始化 Y 轴为电流模式
		redraw();
	}

	@Override
	public void handleEvent(Event event) {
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
		case SWT.Selection:
			handleSelectionEvent(event);
			break;
		case SWT.MouseWheel:
			handleMouseWheel(event);
			break;
		}
	}

	/**
	 * 处理鼠标滚轮事件
	 * 
	 * @param event
	 */
	private void handleMouseWheel(Event event) {
		Point plotSize = plotArea.getSize();
		Point chartSize = getSize();
		Point plotLocation = plotArea.getLocation();
		// Check whether mouse was scrolled below the plot area (X scale area)
		if (event.y > (plotLocation.y + plotSize.y) && event.y < chartSize.y) {
			// Acts only when the pointer is between the bottom of the plot area and the bottom of
			// the chart, which is the X tick area. A positive count zooms in around the time under
			// the pointer; any other count zooms out.
			for (IAxis axis : getAxes(SWT.HORIZONTAL)) {
				double coordinate = axis.getDataCoordinate(event.x);
				if (event.count > 0) {
					axis.zoomIn(coordinate);
				} else {
					axis.zoomOut(coordinate);
				}
				// 设置最大最小limit
				xRangeMax = axis.getRange().upper;
				xRangeMin = axis.getRange().lower;
			}
			// These clamps change only the stored window fields, not the axis range the zoom just
			// set.
			if (xRangeMax > 1767801600000d) {
				xRangeMax = 1767801600000d;
			}
			if (xRangeMin < 1483200000000d) {// 2017/1/1
				xRangeMin = 1483200000000d;
			}
		} else if (event.x > 0) {
		}
		redraw();
	}

	/**
	 * 鼠标按下，开始拖曳
	 * 
	 * @param event
	 */
	private void handleMouseDown(Event event) {
		if (event.button == 1) {
			x = event.x;
			y = event.y;
			drag = true;
		} else if (event.button == 3 && popMenu != null) {
			popMenu.setVisible(true);

		}
	}

	/**
	 * 鼠标松开，停止拖曳
	 * 
	 * @param event
	 */
	private void handleMouseUp(Event event) {
		if (event.button == 1) {
			drag = false;
		}
		redraw();
	}

	/**
	 * 处理鼠标移动，配合上述两个事件，实现图表拖曳
	 * 
	 * @param event
	 */
	private void handleMouseMove(Event event) {
		if (drag) {
			for (IAxis axis : getAxes(SWT.HORIZONTAL)) {
				Range range = axis.getRange();
				double start = axis.getDataCoordinate(event.x);
				double end = axis.getDataCoordinate(x);
				// Shifts the window by the data distance the pointer moved. If the old pixel maps
				// to 5000 and the new one to 5600, a range of 0..10000 becomes -600..9400, so the
				// content follows the pointer.
				range.lower = range.lower - start + end;
				range.upper = range.upper - start + end;
				axis.setRange(range);
				xRangeMax = xRangeMax - start + end;
				xRangeMin = xRangeMin - start + end;
			}
			// Storing the new pixel makes the next move relative to this step, not to the first
			// press.
			x = event.x;
			for (IAxis axis : getAxes(SWT.VERTICAL)) {
				// 竖直无移动
			}
			y = event.y;
		}
		redraw();
	}

	/**
	 * Gets the axes of the specified direction.
	 * 
	 * @param direction
	 * @return
	 */
	private IAxis[] getAxes(int direction) {
		IAxis[] axes = null;
		// With horizontal orientation, SWT.HORIZONTAL yields the X axes and any other value yields
		// the Y axes; with vertical orientation the two swap.
		if (getOrientation() == direction) {
			axes = getAxisSet().getXAxes();
		} else {

			axes = getAxisSet().getYAxes();
		}
		return axes;
	}

	/**
	 * 创建右键菜单
	 */
	public void createPopupMenu() {
		popMenu = new Menu(plotArea);
		// Attaching the menu to the plot area and showing it on a right press in handleMouseDown
		// both open this same menu.
		plotArea.setMenu(popMenu);
		MenuItem menuItem = new MenuItem(popMenu, SWT.CASCADE);
		menuItem.setText("Display");
		Menu displayMenu = new Menu(menuItem);
		menuItem.setMenu(displayMenu);

		// Labels of the non-radio items are matched as text in handleSelectionEvent, and the hours
		// label also in init, so a label change here must be made there too.
		currentLineMenuItem = new MenuItem(displayMenu, SWT.RADIO);
		currentLineMenuItem.setText("Display Current Line");
		currentLineMenuItem.addListener(SWT.Selection, this);
		currentLineMenuItem.setSelection(true); // 设为默认显示电流记录

		adcValueLineMenuItem = new MenuItem(displayMenu, SWT.RADIO);
		adcValueLineMenuItem.setText("Display AdcValue Line");
		adcValueLineMenuItem.addListener(SWT.Selection, this);
		adcValueLineMenuItem.setSelection(false);

		menuItem = new MenuItem(popMenu, SWT.PUSH);
		menuItem.setText("Reset Y-axis Range");
		menuItem.addListener(SWT.Selection, this);

		menuItem = new MenuItem(popMenu, SWT.PUSH);
		menuItem.setText("Reset X-axis Range");
		menuItem.addListener(SWT.Selection, this);

		menuItem = new MenuItem(popMenu, SWT.CASCADE);
		menuItem.setText("Show...");
		Menu timeRangeMenu = new Menu(menuItem);
		menuItem.setMenu(timeRangeMenu);
		menuItem = new MenuItem(timeRangeMenu, SWT.CHECK);
		menuItem.setText("Records of Past Hours");
		menuItem.addListener(SWT.Selection, this);
		// items holds only the five time-window entries, which clearOtherTimeSelections keeps to a
		// single tick.
		items.add(menuItem);

		menuItem = new MenuItem(timeRangeMenu, SWT.CHECK);
		menuItem.setText("Records of Past Day");
		menuItem.addListener(SWT.Selection, this);
		items.add(menuItem);

		menuItem = new MenuItem(timeRangeMenu, SWT.CHECK);
		menuItem.setText("Records of Past Week");
		menuItem.addListener(SWT.Selection, this);
		items.add(menuItem);

		menuItem = new MenuItem(timeRangeMenu, SWT.CHECK);
		menuItem.setText("Records of Past Month");
		menuItem.addListener(SWT.Selection, this);
		items.add(menuItem);

		menuItem = new MenuItem(timeRangeMenu, SWT.CHECK);
		menuItem.setText("Records of Past Year");
		menuItem.addListener(SWT.Selection, this);
		items.add(menuItem);
	}

	private void handleSelectionEvent(Event event) {
		if (!(event.widget instanceof MenuItem)) {
			return;
		}
		// Radio items are matched by identity and all others by label. After any branch,
		// enforceSingleSelection settles the display flags before the repaint.
		MenuItem menuItem = (MenuItem) event.widget;
		// 检查是否选中了单选按钮，明确处理
		if (menuItem == currentLineMenuItem) {
			// Each radio choice sets its flag, clears the other one and rescales the Y axis for
			// the series now shown.
			displayCurrentLines = true;
			displayADCValueLines = false;
			updateYAxisForCurrent();
			// 确保电流线显示，ADC线隐藏
			adcValueLineMenuItem.setSelection(false);  // 取消ADC线的选中状态
			menuItem.setSelection(true);

		} else if (menuItem == adcValueLineMenuItem) {
			displayADCValueLines = true;
			displayCurrentLines = false;
			updateYAxisForADC();
			// 确保ADC线显示，电流线隐藏
			currentLineMenuItem.setSelection(false);  // 取消电流线的选中状态
			menuItem.setSelection(true);

		} else if (menuItem.getText().equals("Reset Y-axis Range")) {
			// 重置Y轴范围，根据当前选择的线显示进行调整
			if (displayCurrentLines) {
				updateYAxisForCurrent();
			} else if (displayADCValueLines) {
				updateYAxisForADC();
			}
		} else if (menuItem.getText().equals("Reset X-axis Range")) {
			// 重置X轴范围，保持当前显示的电流或ADC
			// The ticked time-range item already shows currentTimeRangeType, so it is left as is.
			setXRange(currentTimeRangeType);
		} else if (menuItem.getText().equals("Records of Past Hours")) {
			// Range codes are 6 for six hours, 1 for a day, 7 for a week, 30 for a month and 365
			// for a year, as laid out in setXRange.
			setXRange(6);
			clearOtherTimeSelections(menuItem); // 清除其他选项
		} else if (menuItem.getText().equals("Records of Past Day")) {
			setXRange(1);
			clearOtherTimeSelections(menuItem); // 清除其他选项
		} else if (menuItem.getText().equals("Records of Past Week")) {
			setXRange(7);
			clearOtherTimeSelections(menuItem); // 清除其他选项
		} else if (menuItem.getText().equals("Records of Past Month")) {
			setXRange(30);
			clearOtherTimeSelections(menuItem); // 清除其他选项
		} else if (menuItem.getText().equals("Records of Past Year")) {
			setXRange(365);
			clearOtherTimeSelections(menuItem); // 清除其他选项
		}
		// 处理选项后确保选中逻辑正常（例如，电流和ADC选项只能选中一个）
		enforceSingleSelection();
		redraw();
	}

	// 确保时间范围选项仅有一个被选中
	private void clearOtherTimeSelections(MenuItem currentItem) {
		for (MenuItem item : items) {
			if (item != currentItem) {  // 排除当前选中的菜单项
				item.setSelection(false);  // 取消选中其他项
			}
		}
		currentItem.setSelection(true);  // 确保当前项选中
	}

	// 确保 displayCurrentLines 和 displayADCValueLines 只能有一个被选中
	private void enforceSingleSelection() {
		// 电流和ADC的选中操作应该是互斥的，必须有且只有一个为 true
		if (displayCurrentLines && displayADCValueLines) {
			// 如果两个都为 true，我们可以选择其中一个，例如优先选择电流
			displayCurrentLines = true;   // 电流设为 true
			// If both flags are true, current wins, and if both are false, current is switched on.
			// The final two calls then copy the flags onto the radio ticks.
			displayADCValueLines = false; // ADC设为 false
			currentLineMenuItem.setSelection(true);
			adcValueLineMenuItem.setSelection(false);
		} else if (!displayCurrentLines && !displayADCValueLines) {
			// 如果两个都为 false，我们应该保证其中一个为 true
			// 变更为默认显示电流
			displayCurrentLines = true;  // 默认电流为 true
			currentLineMenuItem.setSelection(true);
		}

		// 确保 MenuItem 的选中状态与对应的布尔值同步
		// 更新菜单项的选中状态为对应的布尔值，防止多次点击后状态错误
		currentLineMenuItem.setSelection(displayCurrentLines);
		adcValueLineMenuItem.setSelection(displayADCValueLines);
	}

	// 调整y轴范围（电流）
	private void updateYAxisForCurrent() {
		yAxis.getTitle().setText("Current (μA)");
		yAxis.getTick().setFormat(new DecimalFormat("0.0"));
		// Double.MAX_VALUE still in the minimum means no data has been set. Otherwise the range
		// covers both the data and the ±threshold band, padded by 20%: a threshold of 50 with data
		// from -80 to 30 gives -96..60. Double.valueOf throws if the stored parameter is null or
		// not a number.
		if (globalMinCurrent == Double.MAX_VALUE) {
			yAxis.setRange(new Range(-100, 100)); // 默认自定义默认值
		} else {
			String thresholdValueStr = GradStaticCurrenCalManager.getInstance().getParam("RealTime", "RealTime",
					"Threshold", true);
			double thr = Double.valueOf(thresholdValueStr);
			
			double maxY = thr > globalMaxCurrent ? thr : globalMaxCurrent;
			double minY = -thr < globalMinCurrent ? -thr : globalMinCurrent;
			yAxis.setRange(new Range(minY * 1.2, maxY * 1.2));
		}
	}

	// 调整y轴范围（ADC）
	private void updateYAxisForADC() {
		yAxis.getTitle().setText("ADC Value");
		yAxis.getTick().setFormat(new DecimalFormat("####"));
		if (globalMinADC == Double.MAX_VALUE) {
			yAxis.setRange(new Range(-100, 100)); // 默认自定义默认值
		} else {
			// The ADC range is the raw data bounds, with no padding and no threshold band.
			yAxis.setRange(new Range(globalMinADC, globalMaxADC));
		}
	}

	public void chartSetCurrentLineXSeries(double[] dates, double[] levels, double currentWarning) {
		// The update is posted to the UI thread with asyncExec, so callers may be on another
		// thread. The arrays' contents are read when the runnable runs, not at call time.
		Display.getDefault().asyncExec(() -> {
			currentLine.setXSeries(dates);
			currentLine.setYSeries(levels);
		    currentLine.setSymbolType(PlotSymbolType.CIRCLE);
			// 电流阀值线
			double[] warningLineXSet= {xRangeMin, xRangeMax};
			double[] currentWarningLineYSet1 = { currentWarning, currentWarning };
			currentWarningLine1.setXSeries(warningLineXSet);
			currentWarningLine1.setYSeries(currentWarningLineYSet1);
			currentWarningLine1.setSymbolType(PlotSymbolType.CIRCLE);
			double[] currentWarningLineYSet2 = { -currentWarning, -currentWarning };
			currentWarningLine2.setXSeries(warningLineXSet);
			currentWarningLine2.setYSeries(currentWarningLineYSet2);
			currentWarningLine2.setSymbolType(PlotSymbolType.CIRCLE);
			IAxisSet axisSet = this.getAxisSet();
			IAxisTick xTick = axisSet.getXAxis(0).getTick();
			// X values are epoch milliseconds, shown as date and time.
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			xTick.setFormat(format);

			updateYAxisForCurrent();
			redraw();
		});
	}

	public void chartSetADCValueLineXSeries(double[] dates, double[] levels) {
		// Unlike the current setter, this touches widgets directly, so it must be called on the UI
		// thread; SWT throws on widget access from other threads.
		adcValueLine.setXSeries(dates);
		adcValueLine.setYSeries(levels);
		adcValueLine.setSymbolType(PlotSymbolType.CIRCLE);
		IAxisSet axisSet = this.getAxisSet();
		IAxisTick xTick = axisSet.getXAxis(0).getTick();
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		xTick.setFormat(format);
		// When current mode is on, redraw below replaces this ADC scaling with the current
		// scaling.
		updateYAxisForADC();
		redraw();
	}

	public void redraw() {
		// The flags are settled first, visibility and Y range follow from them, and the threshold
		// lines are laid over the final X range before painting.
		enforceSingleSelection();
		// 根据当前显示的数据类型设置Y轴范围
		currentLine.setVisible(displayCurrentLines);
		adcValueLine.setVisible(displayADCValueLines);
		if (displayCurrentLines) {
			updateYAxisForCurrent();
		} else if (displayADCValueLines) {
			updateYAxisForADC();
		}
		refreshWarningLine();
		super.redraw();
	}

	private void refreshWarningLine() {
		// Reads the threshold parameter again on each call, so a changed setting shows at the next
		// redraw. The lines span exactly the visible X range.
		Range rangeX = xAxis.getRange();
		double minX = rangeX.lower;
		double maxX = rangeX.upper;
		if (currentWarningLine1 != null) {
			String thresholdValueStr = GradStaticCurrenCalManager.getInstance().getParam("RealTime", "RealTime",
					"Threshold", true);
			double thr = Double.valueOf(thresholdValueStr);
			double[] newX = { minX, maxX };
			double[] newY = { thr, thr };
			currentWarningLine1.setXSeries(newX);
			currentWarningLine1.setYSeries(newY);
			double[] newY2 = { -thr, -thr };
			currentWarningLine2.setXSeries(newX);
			currentWarningLine2.setYSeries(newY2);	
		}
	}

	private void setXRange(int rangeType) {
		currentTimeRangeType = rangeType;
		Date date = new Date();
		long currentTime = date.getTime();
		if (rangeType == 6) { // 默认值为六小时
			// Six hours back to one hour ahead: now minus 21,600,000 ms to now plus 3,600,000 ms.
			xRangeMin = currentTime - 6 * 60 * 60 * 1000;
			xRangeMax = currentTime + 60 * 60 * 1000;
		} else if (rangeType == 1) { // 天
			xRangeMin = currentTime - 24 * 60 * 60 * 1000;
			xRangeMax = currentTime + 6 * 60 * 60 * 1000;
		} else if (rangeType == 7) { // 周
			xRangeMin = currentTime - 7 * 24 * 60 * 60 * 1000;
			xRangeMax = currentTime + 24 * 60 * 60 * 1000;
		} else if (rangeType == 30) { // 月
			// Thirty days is 2,592,000,000 ms, above the int maximum of 2,147,483,647, so the L
			// suffix keeps the product in long. The week and three-day products fit in int.
			xRangeMin = currentTime - 30 * 24 * 60 * 60 * 1000L;
			xRangeMax = currentTime + 3 * 24 * 60 * 60 * 1000;
		} else if (rangeType == 365) { // 年
			xRangeMin = currentTime - 365 * 24 * 60 * 60 * 1000L;
			xRangeMax = currentTime + 30 * 24 * 60 * 60 * 1000L;
		} else { // reset to default one month
			xRangeMin = currentTime - 30 * 24 * 60 * 60 * 1000L;
			xRangeMax = currentTime + 3 * 24 * 60 * 60 * 1000;
		}
		// If the bounds ever meet or cross, the window is widened to one day so it stays
		// non-empty.
		if (xRangeMin >= xRangeMax) {
			xRangeMax = xRangeMin + 24 * 60 * 60 * 1000;
		}
		xAxis.setRange(new Range(xRangeMin, xRangeMax));
	}
}
