/*
 * Adds mouse and programmatic pan and zoom to an SWTChart chart, keeping the visible window inside
 * bounds taken from the plotted data. The constructor routes wheel, move, down and up events to
 * this object. A left press starts a drag, each move pans, and any release ends it. Dragging or
 * scrolling in the strip below the plot area acts on x, and in the strip left of it acts on y. The
 * show-range fields mirror the axis ranges and are clamped against the data-range fields, so
 * initialRange must run after series are added and before any pan or zoom.
 */
package com.solrotra.nmr.sequence.shapekit.chart;

import java.text.DecimalFormat;

import org.swtchart.Chart;
import org.swtchart.IAxis;
import org.swtchart.ISeries;
import org.swtchart.Range;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

public class SimulationChart extends Chart implements MouseWheelListener{
	
	//绘图区域的位置和大小
	private Composite plotArea = null;
	
	//可见区域坐标的最大和最小值
	private double xShowRangeMax = 0.0;
	/**
	 * Visible window on each axis. Every pan and zoom updates these values and then pushes them to
	 * the axis, so they must stay in step with the axis ranges.
	 */
	private double xShowRangeMin = 0.0;
	private double yShowRangeMax = 0.0;
	private double yShowRangeMin = 0.0;
	
	//数据坐标的最大和最小值
	double xDataRangeMin;
	/**
	 * Bounds set by initialRange. Until it runs they stay 0.0, and every clamp then pulls the
	 * window toward 0.0.
	 */
	double xDataRangeMax;
	double yDataRangeMin;
	double yDataRangeMax;
	//x、y轴对象
	private IAxis xAxis = null;
	/**
	 * First x and y axes, the ones whose ranges are set directly.
	 */
	private IAxis yAxis = null;
	
	//用于鼠标拖动波形
	private int x = 0;
	/**
	 * Pixel position of the last press or handled move. Drag deltas are measured from here, and it
	 * is then advanced so each move is incremental.
	 */
	private int y = 0;
	//标记是否进行拖动
	private boolean drag = false;
	
	public SimulationChart(Composite parent, int style) {
		super(parent, style);
		// init needs the fully built chart, so it runs after the superclass constructor.
		init();
	}

	private void init() {
		//获得plotArea控件
		plotArea = this.getPlotArea();
		//给chart添加鼠标滚轮监听
		this.addMouseWheelListener(this);
		//监听这chart的一些事件
		this.addListener(SWT.MouseMove, this);
		// The chart is its own listener, so these three event types reach handleEvent.
		this.addListener(SWT.MouseDown, this);
		this.addListener(SWT.MouseUp, this);
		//获得x、y轴，并设置属性
        xAxis = this.getAxisSet().getXAxis(0);
        xAxis.getTitle().setText("");
        //设置轴颜色
        xAxis.getTitle().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        xAxis.getTick().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        yAxis = this.getAxisSet().getYAxis(0);
        yAxis.getTitle().setText("");
        //设置轴颜色
        yAxis.getTitle().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        yAxis.getTick().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        //设置数据显示格式
        yAxis.getTick().setFormat(new DecimalFormat("###0.00"));
        
        this.redraw();
	}
	
