package com.solrotra.nmr.instrument.temperature.view;

import com.solrotra.nmr.common.ui.util.SWTResourceManager;
import com.solrotra.nmr.instrument.temperature.exp.TempManager;
import com.solrotra.nmr.logging.LoggerFactory;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.slf4j.Logger;
import org.swtchart.Chart;
import org.swtchart.IAxis;
import org.swtchart.ILineSeries;
import org.swtchart.ISeries;
import org.swtchart.LineStyle;
import org.swtchart.Range;

/**
 * 用于显示温度历史曲线
 * The temperature change histogram initialization tool, which also draws curves, and monitors whether the chart is dragged and the scroll wheel is used to control its enlargement or reduction.
 */

public class ShowTempHistoryChart extends Chart {

    private static Logger logger = LoggerFactory.getLogger(ShowTempHistoryChart.class);
    /**
     * The three line lists run in parallel with the three record lists: line i draws map i of the
     * same kind.
     */
    private List<ILineSeries> sampleTempLineList = new LinkedList<>(); // 样品温度曲线列表
    private List<ILineSeries> sensorTempLineList = new LinkedList<>(); // 传感器温度曲线列表
    private List<ILineSeries> targetTempLineList = new LinkedList<>(); // 目标温度曲线列表
    private List<Map<Date, Double>> sampleTempMapList = new LinkedList<>(); // 样品温度记录列表
    private List<Map<Date, Double>> sensorTempMapList = new LinkedList<>(); // 传感器温度记录列表
    private List<Map<Date, Double>> targetTempMapList = new LinkedList<>(); // 目标温度记录列表
    private IAxis xAxis = null;
    private IAxis yAxis = null;
    private Composite plotArea = null;
    private boolean showTargetTempLine = true; // 是否显示目标温度曲线 Whether to display the target temperature curve
    private boolean showSampleTempLine = true; // 是否显示样品温度 Whether to display sample temperature
    private boolean showSensorTempLine = true; // 是否显示传感器温度 Whether to display sensor temperature
    private double yRangeMax = 150;
    private double yRangeMin = -100;
    /**
     * X range in epoch milliseconds. Redraw resets the axis from these fields, so pan and zoom
     * must update them.
     */
    private long xRangeMax;
    private long xRangeMin;
    private boolean drag = false; // 拖动鼠标左键 Drag the left mouse button
    /**
     * Last mouse position in pixels during a drag.
     */
    private int x = 0;
    private int y = 0;
    private boolean isDisplayAutoScale = false; // Whether to automatically adjust the y-axis
    private Date startTime;
    private Date endTime;
    /**
     * In seconds. Replaced in the constructor before init() uses it.
     */
    private int showHistoryTempRange = 600; // 显示历史温度的时间范围，单位：秒

    public ShowTempHistoryChart(Composite parent, int style, List<Map<Date, Double>> targetTempMapList,
                                List<Map<Date, Double>> sampleTempMapList, List<Map<Date, Double>> sensorTempMapList, Date startTime,
                                Date endTime) {
        super(parent, style);

        // The caller's lists are kept by reference. Lines are created only in init(), so a map
        // added to a list later has no line.
        this.targetTempMapList = targetTempMapList;
        this.sampleTempMapList = sampleTempMapList;
        this.sensorTempMapList = sensorTempMapList;
        this.startTime = startTime;
        this.endTime = endTime;
        // startTime and endTime must be non-null, and they also bound the wheel zoom later.
        xRangeMin = startTime.getTime();
        xRangeMax = endTime.getTime();
        // Must be read before init(), which clamps the x range with it.
        showHistoryTempRange = TempManager.getInstance().getShowHistoryTempRange();
        this.init();

    }

