/*
 * Draws measured points as a chain of two-point red line series on an SWT chart of frequency in Hz
 * against height in mm, and lets the user zoom and pan with the mouse. The visible x and y ranges
 * are kept in fields: setXRange, setYRange, the mouse handlers and showFull change them, and
 * redraw pushes them onto the axes. createMagneticLine must build the series before
 * drawingMagneticLine fills them. Mouse events from both the plot area and the surrounding chart
 * go through handleEvent, which passes them to the handlers.
 */
package com.solrotra.nmr.mapper.view.chart;

import com.solrotra.nmr.mapper.base.MagneticData;
import com.solrotra.nmr.mapper.base.MagneticPoint;
import com.solrotra.nmr.mapper.language.Messages;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.wb.swt.SWTResourceManager;
import org.swtchart.Chart;
import org.swtchart.IAxis;
import org.swtchart.ILineSeries;
import org.swtchart.ISeries;
import org.swtchart.LineStyle;
import org.swtchart.Range;

/**
* Title: MagnetParentChart
* Description: 图表父类，支持框选缩放、滚轮缩放和拖动坐标轴平移。
*/
public class MagnetParentChart extends Chart {

	private Composite plotArea = null;
	/**
	 * True from a left-button press until a left-button release; while true, mouse moves draw the
	 * selection box and pan the axes.
	 */
	private boolean drag = false;
	private IAxis xAxis = null;
	private IAxis yAxis = null;
	
	private Label label1;
	private Label label2;
	private Label label3;
	private Label label4;
	/**
	 * Pixel of the latest press of any button, used as one corner of the zoom box on release.
	 */
	private float startx = 0;
	private float starty = 0;
	private float endx = 0;
	private float endy = 0;
	/**
	 * Both y bounds start equal, so the first redraw only widens them (see redraw) instead of
	 * applying an empty range.
	 */
	private double yRangeMax = 300;
	private double yRangeMin = 300;
	private double xRangeMax = 0;
	private double xRangeMin = 0;
	/**
	 * Pixel of the latest left press, moved along after each pan step so the next step pans only
	 * by the further movement.
	 */
	private int x = 0;
	private int y = 0;
	
	private Composite imgComposite = null;
	
	protected List<ILineSeries> magneticLines = new LinkedList<ILineSeries>();

	public MagnetParentChart(Composite parent, int style) {
		super(parent, style);
		init();
	}

	/**
	 * The same object listens on the plot area and on the chart itself, so handlers later tell the
	 * two sources apart by event.widget.
	 */
	private void init() {
		plotArea = this.getPlotArea();
		plotArea.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		this.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		plotArea.addListener(SWT.MouseWheel, this);
		plotArea.addListener(SWT.MouseHover, this);
		plotArea.addListener(SWT.MouseMove, this);
		plotArea.addListener(SWT.MouseDown, this);
		plotArea.addListener(SWT.MouseUp, this);
		this.addListener(SWT.MouseDown, this);
		this.addListener(SWT.MouseUp, this);
		this.addListener(SWT.MouseMove, this);
		this.getTitle().setText("");// 不显示标题
		this.getTitle().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
		this.getLegend().setPosition(SWT.TOP);
		this.getLegend().setVisible(false);

		xAxis = this.getAxisSet().getXAxis(0);
		xAxis.getTitle().setText(Messages.Table_Column_Frequency + "[Hz]");
		xAxis.getTitle().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		xAxis.getTick().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		xAxis.getTick().setFormat(new DecimalFormat("####.####"));
		this.getAxisSet().getXAxis(0).getGrid().setStyle(LineStyle.NONE);

		yAxis = this.getAxisSet().getYAxis(0);
		yAxis.getTitle().setText(Messages.Table_Column_Zheight + "[mm]");
		yAxis.getTitle().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		yAxis.getTick().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		yAxis.getTick().setFormat(new DecimalFormat("####.####"));
		this.getAxisSet().getYAxis(0).getGrid().setStyle(LineStyle.NONE);
		
		partZoom();
	}

	// 框选缩放时显示选框的四条边
	private void partZoom() {
		// Alpha 128 makes the edges half-transparent black; each label is later sized to a
		// one-pixel line.
		Color color = new Color(null, 0, 0, 0, 128);
		label1 = new Label(this.getPlotArea(), SWT.NONE);
		label1.setBackground(color);
		label2 = new Label(this.getPlotArea(), SWT.NONE);
		label2.setBackground(color);
		label3 = new Label(this.getPlotArea(), SWT.NONE);
		label3.setBackground(color);
		label4 = new Label(this.getPlotArea(), SWT.NONE);
		label4.setBackground(color);
	}