	/**
	 * 事件处理
	 */
	@Override
	public void handleEvent(Event event) {
		// Superclass handling runs first. A mouse move then falls through to the Selection case,
		// so handleSelectionEvent also runs on every move.
		super.handleEvent(event);
		switch (event.type) {
		case SWT.MouseUp:
			handleMouseUp(event);
			break;
		case SWT.MouseDown:
			handleMouseDown(event);
			break;
		case SWT.MouseMove:
			handleMouseMove(event);
			//继续执行Selection的处理
		case SWT.Selection:
			handleSelectionEvent(event);
			break;
		}
	}
	private void handleSelectionEvent(Event event) {
		//先留着......................
	}
	private void handleMouseMove(Event event) {
		// drag is set only by a left press, so moves without a held left button do nothing here.
		if(drag)//判断是否要拖动
		{
			Point plotSize = plotArea.getSize();
			Point chartSize = this.getSize();
			Point plotLocation = plotArea.getLocation();
			// 横向拉升
			if (event.y > plotLocation.y + plotSize.y
					&& event.y < chartSize.y) {
				// Both pixels are converted to data values, so move is the data distance dragged.
				// Example: a window of [10,30] inside [0,100] with move -15 becomes [-5,15]; the
				// low clamp sets min to 0 and undoes the shift on max, leaving [0,30].
				double x1 = xAxis.getDataCoordinate(event.x);
				double x2 = xAxis.getDataCoordinate(x);
				double move = x2 - x1;
				xShowRangeMax += move;
				xShowRangeMin += move;
				if (xShowRangeMin < xDataRangeMin) {
					xShowRangeMin = xDataRangeMin;
					xShowRangeMax -= move;
				}
				if (xShowRangeMax > xDataRangeMax) {
					xShowRangeMax = xDataRangeMax;
					xShowRangeMin -= move;
				}
				// The anchor advances even when the window was clamped.
				x = event.x;
				try {
					// A range the axis rejects is caught and printed, and the show fields keep the
					// rejected values.
					xAxis.setRange(new Range(xShowRangeMin,xShowRangeMax));
				} catch (IllegalArgumentException e) {
					System.out.println("mouse move -- Illegal X range : "
							+ xShowRangeMin + " " + xShowRangeMax);
				}
			}
			// 纵向拉升
			else if (event.x > 0 && event.x < plotLocation.x) {
				double y1 = yAxis.getDataCoordinate(event.y);
				double y2 = yAxis.getDataCoordinate(y);
				yShowRangeMax = yShowRangeMax - y1 + y2;
				yShowRangeMin = yShowRangeMin - y1 + y2;
				if (yShowRangeMin < yDataRangeMin) {
					yShowRangeMin = yDataRangeMin;
					yShowRangeMax = yShowRangeMax + y1 - y2;
				}
				if (yShowRangeMax > yDataRangeMax) {
					yShowRangeMax = yDataRangeMax;
					yShowRangeMin = yShowRangeMin + y1 - y2;
				}
				y = event.y;
				try {
					yAxis.setRange(new Range(yShowRangeMin,
							yShowRangeMax));
				} catch (IllegalArgumentException e) {
					System.out.println("mouse move -- Illegal Y range : "
							+ xShowRangeMin + " " + xShowRangeMax);
				}
			}
			this.redraw();
		}
	}
	private void handleMouseUp(Event event) {
		// A release of any button ends the drag.
		drag = false;
	}
	private void handleMouseDown(Event event) {
		// Only the left button starts a drag; other buttons leave the anchor untouched.
		if(event.button == 1)//鼠标左键按下
		{
			x = event.x;
			y = event.y;
			drag = true;
		}
	}
	public void mouseScrolled(MouseEvent event) {
		Point plotSize = plotArea.getSize();
		Point chartSize = this.getSize();
		Point plotLocation = plotArea.getLocation();
		//判断是横向还是纵向缩放
		if (event.y > plotLocation.y + plotSize.y && event.y < chartSize.y) {
			//完成对应轴的滚轮滚动缩放
			for (IAxis axis : getAxes(SWT.HORIZONTAL)) {
				// A positive count zooms in and any other count zooms out, centered on the data
				// value under the cursor.
				double coordinate = axis.getDataCoordinate(event.x);
				if (event.count > 0) {
					axis.zoomIn(coordinate);
				} else {
					axis.zoomOut(coordinate);
				}
				//获得轴的范围
				xShowRangeMax = axis.getRange().upper;
				// With several axes, the last axis's range ends up in the show fields.
				xShowRangeMin = axis.getRange().lower;
			}
			//判断是否远远超出原始数据，是则变化量调整为与原数据同步
			if (xShowRangeMin < xDataRangeMin) {
				// Clamping trims only the side that overflows, so zooming out past the data ends
				// leaves that side exactly at the data bound.
				xShowRangeMin = xDataRangeMin;
			}
			if (xShowRangeMax > xDataRangeMax) {
				xShowRangeMax = xDataRangeMax;
			}
		} else if (event.x > 0 && event.x < plotLocation.x) {
			for (IAxis axis : getAxes(SWT.VERTICAL)) {
				double coordinate = axis.getDataCoordinate(event.y);
				if (event.count > 0) {
					axis.zoomIn(coordinate);
				} else {
					axis.zoomOut(coordinate);
				}
				yShowRangeMax = axis.getRange().upper;
				yShowRangeMin = axis.getRange().lower;
			}
			if (yShowRangeMin < yDataRangeMin) {
				yShowRangeMin = yDataRangeMin;
			}
			if (yShowRangeMax > yDataRangeMax) {
				yShowRangeMax = yDataRangeMax;
			}
		}
		// Both axes are reset from the show fields wherever the cursor is. Over the plot area
		// neither branch runs, and the stored window is reapplied.
		try {
			yAxis.setRange(new Range(yShowRangeMin, yShowRangeMax));
		} catch (IllegalArgumentException e) {
			System.out.println("mouse wheel -- Illegal  Y range : "
					+ xShowRangeMin + " " + xShowRangeMax);
		}
		try {
			xAxis.setRange(new Range(xShowRangeMin, xShowRangeMax));
		} catch (IllegalArgumentException e) {
			System.out.println("mouse wheel -- Illegal  X range : "
					+ xShowRangeMin + " " + xShowRangeMax);
		}
		this.redraw();
	}
	/**
	 * Same zoom as mouseScrolled, reading the position and count from an SWT Event.
	 */
	private void handleMouseWheel(Event event) {
		Point plotSize = plotArea.getSize();
		Point chartSize = this.getSize();
		Point plotLocation = plotArea.getLocation();
		//判断是横向还是纵向缩放
		if (event.y > plotLocation.y + plotSize.y && event.y < chartSize.y) {
			//完成对应轴的滚轮滚动缩放
			for (IAxis axis : getAxes(SWT.HORIZONTAL)) {
				double coordinate = axis.getDataCoordinate(event.x);
				if (event.count > 0) {
					axis.zoomIn(coordinate);
				} else {
					axis.zoomOut(coordinate);
				}
				//获得轴的范围
				xShowRangeMax = axis.getRange().upper;
				xShowRangeMin = axis.getRange().lower;
			}
			//判断是否远远超出原始数据，是则变化量调整为与原数据同步
			if (xShowRangeMin < xDataRangeMin) {
				xShowRangeMin = xDataRangeMin;
			}
			if (xShowRangeMax > xDataRangeMax) {
				xShowRangeMax = xDataRangeMax;
			}
		} else if (event.x > 0 && event.x < plotLocation.x) {
			for (IAxis axis : getAxes(SWT.VERTICAL)) {
				double coordinate = axis.getDataCoordinate(event.y);
				if (event.count > 0) {
					axis.zoomIn(coordinate);
				} else {
					axis.zoomOut(coordinate);
				}
				yShowRangeMax = axis.getRange().upper;
				yShowRangeMin = axis.getRange().lower;
			}
			if (yShowRangeMin < yDataRangeMin) {
				yShowRangeMin = yDataRangeMin;
			}
			if (yShowRangeMax > yDataRangeMax) {
				yShowRangeMax = yDataRangeMax;
			}
		}
		try {
			yAxis.setRange(new Range(yShowRangeMin, yShowRangeMax));
		} catch (IllegalArgumentException e) {
			System.out.println("mouse wheel -- Illegal  Y range : "
					+ xShowRangeMin + " " + xShowRangeMax);
		}
		try {
			xAxis.setRange(new Range(xShowRangeMin, xShowRangeMax));
		} catch (IllegalArgumentException e) {
			System.out.println("mouse wheel -- Illegal  X range : "
					+ xShowRangeMin + " " + xShowRangeMax);
		}
		this.redraw();
	}