    /**
     * Initialize temperature history curves
     */
    public void init() {
        //----------------------The position of the chart-----------------------------------------------------------
        plotArea = this.getPlotArea();
        plotArea.setBackground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
        this.setBackground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
        //----------------------Add response-----------------------------------------------------------
        plotArea.addListener(SWT.MouseDown, this);
        plotArea.addListener(SWT.MouseUp, this);
        plotArea.addListener(SWT.MouseMove, this);
        this.addListener(SWT.MouseWheel, this);
        this.addListener(SWT.MouseHover, this);
        //----------------------The title of the chart-----------------------------------------------------------
        this.getTitle().setText("");
        //----------------------Legend-----------------------------------------------------------
        this.getLegend().setPosition(SWT.TOP);
        this.getLegend().setVisible(false);
        //----------------------x axis-----------------------------------------------------------
        xAxis = this.getAxisSet().getXAxis(0);
        xAxis.getTitle().setText("");
        xAxis.getTitle().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        xAxis.getTick().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        this.getAxisSet().getXAxis(0).getGrid().setStyle(LineStyle.NONE);
        //----------------------y axis-----------------------------------------------------------
        yAxis = this.getAxisSet().getYAxis(0);
        yAxis.getTitle().setText("");
        yAxis.getTitle().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        yAxis.getTick().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        yAxis.getTick().setFormat(new DecimalFormat("####.#℃"));
        this.getAxisSet().getYAxis(0).getGrid().setStyle(LineStyle.NONE);
        //----------------------Sample line-----------------------------------------------------------
        int sampleTempLinesNum = sampleTempMapList.size(); // 温度曲线数量
        for (int i = 0; i < sampleTempLinesNum; i++) {
            createSampleTempLine(i);
        }
        //----------------------Sensor line-----------------------------------------------------------
        int sensorTempLinesNum = sensorTempMapList.size(); // 温度曲线数量
        for (int i = 0; i < sensorTempLinesNum; i++) {
            createSensorTempLine(i);
        }
        //----------------------Target line-----------------------------------------------------------
        int targetTempLinesNum = targetTempMapList.size(); // 温度曲线数量
        for (int i = 0; i < targetTempLinesNum; i++) {
            createTargetTempLine(i);
        }
        //----------------------Draw-----------------------------------------------------------
        if (xRangeMax - xRangeMin > showHistoryTempRange * 1000) { // 以毫秒为单位
            // 时间间隔大于器件设定值时，截取部分数据显示到图表中
            xRangeMax = xRangeMin + showHistoryTempRange * 1000;
        }
        drawingTempCurves();
    }

    /**
     * Create sample temperature lines,count：temperature curve number
     */
    private void createSampleTempLine(int count) {
        ILineSeries sampleTempLine = (ILineSeries) this.getSeriesSet().createSeries(ISeries.SeriesType.LINE, "SampleTemp" + count);
        sampleTempLine.setSymbolType(ILineSeries.PlotSymbolType.NONE); // Do not display data points
        sampleTempLine.setLineColor(Display.getDefault().getSystemColor(SWT.COLOR_RED)); // Set the color of the line
        sampleTempLine.setLineWidth(2); // Set the line width
        sampleTempLine.setAntialias(SWT.ON); // Turn on anti aliasing
        sampleTempLineList.add(sampleTempLine);

    }

    /**
     * Create sensor temperature lines,count：The number of temperature curves
     */
    private void createSensorTempLine(int count) {
        ILineSeries sensorTempLine = (ILineSeries) this.getSeriesSet().createSeries(ISeries.SeriesType.LINE, "SensorTemp" + count);
        sensorTempLine.setSymbolType(ILineSeries.PlotSymbolType.NONE); // Do not display data points
        sensorTempLine.setLineColor(Display.getDefault().getSystemColor(SWT.COLOR_BLUE)); // Set the color of the line
        sensorTempLine.setLineWidth(2); // Set the line width
        sensorTempLine.setAntialias(SWT.ON); // Turn on anti aliasing
        sensorTempLineList.add(sensorTempLine);
    }

    /**
     * Create target temperature lines,count：Temperature curve number
     */
    private void createTargetTempLine(int count) {
        ILineSeries targetTempLine = (ILineSeries) this.getSeriesSet().createSeries(ISeries.SeriesType.LINE, "TargetTemp" + count);
        targetTempLine.setSymbolType(ILineSeries.PlotSymbolType.NONE); // Do not display data points
        targetTempLine.setLineColor(Display.getDefault().getSystemColor(SWT.COLOR_GREEN)); // Set the color of the line
        targetTempLine.setLineWidth(2); // Set the line width
        targetTempLine.setAntialias(SWT.ON); // Turn on anti aliasing
        targetTempLineList.add(targetTempLine);
    }

    /**
     * Draw all temperature curves
     */
    public void drawingTempCurves() {
        // Order: sample, sensor, then target. Each call only sets data; the single
        // redraw() at the end applies visibility and ranges.
        drawingTempLine(TempViewConst.SAMPLE_TEMPERTURE);
        drawingTempLine(TempViewConst.SENSOR_TEMPERTURE);
        drawingTempLine(TempViewConst.TARGET_TEMPERTURE);
        this.redraw();

    }