	/**
	 * @param magneticData
	 * 按起止频率设置x轴范围，两端各留20%余量
	 */
	public void setXRange(MagneticData magneticData) {
		if(magneticData == null){
			return;
		}
		List<MagneticPoint> pointMagnetics = magneticData.getMagneticlist();
		if(pointMagnetics.size() <= 0){
			return;
		}
		
		// For example startx 100 and endx 200 give a length of 100 and a range of 80 to 220;
		// nothing is redrawn until redraw is called.
		double leng = magneticData.getEndx() - magneticData.getStartx();
		xRangeMin =  magneticData.getStartx() - 0.2*leng;
		xRangeMax =  magneticData.getEndx() + 0.2*leng;

	}
	
	/**
	 * @param magneticData
	 * 按起止高度设置y轴范围，两端各留20%余量
	 */
	public void setYRange(MagneticData magneticData) {
		if(magneticData == null){
			return;
		}
		List<MagneticPoint> pointMagnetics = magneticData.getMagneticlist();
		if(pointMagnetics.size() <= 0){
			return;
		}
		
		// Same margin rule as for x: starty 0 and endy 50 give -10 to 60.
		double leng = magneticData.getEndy() - magneticData.getStarty();
		yRangeMin =  magneticData.getStarty() - 0.2*leng;
		yRangeMax =  magneticData.getEndy() + 0.2*leng;

	}
	
