/*
 * Draws He and N2 level records as two line series, each with a dotted horizontal alert line, and
 * lets the user pan, zoom and pick a time window with the mouse and a popup menu. The view state
 * lives in fields: four display flags and the x and y range bounds. Mouse, wheel and menu handlers
 * change these fields (and sometimes the axes) and then call redraw, which rebuilds the alert
 * lines, applies visibility and resets both axes to the stored ranges, so the fields are what
 * persist. Callers supply record data through the two chartSet methods.
 */
package com.solrotra.nmr.instrument.hen2meter.view;

import com.solrotra.nmr.instrument.hen2meter.param.HeN2MeterParamManager;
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
import org.swtchart.ISeries;
import org.swtchart.LineStyle;
import org.swtchart.Range;

/**
 * HeN2MeterChart
 *
 * @Description HeN2MeterChart draws He and N2 level meter data in swt chart.
 */
public class HeN2MeterChart extends Chart {
    private static Logger logger = LoggerFactory.getLogger(
            HeN2MeterChart.class);
    /**
     * True only between a left-button press and release on the plot area; x and y hold the last
     * pointer position, used as the pan anchor.
     */
    private boolean drag = false;
    private int x = 0, y = 0;
    private Composite plotArea = null;
    private Menu popMenu = null;
    private ILineSeries heLine = null;
    private ILineSeries heWarningLine = null;
    private ILineSeries n2Line = null;
    private ILineSeries n2WarningLine = null;
    private boolean displayHeLines = true;
    private boolean displayN2Lines = true;
    private boolean displayHeWarningLine = true;
    private boolean displayN2WarningLine = true;
    private IAxis xAxis = null;
    private IAxis yAxis = null;
    /**
     * Axis bounds in data units: y is a fraction of full level (1.0 = 100%), x is epoch
     * milliseconds. redraw copies them onto the axes every time, so any axis change not mirrored
     * here is undone.
     */
    private double yRangeMax = HeN2MeterViewConst.CHART_VERTICAL_UPPER;
    private double yRangeMin = HeN2MeterViewConst.CHART_VERTICAL_LOWER;
    private double xRangeMax = HeN2MeterViewConst.TIME_OF_20170101000000;
    private double xRangeMin = HeN2MeterViewConst.TIME_OF_20160101000000;
    /**
     * The three period check items (week, month, year), kept so they can act as one radio group.
     */
    private List<MenuItem> items = new ArrayList<MenuItem>();

    /**
     * @Description Constructor for HeN2MeterChart
     */
    public HeN2MeterChart(Composite parent, int style) {
        super(parent, style);
        init();
    }