    /**
     * Draw temperature curves
     *
     * @param tempType SAMPLE_TEMPERTURE, SENSOR_TEMPERTURE, or any other value for the target
     *                 temperature
     */
    public void drawingTempLine(int tempType) {
        List<Map<Date, Double>> tempMapList = getTempRecordList(tempType);
        // 选中样品温度或传感器温度
        // Choose sample temperature or sensor temperature
        List<ILineSeries> linesList;
        if (tempType == TempViewConst.SAMPLE_TEMPERTURE) {
            linesList = sampleTempLineList;
        } else if (tempType == TempViewConst.SENSOR_TEMPERTURE) {
            linesList = sensorTempLineList;
        } else {
            linesList = targetTempLineList;
        }
        // Sizes differ when maps were added after init(); that type is then left without data.
        if (tempMapList.size() != linesList.size()) { // Determine if the histogram is properly initialized
            logger.error("Initialization of temperature historical data failed");
            return;
        }
        int i = 0;
        for (Map<Date, Double> tempMap : tempMapList) {
            ILineSeries tempLine = linesList.get(i);
            int size = tempMap.size();
            // Points are joined in the map's iteration order, so a map that does not iterate by
            // time draws a zig-zag.
            Set dateSet = tempMap.entrySet();
            Iterator iter = dateSet.iterator();
            double[] dates = new double[size];
            double[] temps = new double[size];
            int k = 0;
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Date date = (Date) entry.getKey();
                // Epoch milliseconds fit in a double exactly, so no time precision is lost.
                dates[k] = date.getTime();
                // The value goes through toString(), so a null temperature throws here.
                Double temp = Double.parseDouble(entry.getValue().toString()
                        .trim());
                temps[k] = temp;
                k++;
            }
            tempLine.setXSeries(dates);
            tempLine.setYSeries(temps);
            i++;
        }
        // X values are epoch milliseconds; the tick format shows them as wall-clock time.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        xAxis.getTick().setFormat(format);
    }

    /*
     * Dispatch mouse events for dragging and zooming the chart
     *
     * @see org.eclipse.swt.widgets.Widget#handleEvent(org.eclipse.swt.widgets.Event)
     */
    @Override
    public void handleEvent(Event event) {
        // Chart's own handling runs first, then drag and zoom.
        super.handleEvent(event);
        switch (event.type) {

            case SWT.MouseDown:
                this.handleMouseDown(event);
                break;
            case SWT.MouseUp:
                this.handleMouseUp(event);
                break;
            case SWT.MouseMove:
                this.handleMouseMove(event);
                break;
            case SWT.MouseHover:
                this.setFocus();
                break;
            case SWT.MouseWheel:
                this.handleMouseWheel(event);
                break;
            default:
                break;

        }
    }

    /**
     * Left click and drag the mouse to trigger，event：Chart status
     */
    private void handleMouseMove(Event event) {
        // Shifts each range by the data distance between the previous and current pixel, so the
        // curves follow the mouse; dragging right by a span worth 30 s moves the window 30 s
        // earlier.
        if (drag) {
            for (IAxis axis : this.getAxes(SWT.HORIZONTAL)) {
                Range range = axis.getRange();
                double start = axis.getDataCoordinate(event.x);
                double end = axis.getDataCoordinate(x);

                range.lower = range.lower - start + end;
                range.upper = range.upper - start + end;
                axis.setRange(range);

                // Fields move by the same delta because redraw() resets the axes from them. The
                // cast drops fractions of a millisecond.
                xRangeMax = (long) (xRangeMax - start + end);
                xRangeMin = (long) (xRangeMin - start + end);

            }
            // Updated only after every horizontal axis has used the old position.
            x = event.x;
            // This local yAxis hides the field of the same name.
            for (IAxis yAxis : this.getAxes(SWT.VERTICAL)) {
                Range yRange = yAxis.getRange();
                double yStart = yAxis.getDataCoordinate(event.y);
                double yEnd = yAxis.getDataCoordinate(y);

                yRange.lower = yRange.lower - yStart + yEnd;
                yRange.upper = yRange.upper - yStart + yEnd;
                yAxis.setRange(yRange);

                yRangeMax = yRangeMax - yStart + yEnd;
                yRangeMin = yRangeMin - yStart + yEnd;
            }
            y = event.y;
        }
        // Redraws on every move, whether dragging or not.
        this.redraw();
    }

    /**
     * Press the left mouse button，event：Chart status
     */
    private void handleMouseDown(Event event) {
        // Only the left button starts a drag; the press point is the first reference pixel.
        if (event.button == 1) {
            x = event.x;
            y = event.y;
            drag = true;
        }
    }

    /**
     * Release the left mouse button，event：Chart status
     */
    private void handleMouseUp(Event event) {
        // Redraws on any button release.
        if (event.button == 1) {
            drag = false;
        }
        this.redraw();
    }

    /**
     * Mouse wheel trigger，event：Chart status
     */
    private void handleMouseWheel(Event event) {
        // The wheel zooms x only in the strip below the plot area, and y only in the strip left of
        // it. Elsewhere it just redraws.
        Point plotSize = plotArea.getSize();
        Point chartSize = this.getSize();
        Point plotLocation = plotArea.getLocation();

        // zoom in the x axis
        if (event.y > plotLocation.y + plotSize.y && event.y < chartSize.y) {
            for (IAxis axis : this.getAxes(SWT.HORIZONTAL)) {
                double coordinate = axis.getDataCoordinate(event.x);
                // A positive count (wheel away from the user) zooms in around the data value under
                // the cursor.
                if (event.count > 0) {
                    axis.zoomIn(coordinate);
                } else {
                    axis.zoomOut(coordinate);
                }
                xRangeMax = (long) axis.getRange().upper;
                xRangeMin = (long) axis.getRange().lower;
            }

            // When the span is below 8 s, the upper end is moved to 8 s past the lower end; e.g. a
            // 5 s span becomes 8 s before clamping.
            if (xRangeMax - xRangeMin < 8 * 1000) {
                xRangeMax = xRangeMin + 8 * 1000;
            }
            // Clamped to the recorded period, so zooming out never shows time outside
            // startTime..endTime.
            if (xRangeMax > endTime.getTime()) {
                xRangeMax = endTime.getTime();
            }
            if (xRangeMin < startTime.getTime()) {
                xRangeMin = startTime.getTime();
            }

        }
        // zoom in the y axis
        else if (event.x > 0 && event.x < plotLocation.x) {
            for (IAxis axis : this.getAxes(SWT.VERTICAL)) {
                double coordinate = axis.getDataCoordinate(event.y);
                if (event.count > 0) {
                    axis.zoomIn(coordinate);
                } else {
                    axis.zoomOut(coordinate);
                }
                yRangeMax = axis.getRange().upper;
                yRangeMin = axis.getRange().lower;
            }
            // A span below 1 ℃ is widened so that the upper bound lies 1 ℃ above the lower
            // bound.
            if (yRangeMax - yRangeMin < 1) {
                yRangeMax = yRangeMin + 1;
            }
        }
        this.redraw();
    }

    /**
     * Get the axis
     *
     * @param orientation The direction of the axis (x or y) returns the array of axes
     */
    private IAxis[] getAxes(int orientation) {
        IAxis[] axes;
        // With the chart's orientation equal to the one asked for, the X axes lie that way; on a
        // rotated chart the Y axes do.
        if (this.getOrientation() == orientation) {
            axes = this.getAxisSet().getXAxes();
        } else {
            axes = this.getAxisSet().getYAxes();
        }
        return axes;
    }

    /**
     * Graph drawn
     */
    @Override
    public void redraw() {
        // Whether to display the sample temperature curve
        if (showSampleTempLine) {
            // The show flags take effect only here; their setters do not redraw.
            for (ILineSeries line : sampleTempLineList) {
                line.setVisible(true);
            }
        } else {
            for (ILineSeries line : sampleTempLineList) {
                line.setVisible(false);
            }
        }
        // Whether to display the sensor temperature curve
        if (showSensorTempLine) {
            for (ILineSeries line : sensorTempLineList) {
                line.setVisible(true);
            }
        } else {
            for (ILineSeries line : sensorTempLineList) {
                line.setVisible(false);
            }
        }
        // Whether to display target temperature lines
        if (showTargetTempLine) {
            for (ILineSeries line : targetTempLineList) {
                line.setVisible(true);
            }
        } else {
            for (ILineSeries line : targetTempLineList) {
                line.setVisible(false);
            }
        }
        // With auto scale on, the fitted range replaces this one on screen, but the fields keep
        // their old values.
        yAxis.setRange(new Range(yRangeMin, yRangeMax));

        if (isDisplayAutoScale) {
            yAxis.adjustRange();
        }
        // X has no auto scale; it always comes from the fields.
        xAxis.setRange(new Range(xRangeMin, xRangeMax));
        super.redraw();
    }

    /**
     * Get the temperature record group
     *
     * @param tempType SAMPLE_TEMPERTURE, SENSOR_TEMPERTURE, or any other value for the target
     *                 temperature
     * @return Temperature record group information
     */
    public List<Map<Date, Double>> getTempRecordList(int tempType) {
        if (tempType == TempViewConst.SAMPLE_TEMPERTURE) {
            return sampleTempMapList;
        } else if (tempType == TempViewConst.SENSOR_TEMPERTURE) {
            return sensorTempMapList;
        } else {
            return targetTempMapList;
        }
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

    public boolean isDisplayAutoScale() {
        return isDisplayAutoScale;
    }

    public void setDisplayAutoScale(boolean isDisplayAutoScale) {
        this.isDisplayAutoScale = isDisplayAutoScale;
    }

}
