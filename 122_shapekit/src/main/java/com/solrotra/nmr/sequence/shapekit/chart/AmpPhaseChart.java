package com.solrotra.nmr.sequence.shapekit.chart;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.swtchart.Chart;
import org.swtchart.ICustomPaintListener;
import org.swtchart.ILineSeries;
import org.swtchart.IPlotArea;
import org.swtchart.ISeries;
import org.swtchart.Range;

/**
 * Chart of the amplitude (0..100) or the phase (0..360) of a shape, one value per point. Its plot
 * area shows a small title at the top left, the x unit at the bottom right and a vertical cursor
 * line.
 */
public class AmpPhaseChart extends Chart implements ICustomPaintListener {

	private String smallTitle = "";
	private Font smallTitleFont = null;
	private String xUnitString = "";
	/** x pixel of the cursor line in the plot area, -1 while there is none */
	private int cursorX = -1;

	public AmpPhaseChart(Composite parent, int style) {
		super(parent, style);
		((IPlotArea) getPlotArea()).addCustomPaintListener(this);
	}

	/**
	 * Sets the y range of the named kind: "phase" spans -1..361, anything else (amplitude)
	 * -1..101, one unit beyond the value range.
	 */
	public void initialRange(String name) {
		getAxisSet().getYAxis(0).setRange("phase".equals(name) ? new Range(-1, 361) : new Range(-1, 101));
	}

	/**
	 * Sets the visible x and y ranges; a null range leaves that axis as it is.
	 */
	public void setViewRange(Range xRange, Range yRange) {
		if (xRange != null) {
			getAxisSet().getXAxis(0).setRange(xRange);
		}
		if (yRange != null) {
			getAxisSet().getYAxis(0).setRange(yRange);
		}
		redraw();
	}

	/**
	 * Draws data as the line series of the given name, replacing a series of that name, with the
	 * y range yRange (kept when null).
	 */
	public void drawLine(double[] data, String name, Range yRange) {
		ILineSeries line = (ILineSeries) getSeriesSet().createSeries(ISeries.SeriesType.LINE, name);
		line.setYSeries(data);
		line.setSymbolType(ILineSeries.PlotSymbolType.NONE);
		setViewRange(null, yRange);
	}

	public void setSmallTitle(String smallTitle) {
		this.smallTitle = smallTitle;
		getPlotArea().redraw();
	}

	public void setSmallTitleFont(Font font) {
		this.smallTitleFont = font;
		getPlotArea().redraw();
	}

	public void setxUnitString(String xUnitString) {
		this.xUnitString = xUnitString;
		getPlotArea().redraw();
	}

	public void drawVerticalCursorLine(int x) {
		cursorX = x;
		getPlotArea().redraw();
	}

	public void disposeVerticalCursorLine() {
		cursorX = -1;
		getPlotArea().redraw();
	}

	@Override
	public void paintControl(PaintEvent e) {
		GC gc = e.gc;
		Point size = getPlotArea().getSize();
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
		if (smallTitleFont != null) {
			gc.setFont(smallTitleFont);
		}
		gc.drawString(smallTitle, 2, 2, true);
		Point unit = gc.textExtent(xUnitString);
		gc.drawString(xUnitString, size.x - unit.x - 4, size.y - unit.y - 2, true);
		if (cursorX >= 0) {
			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
			gc.drawLine(cursorX, 0, cursorX, size.y);
		}
	}

	@Override
	public boolean drawBehindSeries() {
		return false;
	}
}