    /**
     * @Description Initializes the chart
     */
    public void init() {
        plotArea = getPlotArea();
        // Button and move events come from the plot area, but the wheel listener sits on the whole
        // chart so that wheel events over the axis margins, outside the plot, reach
        // handleMouseWheel with chart-relative coordinates.
        plotArea.addListener(SWT.MouseDown, this);
        plotArea.addListener(SWT.MouseUp, this);
        plotArea.addListener(SWT.MouseMove, this);
        addListener(SWT.MouseWheel, this);

        getTitle().setText(HeN2MeterViewConst.CHART_STRING_TITLE);
        getLegend().setPosition(SWT.TOP);

        xAxis = getAxisSet().getXAxis(0);
        xAxis.getTitle().setText("");
        xAxis.getTitle().setForeground(Display.getDefault().getSystemColor
                (SWT.COLOR_BLACK));
        xAxis.getTick().setForeground(Display.getDefault().getSystemColor
                (SWT.COLOR_BLACK));

        yAxis = getAxisSet().getYAxis(0);
        yAxis.getTitle().setText("");
        yAxis.getTitle().setForeground(Display.getDefault().getSystemColor
                (SWT.COLOR_BLACK));
        yAxis.getTick().setForeground(Display.getDefault().getSystemColor
                (SWT.COLOR_BLACK));
        // Plain integer ticks until data arrives; the chartSet methods switch the y ticks to a
        // percent format.
        yAxis.getTick().setFormat(new DecimalFormat("####"));

        heLine = (ILineSeries) getSeriesSet().createSeries
                (ISeries.SeriesType.LINE, HeN2MeterViewConst
                        .CHART_STRING_HE_RECORD);
        heLine.setSymbolType(ILineSeries.PlotSymbolType.CIRCLE);
        heLine.setLineColor(Display.getDefault().getSystemColor
                (SWT.COLOR_BLUE));
        heLine.setLineWidth(1);
        heLine.setAntialias(SWT.ON);

        heWarningLine = (ILineSeries) getSeriesSet().createSeries
                (ISeries.SeriesType.LINE, HeN2MeterViewConst
                        .CHART_STRING_HE_ALERT_LEVEL);
        heWarningLine.setSymbolType(ILineSeries.PlotSymbolType.NONE);
        heWarningLine.setLineColor
                (Display.getDefault().getSystemColor(SWT
                        .COLOR_BLUE));
        heWarningLine.setLineStyle(LineStyle.DOT);
        heWarningLine.setLineWidth(2);
        // The alert series get their points in redraw, since they span the current x range and
        // read the alert values each time.
        heWarningLine.enableArea(true);

        n2Line = (ILineSeries) getSeriesSet().createSeries
                (ISeries.SeriesType.LINE, HeN2MeterViewConst
                        .CHART_STRING_N2_RECORD);
        n2Line.setSymbolType(ILineSeries.PlotSymbolType.CIRCLE);
        n2Line.setLineColor(Display.getDefault().getSystemColor
                (SWT.COLOR_GREEN));
        n2Line.setLineWidth(1);
        n2Line.setAntialias(SWT.ON);

        n2WarningLine = (ILineSeries) getSeriesSet().createSeries
                (ISeries.SeriesType.LINE, HeN2MeterViewConst
                        .CHART_STRING_N2_ALERT_LEVEL);
        n2WarningLine.setSymbolType(ILineSeries.PlotSymbolType.NONE);
        n2WarningLine.setLineColor(
                Display.getDefault().getSystemColor(
                        SWT.COLOR_GREEN));
        n2WarningLine.setLineStyle(LineStyle.DOT);
        n2WarningLine.setLineWidth(2);
        n2WarningLine.enableArea(true);

        createPopupMenu();

        // The initial window is the past 30 days plus a week ahead, and its menu item is checked
        // to match.
        setXRange(HeN2MeterViewConst.MONTH_DAY);
        for (MenuItem it : items) {
            if (it.getText().equals(HeN2MeterViewConst
                    .MENU_ITEM_PAST_MONTH)) {
                it.setSelection(true);
            }
        }
        redraw();
    }