	/**
	 * For a horizontally oriented chart, HORIZONTAL selects the x axes and VERTICAL the y axes; a
	 * vertical chart swaps them.
	 */
	private IAxis[] getAxes(int direction) {
        IAxis[] axes;
        if (getOrientation() == direction) {
            axes = getAxisSet().getXAxes();
        } else {
            axes = getAxisSet().getYAxes();
        }
        return axes;
    }
	@Override
	public void redraw() {
		super.redraw();
	}
	 /**
	   * 获取数组中的最大数值和最小数值
	   */
	  private double[] findMinMax(double[] arr) {
		    double[] minmax = new double[2];
		    // Starting from the first element means an empty array throws
		    // ArrayIndexOutOfBoundsException. The result is {min, max}.
		    double min = arr[0];
		    double max = arr[0];
		    for (double num : arr) {
		      if (num < min) {
		        min = num;
		      }
		      if (num > max) {
		        max = num;
		      }
		    }
		    minmax[0] = min;
		    minmax[1] = max;
		    return minmax;
	  }
	  
	  //初始化最大最小值
	  public void initialRange(Range yableRange) {
		// 获取整个Chart的Series
		ISeries[] seriesArr = getSeriesSet().getSeries();
		double[] dataX = null;
		// 获取整个Chart中x轴数据的最大最小值
		xDataRangeMin = seriesArr[0].getXSeries()[0];
		xDataRangeMax = seriesArr[0].getXSeries()[seriesArr[0]
				.getXSeries().length - 1];
		// The y bounds come from the caller, not from the data.
		yDataRangeMin = yableRange.lower;
		yDataRangeMax = yableRange.upper;
		for (ISeries ser : seriesArr) {
			dataX = ser.getXSeries();
			xDataRangeMin = (dataX[0] < xDataRangeMin) ? dataX[0]
					: xDataRangeMin;
			xDataRangeMax = (dataX[dataX.length - 1] > xDataRangeMax) ? dataX[dataX.length - 1]
					: xDataRangeMax;
			// These are reset on each pass, and the final pass leaves the window equal to the full
			// data range.
			xShowRangeMax = xDataRangeMax;
			xShowRangeMin = xDataRangeMin;
			yShowRangeMax = yDataRangeMax;
			yShowRangeMin = yDataRangeMin;
		}
		xAxis.setRange(new Range(xShowRangeMin, xShowRangeMax));
		yAxis.setRange(yableRange);
		this.redraw();
	}
	
