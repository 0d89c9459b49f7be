/*
 * Plots temperature calibration data: the measured points appear as unjoined circles, a fitted
 * straight line runs across them, and the title shows the fit equation and R². The constructor
 * calls init, which styles both axes, creates the two series and ends with redraw.
 * drawingClibrationPointsAndLine reads the points, slope, offset and error value from the
 * TempManager singleton and fills both series. The axes are only reset and refit in redraw, which
 * the drawing method does not call.
 */
package com.solrotra.nmr.instrument.temperature.view;

import com.solrotra.nmr.common.ui.util.SWTResourceManager;
import com.solrotra.nmr.instrument.temperature.exp.TempManager;
import com.solrotra.nmr.logging.LoggerFactory;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.swtchart.Chart;
import org.swtchart.IAxis;
import org.swtchart.ILineSeries;
import org.swtchart.ISeries;
import org.swtchart.LineStyle;
import org.swtchart.Range;

/**
 * 用于画拟合曲线
 * Chart showing the calibration points and the fitted calibration line.
 */

public class ShowCalibChart extends Chart {
    private static Logger logger = LoggerFactory.getLogger(ShowCalibChart.class);
    private ILineSeries calibrateLine = null;
    private ILineSeries calibratePoints = null;
    private IAxis xAxis = null;
    private IAxis yAxis = null;
    private Composite plotArea = null;
    /**
     * These four bounds are applied in redraw before any auto-scaling. No shown code changes them,
     * so they act as the fallback view when auto scale is off.
     */
    private double yRangeMax = 150;
    private double yRangeMin = -100;
    private double xRangeMax = 150;
    private double xRangeMin = -100;
    /**
     * No setter is shown, so redraw always fits the axes to the data after the fixed bounds are
     * set.
     */
    private boolean isDisplayAutoScale = true; // Whether to automatically adjust the axes

    public ShowCalibChart(Composite parent, int style) {
        super(parent, style);
        // The overridden redraw reached at the end of init uses xAxis and yAxis, so init must
        // assign both before that call.
        init();
    }