    /**
     * @Description Handles event
     */
    @Override
    public void handleEvent(Event event) {
        // The base Chart handling runs first; the switch adds the pan, zoom and menu behaviour.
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
            default:
                break;
        }
    }

    /**
     * @Description Handles mouse wheel event
     */
    private void handleMouseWheel(Event event) {
        IAxis[] axes;
        Point plotSize = plotArea.getSize();
        Point chartSize = getSize();
        Point plotLocation = plotArea.getLocation();
        // The wheel zooms the axis whose margin it is over: below the plot area and inside the
        // chart means the x axis, left of the plot area means the y axis; anywhere else it only
        // redraws. The zoom centres on the data value under the pointer, found by subtracting the
        // plot offset to get plot-relative pixels.
        if (event.y > plotLocation.y + plotSize.y &&
                event.y < chartSize.y) {
            axes = getAxes(SWT.HORIZONTAL);
            for (IAxis xAxis : axes) {
                double xCoordinate = xAxis.getDataCoordinate(event.x
                        - plotLocation.x);
                // A positive count (wheel forward) zooms in, otherwise out.
                if (event.count > 0) {
                    xAxis.zoomIn(xCoordinate);
                } else {
                    xAxis.zoomOut(xCoordinate);
                }
                // The zoomed range is stored back in the fields, since redraw would otherwise
                // reset the axis.
                this.xRangeMax = xAxis.getRange().upper;
                this.xRangeMin = xAxis.getRange().lower;
            }
            // The stored x range is then limited to the span between the two TIME_OF_ bounds named
            // here; the limit takes effect when redraw sets the axis.
            if (this.xRangeMax > HeN2MeterViewConst
                    .TIME_OF_20260101000000) {
                this.xRangeMax = HeN2MeterViewConst
                        .TIME_OF_20260101000000;
            }
            if (this.xRangeMin < HeN2MeterViewConst
                    .TIME_OF_20170101000000) {
                this.xRangeMin = HeN2MeterViewConst
                        .TIME_OF_20170101000000;
            }
        } else if (event.x > 0 && event.x < plotLocation.x) {
            axes = getAxes(SWT.VERTICAL);
            for (IAxis yAxis : axes) {
                double yCoordinate = yAxis.getDataCoordinate(event.y
                        - plotLocation.y);
                if (event.count > 0) {
                    yAxis.zoomIn(yCoordinate);
                } else {
                    yAxis.zoomOut(yCoordinate);
                }
                this.yRangeMax = yAxis.getRange().upper;
                this.yRangeMin = yAxis.getRange().lower;
            }
            // The level range is limited to 0..1.1 (110%); e.g. a zoom out reaching -0.2..1.3 is
            // stored and shown as 0..1.1.
            if (this.yRangeMax > HeN2MeterViewConst
                    .CHART_VERTICAL_MAX) {
                this.yRangeMax = HeN2MeterViewConst
                        .CHART_VERTICAL_MAX;
            }
            if (this.yRangeMin < HeN2MeterViewConst
                    .CHART_VERTICAL_MIN) {
                this.yRangeMin = HeN2MeterViewConst
                        .CHART_VERTICAL_MIN;
            }

        }
        redraw();
    }

    /**
     * @Description Handles mouse down event
     */
    private void handleMouseDown(Event event) {
        // Button 1 starts a drag anchored at the press point; button 3 opens the popup menu.
        if (event.button == 1) {
            x = event.x;
            y = event.y;
            drag = true;
        } else if (event.button == 3) {
            if (popMenu != null)
                popMenu.setVisible(true);
        }
    }

    /**
     * @Description Handles mouse up event
     */
    private void handleMouseUp(Event event) {
        if (event.button == 1) {
            drag = false;
        }
        redraw();
    }

    /**
     * @Description Handles mouse move event
     */
    private void handleMouseMove(Event event) {
        if (drag) {
            IAxis[] axes = getAxes(SWT.HORIZONTAL);

            // Panning shifts the range by the data distance between the anchor pixel and the
            // current pixel, so the plot follows the pointer. E.g. if the pointer moves right by
            // pixels worth 3600000 ms, delta1 - delta2 is 3600000 and both bounds drop by it,
            // showing an hour earlier.
            for (IAxis deltaX : axes) {
                Range range = deltaX.getRange();
                double delta1 = deltaX.getDataCoordinate(event.x);
                double delta2 = deltaX.getDataCoordinate(x);
                range.lower = range.lower - delta1 + delta2;
                range.upper = range.upper - delta1 + delta2;
                deltaX.setRange(range);
                this.xRangeMax = this.xRangeMax - delta1 + delta2;
                this.xRangeMin = this.xRangeMin - delta1 + delta2;
            }
            // The anchor moves to the current position so each move event applies only the step
            // since the previous one.
            x = event.x;

            axes = getAxes(SWT.VERTICAL);
            for (IAxis deltaY : axes) {
                Range range = deltaY.getRange();
                double delta1 = deltaY.getDataCoordinate(event.y);
                double delta2 = deltaY.getDataCoordinate(y);
                range.lower = range.lower - delta1 + delta2;
                range.upper = range.upper - delta1 + delta2;
                deltaY.setRange(range);
                this.yRangeMax = this.yRangeMax - delta1 + delta2;
                this.yRangeMin = this.yRangeMin - delta1 + delta2;
            }
            y = event.y;
            // The level range is pushed back inside 0..1.1 while keeping its span: e.g. min -0.1
            // and max 0.9 become 0 and 1.0.
            if (this.yRangeMin < HeN2MeterViewConst
                    .CHART_VERTICAL_MIN) {
                this.yRangeMax -= this.yRangeMin - HeN2MeterViewConst
                        .CHART_VERTICAL_MIN;
                this.yRangeMin = HeN2MeterViewConst
                        .CHART_VERTICAL_MIN;
            }
            if (this.yRangeMax > HeN2MeterViewConst
                    .CHART_VERTICAL_MAX) {
                this.yRangeMin -= this.yRangeMax - HeN2MeterViewConst
                        .CHART_VERTICAL_MAX;
                this.yRangeMax = HeN2MeterViewConst
                        .CHART_VERTICAL_MAX;
            }
        }
        // Redraw runs on every move, dragging or not, so the clamped fields replace whatever range
        // the loops set on the axes.
        redraw();
    }

    /**
     * @Description Gets axes of HeN2MeterChart
     */
    private IAxis[] getAxes(int direction) {
        IAxis[] axes;
        // With the chart in the requested orientation the X axes lie that way, otherwise the Y
        // axes do, so callers get the axes running in the given screen direction.
        if (getOrientation() == direction) {
            axes = getAxisSet().getXAxes();
        } else {
            axes = getAxisSet().getYAxes();
        }
        return axes;
    }

    /**
     * @Description Creates pop up menu
     */
    public void createPopupMenu() {
        // Selections from every actionable item come back to this chart's handleEvent, which tells
        // them apart by their text, so the labels in HeN2MeterViewConst must stay distinct. Check
        // items start from the current display flags.
        popMenu = new Menu(plotArea);
        plotArea.setMenu(popMenu);
        MenuItem it = new MenuItem(popMenu, SWT.CASCADE);
        it.setText(HeN2MeterViewConst.MENU_ITEM_DISPLAY);
        Menu submgenu = new Menu(it);
        it.setMenu(submgenu);

        it = new MenuItem(submgenu, SWT.CHECK);
        it.setText(HeN2MeterViewConst.MENU_ITEM_DISPLAY_HE_LINE);
        it.addListener(SWT.Selection, this);
        it.setSelection(displayHeLines);

        it = new MenuItem(submgenu, SWT.CHECK);
        it.setText(HeN2MeterViewConst.MENU_ITEM_DISPLAY_N2_LINE);
        it.addListener(SWT.Selection, this);
        it.setSelection(displayN2Lines);

        it = new MenuItem(submgenu, SWT.CHECK);
        it.setText(HeN2MeterViewConst.MENU_ITEM_DISPLAY_WARNING_LINE);
        it.addListener(SWT.Selection, this);
        it.setSelection(displayHeWarningLine);

        it = new MenuItem(popMenu, SWT.PUSH);
        it.setText(HeN2MeterViewConst.MENU_ITEM_ADJUST_VERTICAL_RANGE);
        it.addListener(SWT.Selection, this);

        it = new MenuItem(popMenu, SWT.PUSH);
        it.setText(HeN2MeterViewConst.MENU_ITEM_ADJUST_HORIZONTAL_RANGE);
        it.addListener(SWT.Selection, this);

        it = new MenuItem(popMenu, SWT.CASCADE);
        it.setText(HeN2MeterViewConst.MENU_ITEM_SHOW);
        submgenu = new Menu(it);
        it.setMenu(submgenu);

        it = new MenuItem(submgenu, SWT.CHECK);
        it.setText(HeN2MeterViewConst.MENU_ITEM_PAST_WEEK);
        it.addListener(SWT.Selection, this);
        // Only the period items go into items, which init and handleSelectionEvent scan.
        items.add(it);

        it = new MenuItem(submgenu, SWT.CHECK);
        it.setText(HeN2MeterViewConst.MENU_ITEM_PAST_MONTH);
        it.addListener(SWT.Selection, this);
        items.add(it);

        it = new MenuItem(submgenu, SWT.CHECK);
        it.setText(HeN2MeterViewConst.MENU_ITEM_PAST_YEAR);
        it.addListener(SWT.Selection, this);
        items.add(it);

        it = new MenuItem(popMenu, SWT.PUSH);
        it.setText(HeN2MeterViewConst.MENU_ITEM_SHOW_PARAM_VIEW);
        it.addListener(SWT.Selection, this);
    }

    /**
     * @Description Handles selection event
     */
    private void handleSelectionEvent(Event event) {
        MenuItem it = null;

        // Events whose widget is not a menu item return here without redrawing.
        if (!(event.widget instanceof MenuItem)) {
            return;
        }
        it = (MenuItem) event.widget;

        if (it.getText().equals(HeN2MeterViewConst
                .MENU_ITEM_DISPLAY_HE_LINE)) {
            displayHeLines = !displayHeLines;
            it.setSelection(displayHeLines);
        } else if (it.getText().equals(HeN2MeterViewConst
                .MENU_ITEM_DISPLAY_N2_LINE)) {
            displayN2Lines = !displayN2Lines;
            it.setSelection(displayN2Lines);
        } else if (it.getText().equals(HeN2MeterViewConst
                .MENU_ITEM_ADJUST_VERTICAL_RANGE)) {
            // Resets the stored level range to 0..1.0; the axis follows on the redraw below.
            yRangeMax = HeN2MeterViewConst.CHART_VERTICAL_UPPER;
            yRangeMin = HeN2MeterViewConst.CHART_VERTICAL_LOWER;
        } else if (it.getText().equals(HeN2MeterViewConst
                .MENU_ITEM_ADJUST_HORIZONTAL_RANGE)) {
            setXRange(HeN2MeterViewConst.MONTH_DAY);
        } else if (it.getText().equals(HeN2MeterViewConst
                .MENU_ITEM_DISPLAY_WARNING_LINE)) {
            // One check item drives both alert lines; both flags start true and are only ever
            // flipped together here, so the check mark reflects either.
            displayHeWarningLine = !displayHeWarningLine;
            displayN2WarningLine = !displayN2WarningLine;
            it.setSelection(displayN2WarningLine);
        } else if (it.getText().equals(HeN2MeterViewConst
                .MENU_ITEM_PAST_WEEK)) {
            // The three period items behave as a radio group: the chosen one is checked and the
            // other two cleared. Each sets a window ending a week after now, e.g. the past year
            // spans 365 + 7 days.
            setXRange(HeN2MeterViewConst.WEEK_DAY);
            it.setSelection(true);
            for (MenuItem item : items) {
                if (item.getText().equals(HeN2MeterViewConst
                        .MENU_ITEM_PAST_MONTH)) {
                    item.setSelection(false);
                } else if (item.getText().equals(HeN2MeterViewConst
                        .MENU_ITEM_PAST_YEAR)) {
                    item.setSelection(false);
                }
            }
        } else if (it.getText().equals(HeN2MeterViewConst
                .MENU_ITEM_PAST_MONTH)) {
            setXRange(HeN2MeterViewConst.MONTH_DAY);
            it.setSelection(true);
            for (MenuItem item : items) {
                if (item.getText().equals(HeN2MeterViewConst
                        .MENU_ITEM_PAST_WEEK)) {
                    item.setSelection(false);
                } else if (item.getText().equals(HeN2MeterViewConst
                        .MENU_ITEM_PAST_YEAR)) {
                    item.setSelection(false);
                }
            }
        } else if (it.getText().equals(HeN2MeterViewConst
                .MENU_ITEM_PAST_YEAR)) {
            setXRange(HeN2MeterViewConst.YEAR_DAY);
            it.setSelection(true);
            for (MenuItem item : items) {
                if (item.getText().equals(HeN2MeterViewConst
                        .MENU_ITEM_PAST_WEEK)) {
                    item.setSelection(false);
                } else if (item.getText().equals(HeN2MeterViewConst
                        .MENU_ITEM_PAST_MONTH)) {
                    item.setSelection(false);
                }
            }
        } else if (it.getText().equals(HeN2MeterViewConst
                .MENU_ITEM_SHOW_PARAM_VIEW)) {
            ViewsUtil.showHeN2ParamView();
        }
        redraw();
    }

    /**
     * @param dates  dates of level meter data records
     * @param levels levels of level meter data records
     * @Description draws He records in chart
     */
    public void chartSetHeLineXSeries(double[] dates, double[]
            levels) {
        heLine.setXSeries(dates);
        heLine.setYSeries(levels);
        heLine.setSymbolType(ILineSeries.PlotSymbolType.CIRCLE);
        IAxisSet axisSet = getAxisSet();
        IAxisTick vTick = axisSet.getYAxis(0).getTick();
        // Levels are fractions, so the percent format shows 0.85 as 85%; this replaces the integer
        // format from init. X ticks render epoch-millisecond values as dates with the DATE_FORMAT
        // pattern.
        vTick.setFormat(new DecimalFormat("##%"));
        IAxisTick hTick = axisSet.getXAxis(0).getTick();
        DateFormat df = new SimpleDateFormat(HeN2MeterViewConst
                .DATE_FORMAT);
        hTick.setFormat(df);
        redraw();
    }

    /**
     * @param dates  dates of level meter data records
     * @param levels levels of level meter data records
     * @Description draws N2 records in chart
     */
    public void chartSetN2LineXSeries(double[] dates, double[]
            levels) {
        // Same as the He method but for the N2 series; both set the shared axis tick formats.
        n2Line.setXSeries(dates);
        n2Line.setYSeries(levels);
        n2Line.setSymbolType(ILineSeries.PlotSymbolType.CIRCLE);
        IAxisSet axisSet = getAxisSet();
        IAxisTick vTick = axisSet.getYAxis(0).getTick();
        vTick.setFormat(new DecimalFormat("##%"));
        IAxisTick hTick = axisSet.getXAxis(0).getTick();
        DateFormat df = new SimpleDateFormat(HeN2MeterViewConst
                .DATE_FORMAT);
        hTick.setFormat(df);
        redraw();
    }

    /**
     * @Description Redraws the chart
     */
    @Override
    public void redraw() {
        // Alert values are stored as percentages and divided by 100 to match the level fractions.
        // If reading or parsing fails, the error is logged and any level not yet read stays 0; He
        // is read first, so a failure on N2 keeps the He value.
        double heAlertLevel = 0, n2AlertLevel = 0;
        try {
            heAlertLevel = Double.valueOf
                    (HeN2MeterParamManager.getInstance().getParamValue(
                            "healertvalue")) / 100;
            n2AlertLevel = Double.valueOf(
                    HeN2MeterParamManager.getInstance()
                            .getParamValue("n2alertvalue")) / 100;
        } catch (Exception e) {
            logger.error("fail to get alert param");
        }
        double[] heY_series2 = new double[]{heAlertLevel, heAlertLevel};
        double[] n2Y_series2 = new double[]{n2AlertLevel, n2AlertLevel};
        // Each alert line is two points at the current x bounds, so it spans the visible window
        // after any pan or zoom.
        double[] X_series2 = new double[]{xRangeMin, xRangeMax};
        heWarningLine.setXSeries(X_series2);
        heWarningLine.setYSeries(heY_series2);
        n2WarningLine.setXSeries(X_series2);
        n2WarningLine.setYSeries(n2Y_series2);

        // An alert line is visible only when its record line is also shown and its own flag is
        // set.
        if (displayN2Lines) {
            n2Line.setVisible(true);
            if (displayN2WarningLine) {
                n2WarningLine.setVisible(true);
            } else {
                n2WarningLine.setVisible(false);
            }
        } else {
            n2Line.setVisible(false);
            n2WarningLine.setVisible(false);
        }
        if (displayHeLines) {
            heLine.setVisible(true);
            if (displayHeWarningLine) {
                heWarningLine.setVisible(true);
            } else {
                heWarningLine.setVisible(false);
            }
        } else {
            heLine.setVisible(false);
            heWarningLine.setVisible(false);
        }
        // The stored ranges are applied last, overriding any range the axes reached through zoom
        // or drag.
        yAxis.setRange(new Range(yRangeMin, yRangeMax));
        xAxis.setRange(new Range(xRangeMin, xRangeMax));
        super.redraw();
    }

    /**
     * @Description Sets X axis range
     */
    private void setXRange(int day) {
        Date now = new Date();
        Long currentTime = now.getTime();
        // The window runs from day days before now to seven days after; e.g. day 30 gives a 37-day
        // span, 30 * 86400000 ms back and 7 * 86400000 ms ahead.
        this.xRangeMin = currentTime - HeN2MeterViewConst.DAY_TIME * (day);
        this.xRangeMax = currentTime + HeN2MeterViewConst.DAY_TIME * (7);
    }
}