	//横向缩放
	public void zoom_X(int flag) {
		for (IAxis axis : getAxes(SWT.HORIZONTAL)) {
			if (flag == 1) {
				// A flag of 1 zooms in and -1 zooms out around the window's center. Any other
				// value only resyncs the show fields from the axis.
				axis.zoomIn((xShowRangeMax + xShowRangeMin) / 2.0);
			} else if (flag == -1) {
				axis.zoomOut((xShowRangeMax + xShowRangeMin) / 2.0);
			}
			xShowRangeMax = axis.getRange().upper;
			xShowRangeMin = axis.getRange().lower;
		}
		if (xShowRangeMin < xDataRangeMin) {
			xShowRangeMin = xDataRangeMin;
		}
		if (xShowRangeMax > xDataRangeMax) {
			xShowRangeMax = xDataRangeMax;
		}
		// This call is not guarded, so a rejected range propagates IllegalArgumentException to the
		// caller.
		xAxis.setRange(new Range(xShowRangeMin, xShowRangeMax));
		this.redraw();
	}
	
	//纵向缩放
	public void zoom_Y(int flag) {
		for (IAxis axis : getAxes(SWT.VERTICAL)) {
			if (flag == 1) {
				// Here a flag of 1 zooms out and -1 zooms in, the reverse of zoom_X.
				axis.zoomOut((yShowRangeMax + yShowRangeMin) / 2.0);
			} else if (flag == -1) {
				axis.zoomIn((yShowRangeMax + yShowRangeMin) / 2.0);
			}
			yShowRangeMax = axis.getRange().upper;
			yShowRangeMin = axis.getRange().lower;
		}
		if (yShowRangeMin < yDataRangeMin) {
			yShowRangeMin = yDataRangeMin;
		}
		if (yShowRangeMax > yDataRangeMax) {
			yShowRangeMax = yDataRangeMax;
		}
		yAxis.setRange(new Range(yShowRangeMin, yShowRangeMax));
		this.redraw();
	}
	
	//纵向移动
	public void moveVertical(double y) {
		//获取当前可见坐标轴范围
		Range yablRange = yAxis.getRange();
		//获取y坐标轴的起点和终点坐标
		double start_y = yAxis.getDataCoordinate(0);
		// The cast drops any fraction. The pixel offset becomes a data delta: if pixel 0 maps to
		// 5.0 and pixel 20 maps to 4.0, move_c is -1.0 and both bounds drop by 1.0.
		double end_y = yAxis.getDataCoordinate((int) y);
		double move_c = end_y - start_y;
		//根据拖动间隔进行纵向绘图区值的变化
		yablRange.lower += move_c;
		yablRange.upper += move_c;
		// This shifted range is applied, then overwritten by the final setRange.
		yAxis.setRange(yablRange);
		
		yShowRangeMax += move_c;
		yShowRangeMin += move_c;

		// 超出数据大小范围修改
		if (yShowRangeMin < yDataRangeMin) {
			yShowRangeMin -= move_c;
			yShowRangeMax -= move_c;
		}
		if (yShowRangeMax > yDataRangeMax) {
			yShowRangeMax -= move_c;
			yShowRangeMin -= move_c;
		}
		yAxis.setRange(new Range(yShowRangeMin, yShowRangeMax));
		this.redraw();
	}

	//横向移动
	public void moveHorizontal(double x) {
		// Same as moveVertical on x: the offset becomes the data distance between pixel 0 and
		// pixel x.
		Range xableRange = xAxis.getRange();
		double start_x = xAxis.getDataCoordinate(0);
		double end_x = xAxis.getDataCoordinate((int) x);
		double move_c = end_x - start_x;
		xableRange.lower += move_c;
		xableRange.upper += move_c;
		xAxis.setRange(xableRange);

		xShowRangeMax += move_c;
		xShowRangeMin += move_c;

		// 超出数据大小范围修改
		if (xShowRangeMin < xDataRangeMin) {
			xShowRangeMin -= move_c;
			xShowRangeMax -= move_c;
		}
		if (xShowRangeMax > xDataRangeMax) {
			xShowRangeMax -= move_c;
			xShowRangeMin -= move_c;
		}
		// Unguarded, so a rejected range throws IllegalArgumentException to the caller.
		xAxis.setRange(new Range(xShowRangeMin, xShowRangeMax));
		this.redraw();
	}
}