	public void handleEvent(Event event) {
		// The base chart handles the event first; this class then adds its own zoom, pan and menu
		// behaviour.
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
		}
	}
	
	protected void handleSelectionEvent(Event event) {
		// Only a menu item whose text equals the full-spectrum message resets the view; every
		// other selection is ignored.
		if ( !(event.widget instanceof MenuItem) ) {
			return;
		}
		MenuItem menuItem = (MenuItem) event.widget;
		if (menuItem.getText().equals(Messages.Full_Spectrum)) {
			showFull();
		}
	}

	protected void handleMouseDown(Event event) {
		// A left press records the pan origin and starts dragging; any button press still sets the
		// zoom box corner below.
		if (event.button == 1) {
			x = event.x;
			y = event.y;
			drag = true;
			double xz = xAxis.getDataCoordinate(event.x);
			double yz = yAxis.getDataCoordinate(event.y);
			// 点到图标
			if(Math.abs(xz - 0) <= 0 && Math.abs(yz - 35) <= 0.5){
				if(imgComposite != null)
					imgComposite.dispose();
				imgComposite = new Composite(this.getPlotArea(),SWT.TOP);
				imgComposite.setBounds(event.x,event.y,200,100);
			}else{
				if(imgComposite != null)
					imgComposite.dispose();
			}
		}
		startx = event.x;
		starty = event.y;
	}

	protected void handleMouseUp(Event event) {
		if (event.button == 1)
			drag = false;

		Rectangle bounds = plotArea.getBounds();
		// A button release inside this area zooms, measured from the last press point, unless it
		// is level with that point in x or y: such a box spans nothing to zoom to.
		if (event.x > bounds.x && event.y < bounds.height && event.x != startx && event.y != starty) {
			// Each pixel maps linearly onto the current range, with pixel 0 at the minimum. With x
			// from 0 to 100 and a width of 200, a box from pixel 50 to 150 gives 25 to 75.
			float xmax = (float) (xRangeMax - xRangeMin);
			float ymax = (float) (yRangeMax - yRangeMin);

			endx = event.x;
			endy = event.y;
			// xRangeMax is worked out before xRangeMin is overwritten, because both formulas need
			// the old minimum.
			xRangeMax = Math.max(startx, endx) / bounds.width * xmax + xRangeMin;
			xRangeMin = Math.min(startx, endx) / bounds.width * xmax + xRangeMin;
			// Pixel y grows downward, so the lower box edge sets the new minimum; yRangeMin comes
			// first because both lines need the old yRangeMax.
			yRangeMin = yRangeMax - Math.max(starty, endy) / bounds.height * ymax;
			yRangeMax = yRangeMax - Math.min(starty, endy) / bounds.height * ymax;
		}
		// The box edges are collapsed on every release, whether or not a zoom took place.
		label1.setBounds(0, 0, 0, 0);
		label2.setBounds(0, 0, 0, 0);
		label3.setBounds(0, 0, 0, 0);
		label4.setBounds(0, 0, 0, 0);
		this.redraw();

	}

	protected void handleMouseMove(Event event) {
		if (drag) {
			if (event.x > plotArea.getBounds().x && event.y < plotArea.getBounds().height) {
				// Sorts the press point and the cursor into corners so the box can be drawn in any
				// drag direction, as four one-pixel edge labels.
				float xmin = startx > event.x ? event.x : startx;
				float xmax = startx > event.x ? startx : event.x;
				float ymin = starty > event.y ? event.y : starty;
				float ymax = starty > event.y ? starty : event.y;
				label1.setBounds((int) xmin, (int) ymin, (int) xmax - (int) xmin, 1);
				label2.setBounds((int) xmin, (int) ymax, (int) xmax - (int) xmin, 1);
				label3.setBounds((int) xmin, (int) ymin, 1, (int) ymax - (int) ymin);
				label4.setBounds((int) xmax, (int) ymin, 1, (int) ymax - (int) ymin);
			}
			// 鼠标一直在坐标轴上移动，把坐标轴向前或向后推移
			if (event.widget instanceof Chart) {
				// 鼠标点在y轴上
				if (event.x < plotArea.getBounds().x && event.x > 0) {
					for (IAxis yAxis : this.getAxes(SWT.VERTICAL)) {
						Range yRange = yAxis.getRange();
						double yStart = yAxis.getDataCoordinate(event.y);
						double yEnd = yAxis.getDataCoordinate(y);
						// Shifting by the data distance between the last and current pointer keeps
						// the value under the cursor: if the last y maps to 50 and the current to
						// 40, the range moves up by 10.
						yRange.lower = yRange.lower - yStart + yEnd;
						yRange.upper = yRange.upper - yStart + yEnd;
						yAxis.setRange(yRange);
						// The fields are moved too, or the next redraw would put the old range
						// back.
						yRangeMax = yRangeMax - yStart + yEnd;
						yRangeMin = yRangeMin - yStart + yEnd;
					}
					y = event.y;
				}
				// 鼠标点在x轴上
				else if (event.y > plotArea.getBounds().height) {
					for (IAxis xAxis : this.getAxes(SWT.HORIZONTAL)) {
						Range xRange = xAxis.getRange();
						double xStart = xAxis.getDataCoordinate(event.x);
						double xEnd = xAxis.getDataCoordinate(x);
						xRange.lower = xRange.lower - xStart + xEnd;
						xRange.upper = xRange.upper - xStart + xEnd;
						xAxis.setRange(xRange);
						xRangeMax = xRangeMax - xStart + xEnd;
						xRangeMin = xRangeMin - xStart + xEnd;
					}
					x = event.x;
				}
			}
			this.redraw();
		}
	}

	protected void handleMouseWheel(Event event) {
		for (IAxis yAxis : this.getAxes(SWT.VERTICAL)) {
			double coordinate = yAxis.getDataCoordinate(event.y);
			// A positive wheel count zooms in and any other count zooms out, centred on the data
			// value under the cursor.
			if (event.count > 0) {
				yAxis.zoomIn(coordinate);
			} else {
				yAxis.zoomOut(coordinate);
			}
			// The range left by the zoom is copied back into the fields so that redraw keeps it.
			this.yRangeMax = yAxis.getRange().upper;
			this.yRangeMin = yAxis.getRange().lower;
		}
		for (IAxis xAxis : this.getAxes(SWT.HORIZONTAL)) {
			double coordinate = xAxis.getDataCoordinate(event.x);
			if (event.count > 0) {
				xAxis.zoomIn(coordinate);
			} else {
				xAxis.zoomOut(coordinate);
			}
			this.xRangeMax = xAxis.getRange().upper;
			this.xRangeMin = xAxis.getRange().lower;
		} 
		this.redraw();
	}

	private IAxis[] getAxes(int orientation) {
		IAxis[] axes;
		// When the chart orientation matches the request the X axes are returned, otherwise the Y
		// axes, so in a vertical chart the two sets swap.
		if (this.getOrientation() == orientation) {
			axes = this.getAxisSet().getXAxes();
		} else {
			axes = this.getAxisSet().getYAxes();
		}
		return axes;
	}

	/**
	 * @param magneticData
	 * 点数多于线条数时不绘制，否则相邻两点连成一段线
	 */
	public void drawingMagneticLine(MagneticData magneticData) {
		if(magneticData == null){
			return;
		}
		List<MagneticPoint> pointMagnetics = magneticData.getMagneticlist();
		if(pointMagnetics.isEmpty()){
			return;
		}
		if(pointMagnetics.size() <= 0){
			return;
		}
		
		// Segment i goes into line series i, so the list needs at least as many series as there
		// are points.
		if(pointMagnetics.size() > magneticLines.size()){
			return;
		}
		
		double oldx = pointMagnetics.get(0).getFrequency();
		double oldy = pointMagnetics.get(0).getZHeight();

		// Each step joins point i-1 to point i. For points (10,1), (20,2), (30,3), series 1 gets x
		// {10,20}, y {1,2} and series 2 gets x {20,30}, y {2,3}.
		for(int i = 1;i < pointMagnetics.size();i++){
			ILineSeries tempLine = magneticLines.get(i);
			double newx = pointMagnetics.get(i).getFrequency();
			double newy = pointMagnetics.get(i).getZHeight();
			double[] x = { oldx,newx};
			double[] y = { oldy,newy};
			oldx = newx;
			oldy = newy;
			tempLine.setXSeries(x);
			tempLine.setYSeries(y);
		}

	}

	public void setCurveVisibleByState(int state) {
	}

	public void createMagneticLine(int points) {
		// Old series are deleted from the chart by id first, so the new ids "Measured0",
		// "Measured1" and so on can be created again.
		for(ILineSeries line : magneticLines){
			getSeriesSet().deleteSeries(line.getId());
		}
		magneticLines.clear();
		for(int i = 0;i < points;i++){
			ILineSeries sampleTempLine = (ILineSeries)this.getSeriesSet().createSeries(ISeries.SeriesType.LINE, "Measured" + i);
			// Only the first series appears in the legend, so the many segments show as one entry.
			if(i == 0){
				sampleTempLine.setVisibleInLegend(true);
			}else{
				sampleTempLine.setVisibleInLegend(false);
			}										
			sampleTempLine.setSymbolType(ILineSeries.PlotSymbolType.NONE);
			sampleTempLine.setLineColor(Display.getDefault().getSystemColor(SWT.COLOR_RED));
			sampleTempLine.setLineWidth(1); // 绘制线条宽度
			sampleTempLine.setAntialias(SWT.ON);// 设置抗锯齿
			magneticLines.add(sampleTempLine);
		}
	}
	
	public void redraw() {
		for(ILineSeries line : magneticLines){
			line.setVisible(true);
		}
		// An empty range on either axis is not applied; instead it is given a default span and the
		// next call applies it. With the starting values, y becomes 300 to 400 and x 0 to 200.
		if(yRangeMin != yRangeMax && xRangeMin != xRangeMax){
			xAxis.setRange(new Range(xRangeMin, xRangeMax));
			yAxis.setRange(new Range(yRangeMin, yRangeMax));
			super.redraw();
		}else{
			// 范围为空时给出默认跨度，不重绘
			yRangeMax = yRangeMin + 100;
			xRangeMax = xRangeMin + 200;
		}
	}
			
	private void showFull(){
		double x[] = null;
		double y[] = null;
		double xMin = Double.MAX_VALUE;
		double xMax = -Double.MAX_VALUE;
		double yMin = Double.MAX_VALUE;
		double yMax = -Double.MAX_VALUE;
		double temp = 0;
		// Only series holding exactly two points count toward the bounds; empty series are
		// skipped.
		for(ISeries series : magneticLines){
			x = series.getXSeries();
			if(x.length == 2){
				temp = Math.max(x[0],x[1]);
				if(temp > xMax){
					xMax = temp;
				}
				temp = Math.min(x[0],x[1]);
				if(temp < xMin){
					xMin = temp;
				}
			}
			y = series.getYSeries();
			if(y.length == 2){
				temp = Math.max(y[0],y[1]);
				if(temp > yMax){
					yMax = temp;
				}
				temp = Math.min(y[0],y[1]);
				if(temp < yMin){
					yMin = temp;
				}
			}
		}
		// Bounds get the same 20% margin as setXRange: segments spanning x 10 to 30 give 6 to 34.
		xRangeMin = xMin - (xMax - xMin)*0.2;
		xRangeMax = xMax + (xMax - xMin)*0.2;
		yRangeMin = yMin - (yMax - yMin)*0.2;
		yRangeMax = yMax + (yMax - yMin)*0.2;
		this.redraw();
	}

	/**
	 * Returns the live list, so changes made through it affect what this chart draws and deletes.
	 */
	public List<ILineSeries> getMagneticLines() {
		return magneticLines;
	}

	public void setMagneticLines(List<ILineSeries> magneticLines) {
		// The given list replaces the current one; the next createMagneticLine deletes its series
		// by id.
		this.magneticLines = magneticLines;
	}

}