    /**
     * Initialize the calibration chart
     */
    public void init() {
        //----------------------The position of the chart-----------------------------------------------------------
        plotArea = this.getPlotArea();
        plotArea.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));
        this.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));
        //----------------------The title of the chart-----------------------------------------------------------
        this.getTitle().setText("");
        //----------------------Legend-----------------------------------------------------------
        this.getLegend().setPosition(SWT.TOP);
        this.getLegend().setVisible(false);
        //----------------------x axis-----------------------------------------------------------
        xAxis = this.getAxisSet().getXAxis(0);
        xAxis.getTitle().setText("TargetTemp");
        xAxis.getTitle().setFont(SWTResourceManager.getFont("Arial", 10, SWT.NORMAL));
        xAxis.getTitle().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        xAxis.getTick().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        // Values show at most one decimal followed by ℃, so 37.46 is shown as "37.5℃".
        xAxis.getTick().setFormat(new DecimalFormat("####.#℃"));
        this.getAxisSet().getXAxis(0).getGrid().setStyle(LineStyle.NONE);
        //----------------------y axis-----------------------------------------------------------
        yAxis = this.getAxisSet().getYAxis(0);
        yAxis.getTitle().setText("RealTemp");
        yAxis.getTitle().setFont(SWTResourceManager.getFont("Arial", 10, SWT.NORMAL));
        yAxis.getTitle().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        yAxis.getTick().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        yAxis.getTick().setFormat(new DecimalFormat("####.#℃"));
        this.getAxisSet().getYAxis(0).getGrid().setStyle(LineStyle.NONE);

        //----------------------Fitting curve-----------------------------------------------------------
        calibrateLine = (ILineSeries) this.getSeriesSet().createSeries(ISeries.SeriesType.LINE, "ClibrateLine");
        calibrateLine.setSymbolType(ILineSeries.PlotSymbolType.NONE); // Do not display data points
        calibrateLine.setLineColor(Display.getDefault().getSystemColor(SWT.COLOR_BLUE)); // Set the color of the line
        calibrateLine.setLineWidth(2); // Set the line width
        calibrateLine.setAntialias(SWT.OFF); // Do not turn on anti aliasing

        //----------------------Scatter plot-----------------------------------------------------------
        calibratePoints = (ILineSeries) this.getSeriesSet().createSeries(ISeries.SeriesType.LINE, "CalibratePoints");
        calibratePoints.setSymbolType(ILineSeries.PlotSymbolType.CIRCLE); // Draw the points as circles
        calibratePoints.setSymbolColor(Display.getDefault().getSystemColor(SWT.COLOR_DARK_RED));
        calibratePoints.setLineStyle(LineStyle.NONE);
        calibratePoints.setAntialias(SWT.OFF); // Do not turn on anti aliasing
        this.redraw();
    }

    /**
     * Draw calibration points and lines
     */
    public void drawingClibrationPointsAndLine() {
        // Keys are target temperatures. Only the first element of each value list is plotted, so
        // an empty list throws IndexOutOfBoundsException.
        Map<Double, List<Double>> pointsMap = TempManager.getInstance().getCalibrateParamsMap();
        double slope = TempManager.getInstance().getSlope();
        double offset = TempManager.getInstance().getOffset();
        double errorValue = TempManager.getInstance().getErrorValue();

        // Collect the set temperatures (keys) and the real temperatures (first value of each list)
        double minTemp = 150;
        double maxTemp = -100;
        int size = pointsMap.size();
        double[] tempSet = new double[size];
        double[] realTemp = new double[size];
        int i = 0;
        // Points take the map's iteration order, which does not matter because no line joins them.
        for (Map.Entry<Double, List<Double>> entry : pointsMap.entrySet()) {
            double set = entry.getKey();
            if (set < minTemp) {
                minTemp = set;
            }
            if (set > maxTemp) {
                maxTemp = set;
            }
            double real = entry.getValue().get(0);
            tempSet[i] = set;
            realTemp[i] = real;
            i++;
        }
        calibratePoints.setXSeries(tempSet);
        calibratePoints.setYSeries(realTemp);

        // A straight line needs only its two ends. With slope 1.02, offset -0.5 and keys from 20
        // to 80, the ends are (20, 19.9) and (80, 81.1).
        tempSet = new double[]{minTemp, maxTemp};
        realTemp = new double[]{minTemp * slope + offset,
                maxTemp * slope + offset};
        calibrateLine.setXSeries(tempSet);
        calibrateLine.setYSeries(realTemp);
        // Show the fitted equation in the title
        String title;
        // A positive offset needs an explicit "+". A negative offset brings its own "-" from
        // string conversion, so slope 1.02 with offset -0.5 gives "y=1.02x-0.5". A zero offset
        // drops the term entirely. The character 0xb2 is the superscript two in "R²".
        if (offset > 0) {
            title = "y=" + slope + "x+" + offset + "\nR"
                    + (char) 0xb2 + "=" + errorValue;
        } else if (offset == 0) {
            title = "y=" + slope + "x" + "\nR" + (char) 0xb2 + "="
                    + errorValue;
        } else {
            title = "y=" + slope + "x" + offset + "\nR" + (char) 0xb2 + "="
                    + errorValue;
        }
        this.getTitle().setText(title);
        this.getTitle().setFont(SWTResourceManager.getFont("Arial", 9, SWT.NORMAL));
        this.getTitle().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
    }

    /**
     * Graph drawn
     */
    @Override
    public void redraw() {
        // The fixed bounds are set first, and adjustRange then refits each axis to the series data
        // when auto scale is on. Without auto scale the view stays at -100 to 150 on both axes.
        yAxis.setRange(new Range(yRangeMin, yRangeMax));
        xAxis.setRange(new Range(xRangeMin, xRangeMax));
        if (isDisplayAutoScale) {
            yAxis.adjustRange();
            xAxis.adjustRange();
        }
        super.redraw();
    }
}
