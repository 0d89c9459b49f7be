/*
 * Extends an SWTChart chart so the user can pan and zoom with the mouse. Dragging inside the plot
 * shifts both first axes, dragging in a strip along the bottom or left edge shifts only that axis,
 * and the wheel zooms about the pointer over the plot or next to either axis. Plot-area events and
 * wheel events on the chart itself all go through handleEvent, which routes them by type. A left
 * press records the start point and start ranges, each move recomputes ranges from those saved
 * values, and the release clears the drag flags. Hot-zone rectangles are rebuilt on resize, paint
 * and every move, and validateRange keeps each drag and zoom result at least MIN_RANGE_SPAN wide.
 */
package com.solrotra.nmr.instrument.magnetctrl.manualshim.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.swtchart.Chart;
import org.swtchart.IAxis;
import org.swtchart.Range;

/**
 * shim差值编辑Chart
 */
public class ShimDiffChart extends Chart implements PaintListener{
	
	// 边框热区宽度
	private static final int AXIS_HOT_ZONE = 40;
	/**
	 * Applied by validateRange after every drag and wheel zoom; resetToDefaultRange sets its
	 * ranges without this check.
	 */
	private static final double MIN_RANGE_SPAN = 0.001;// 最小范围跨度
	
	// 当前鼠标悬停的坐标轴
	private IAxis hoveredAxis = null;
	// 正在拖动的坐标轴
	private IAxis draggedAxis = null;
	
	// 详细拖动信息
	private Point dragStartPoint;
	/**
	 * Start range of the single dragged axis, so each move offsets from the range at press time
	 * rather than from the previous move, and rounding does not build up.
	 */
	private double dragStartRangeLower;
	private double dragStartRangeUpper;
	private Range dragStartXRange;  // x轴起始范围
	private Range dragStartYRange;  // y轴起始范围
	/**
	 * Set by a left press on an axis zone or inside the plot respectively, and both cleared by the
	 * left release; one press sets at most one of them.
	 */
	private boolean isDraggingAxis = false;
	private boolean isDraggingAll = false;
	
	// 预计算的区域
	private Rectangle plotAreaBounds;
	/**
	 * In plot-area coordinates; updateAreaEstimates sizes them.
	 */
	private Rectangle xAxisLabelArea;
	private Rectangle yAxisLabelArea;
	
	public ShimDiffChart(Composite parent, int style) {
		super(parent, style);
		init();
	}
	
	/**
	 * The chart is its own listener, so plot-area mouse, wheel and resize events and wheel events
	 * on the chart frame all reach handleEvent. For wheel zooming, event.widget tells the two
	 * sources apart.
	 */
	private void init() {
		getLegend().setVisible(false);
		getTitle().setVisible(false);
		
		Composite plots = getPlotArea();
		// 绑定事件监听
		plots.addListener(SWT.MouseMove, this);
		plots.addListener(SWT.MouseDown, this);
		plots.addListener(SWT.MouseUp, this);
		plots.addListener(SWT.MouseWheel, this);
		plots.addListener(SWT.Resize, this);
		
		this.addListener(SWT.MouseWheel, this);
		plots.addPaintListener(this);
		
		// 初始化区域估算
        updateAreaEstimates();
	}
	
	private void updateAreaEstimates() {
        // Zones are kept in plot-area coordinates, matching the mouse events from the plot area.
        plotAreaBounds = getPlotArea().getClientArea();
        // Example: a 400 x 300 plot gives an X zone (0, 300, 400, 40) and a Y zone
        // (-40, 0, 40, 300).
        xAxisLabelArea = new Rectangle(
            plotAreaBounds.x,
            plotAreaBounds.y + plotAreaBounds.height,
            plotAreaBounds.width,
            AXIS_HOT_ZONE
        );
        yAxisLabelArea = new Rectangle(
            plotAreaBounds.x - AXIS_HOT_ZONE,
            plotAreaBounds.y,
            AXIS_HOT_ZONE,
            plotAreaBounds.height
        );
    }
	
	@Override
	public void handleEvent(Event event) {
		// The base Chart handling runs first, then the event is routed by type.
		super.handleEvent(event);
		
		switch (event.type) {
		case SWT.MouseDown:
			handleMouseDownEvent(event);
            break;
		case SWT.MouseUp:
			handleMouseUpEvent(event);
            break;
		case SWT.MouseMove:
			handleMouseMoveEvent(event);
            break;
		case SWT.Resize:
	        updateAreaEstimates();
	        break;
		case SWT.MouseWheel:
			handleMouseWheelEvent(event);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 分区感知的鼠标移动事件处理
	 * @param event
	 */
	private void handleMouseMoveEvent(Event event) {
	    // Recomputed here as well as on resize and paint, so hit tests use the current plot size.
	    updateAreaEstimates();
	    // 1. 优先检测坐标轴区域
	    detectHoveredAxis(event.x, event.y);
	    
	    // detectHoveredAxis runs just above and clears hoveredAxis on each move. So an axis drag
	    // only changes the range while the pointer stays inside the zone of the dragged axis.
	    if (isDraggingAxis && dragStartPoint != null && hoveredAxis != null && hoveredAxis == draggedAxis) {
	        // 拖动轴处理
	        int pixelDelta;
	        // Screen y grows downward, so the Y difference is reversed to make an upward drag
	        // positive, matching increasing axis values.
	        if (hoveredAxis.getDirection() == IAxis.Direction.X) {
	            pixelDelta = event.x - dragStartPoint.x;
	        } else {
	            pixelDelta = dragStartPoint.y - event.y;
	        }
	        
	        // Example: a range of 0 to 100 on a 400 px wide plot, dragged 40 px right, gives a
	        // delta of 10 and a new range of -10 to 90.
	        double dataDelta = calculateDataDelta(pixelDelta);
	        // Both ends move by the same amount, so the span is kept. Subtracting makes the
	        // content follow the pointer.
	        double newLower = dragStartRangeLower - dataDelta;
	        double newUpper = dragStartRangeUpper - dataDelta;
	        
	        Range newRange = validateRange(new Range(newLower, newUpper));
	        hoveredAxis.setRange(newRange);
	        redraw();
	    }
	    
	    if (isDraggingAll && dragStartPoint != null) {
	        // 计算相对于拖动起始点的固定偏移量
	        int deltaX = event.x - dragStartPoint.x;
	        int deltaY = event.y - dragStartPoint.y;
	        
	        // 获取当前坐标轴范围
	        IAxis xAxis = getAxisSet().getXAxis(0);
	        IAxis yAxis = getAxisSet().getYAxis(0);
	        
	        // 计算基于当前范围跨度的数据偏移
	        double xDelta = calculateDataDeltaForAxis(xAxis, deltaX);
	        double yDelta = calculateDataDeltaForAxis(yAxis, -deltaY); // Y轴方向调整
	        
	        // 计算新范围（基于拖动起始范围）
	        Range newXRange = new Range(
	            dragStartXRange.lower - xDelta,
	            dragStartXRange.upper - xDelta
	        );
	        Range newYRange = new Range(
	            dragStartYRange.lower - yDelta,
	            dragStartYRange.upper - yDelta
	        );
	        
	        // 应用新范围
	        xAxis.setRange(validateRange(newXRange));
	        yAxis.setRange(validateRange(newYRange));
	        
	        redraw();
	    }
	}
	
	/**
	 * The X zone is tested first, so it wins in the bottom-left corner where the two zones
	 * overlap. The cursor shows the drag direction: a four-way cursor over the rest of the plot
	 * and the default cursor elsewhere.
	 */
	private void detectHoveredAxis(int x, int y) {
	    hoveredAxis = null;
	    // 检测X轴区域
	    if (isInXAxisArea(x, y)) {
	        hoveredAxis = getAxisSet().getXAxis(0);
	        getPlotArea().setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_SIZEWE));
	        return;
	    }
	    
	    // 检测Y轴区域
	    if (isInYAxisArea(x, y)) {
	        hoveredAxis = getAxisSet().getYAxis(0);
	        getPlotArea().setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_SIZENS));
	        return;
	    }
	    
	    // 默认区域
	    if (plotAreaBounds.contains(x, y)) {
	        getPlotArea().setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_SIZEALL));
	    } else {
	        getPlotArea().setCursor(null);
	    }
	}
	
	/**
	 * Besides the label rectangle, any point whose y lies in the 20 px band ending at the plot's
	 * bottom edge counts, whatever its x. For a 300 px tall plot that is y 280 to 300, so the
	 * lowest strip of the plot itself drags the X axis instead of panning.
	 */
	private boolean isInXAxisArea(int x, int y) {
	    // 当前扩展区域
	    if (y >= plotAreaBounds.y + plotAreaBounds.height - 20 &&
	        y <= plotAreaBounds.y + plotAreaBounds.height) {
	        return true;
	    }
	    // 完整标签区域
	    if (xAxisLabelArea.contains(x, y)) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Likewise, any point with x from 20 px left of the plot edge up to the edge itself counts for
	 * any y, in addition to the label rectangle.
	 */
	private boolean isInYAxisArea(int x, int y) {
	    // 当前扩展区域
	    if (x >= plotAreaBounds.x - 20 &&
	        x <= plotAreaBounds.x) {
	        return true;
	    }
	    // 完整标签区域
	    if (yAxisLabelArea.contains(x, y)) {
	    	return true;
	    }
	    return false;
	}
	
	/**
	 * 计算数据差异
	 * @param pixelDelta
	 * @return
	 */
	private double calculateDataDelta(int pixelDelta) {
		Range range = hoveredAxis.getRange();
	    double rangeSpan = range.upper - range.lower;
	    double plotSize = (hoveredAxis.getDirection() == IAxis.Direction.X) ? 
	                      plotAreaBounds.width : plotAreaBounds.height;
	    return (pixelDelta * rangeSpan) / plotSize;
	}
	
	/**
	 * Same conversion for an explicit axis, used by the whole-plot pan where no axis is hovered.
	 */
	private double calculateDataDeltaForAxis(IAxis axis, int pixelDelta) {
	    Range range = axis.getRange();
	    double rangeSpan = range.upper - range.lower;
	    double plotSize = (axis.getDirection() == IAxis.Direction.X) ? 
	                      plotAreaBounds.width : plotAreaBounds.height;
	    return (pixelDelta * rangeSpan) / plotSize;
	}
	
	private void handleMouseDownEvent(Event event) {
	    if (event.button == 1) { // 仅处理左键
	        // 轴拖动优先级更高
	        if (hoveredAxis != null) {
	            dragStartPoint = new Point(event.x, event.y);
	            Range range = hoveredAxis.getRange();
	            dragStartRangeLower = range.lower;
	            dragStartRangeUpper = range.upper;
	            draggedAxis = hoveredAxis;
	            isDraggingAxis = true;
	        } 
	        // 若在绘图区域内，允许拖动所有内容
	        else if (plotAreaBounds.contains(event.x, event.y)) {
	            dragStartPoint = new Point(event.x, event.y);
	            // 保存当前范围值
	            dragStartXRange = getAxisSet().getXAxis(0).getRange();
	            dragStartYRange = getAxisSet().getYAxis(0).getRange();
	            isDraggingAll = true;
	        }
	    }
	}
	
	/**
	 * draggedAxis and the saved ranges are left as they are; the next press overwrites them before
	 * a drag flag is set again.
	 */
	private void handleMouseUpEvent(Event event) {
	    if (event.button == 1) {
	        dragStartPoint = null;
	        isDraggingAxis = false;
	        isDraggingAll = false;
	        getPlotArea().setCursor(null);
	    }
	}

	/**
	 * 滚轮事件缩放
	 * @param event
	 */
	private void handleMouseWheelEvent(Event event) {
		// Example: with the plot at (50, 10), sized 400 x 300, in a 460 x 360 chart, the X branch
		// needs 310 < y < 360. The Y branch needs an event from the chart frame with 0 < x < 50,
		// and the plot branch needs an event from the plot area inside its bounds. Each zoom is
		// about the data coordinate under the pointer, and a count of 0 or below zooms out.
		Point plotSize = getPlotArea().getSize();
		Point chartSize = getSize();
		Point plotLoc = getPlotArea().getLocation();

		// x 轴控件区域
		if (event.y > plotLoc.y + plotSize.y && event.y < chartSize.y) {
			// Every X axis zooms here, unlike the plot branch, which touches only the first X and
			// Y axes.
			for (IAxis axis : getAxes(SWT.HORIZONTAL)) {
				// 计算相对坐标并应用缩放
				double coordinate = axis.getDataCoordinate(event.x);
				if (event.count > 0) { // 滚轮向上（放大）
					axis.zoomIn(coordinate);
				} else { // 滚轮向下（缩小）
					axis.zoomOut(coordinate);
				}

				// 范围调整
				axis.setRange(validateRange(axis.getRange()));
			}
			redraw();
			return;
		}

		// y 轴控件区域
		if (event.widget == this && event.x > 0 && event.x < plotLoc.x) {
			for (IAxis axis : getAxes(SWT.VERTICAL)) {

				// 计算相对坐标并应用缩放
				double coordinate = axis.getDataCoordinate(event.y);
				if (event.count > 0) { // 滚轮向上（放大）
					axis.zoomIn(coordinate);
				} else { // 滚轮向下（缩小）
					axis.zoomOut(coordinate);
				}

				// 范围调整
				axis.setRange(validateRange(axis.getRange()));
			}
			redraw();
			return;
		}

		// 绘图区域
		if (event.widget != this && plotAreaBounds.contains(event.x, event.y)) {
			IAxis xAxis = getAxisSet().getXAxis(0);
			IAxis yAxis = getAxisSet().getYAxis(0);

			double centerX = xAxis.getDataCoordinate(event.x);
			double centerY = yAxis.getDataCoordinate(event.y);

			if (event.count > 0) { // 滚轮向上（放大）
				xAxis.zoomIn(centerX);
				yAxis.zoomIn(centerY);
			} else { // 滚轮向下（缩小）
				xAxis.zoomOut(centerX);
				yAxis.zoomOut(centerY);
			}

			xAxis.setRange(validateRange(xAxis.getRange()));
			yAxis.setRange(validateRange(yAxis.getRange()));
			redraw();
			return;
		}

	}

	/**
	 * Any orientation other than SWT.HORIZONTAL yields the Y axes.
	 */
	private IAxis[] getAxes(int orientation) {
		IAxis[] axes;
		if (orientation == SWT.HORIZONTAL) {
			axes = getAxisSet().getXAxes();
		} else {
			axes = getAxisSet().getYAxes();
		}
		return axes;
	}
	
	/**
	 * 验证拖动后的新范围
	 * @param range
	 * @return
	 */
	private Range validateRange(Range range) {
		// A span below the minimum, including a reversed range, is replaced by one exactly
		// MIN_RANGE_SPAN wide around its midpoint; for example, 5.0 to 5.0004 becomes 4.9997 to
		// 5.0007.
		double span = range.upper - range.lower;
		if (span < MIN_RANGE_SPAN) {
			double center = (range.lower + range.upper) / 2;
			return new Range(center - MIN_RANGE_SPAN / 2,
					center + MIN_RANGE_SPAN / 2);
		}
		return range;
	}

	/**
	 * Rebuilds the hot zones on each plot repaint; drawing itself is left to the chart.
	 */
	@Override
	public void paintControl(PaintEvent e) {
		// 在重绘时更新所有区域估算
        updateAreaEstimates();
	}
	
	/**
	 * 重置坐标轴至默认范围
	 */
	public void resetToDefaultRange() {
	    // Resets only the first X and Y axes, to 0..100 and -10..10, without passing through
	    // validateRange.
	    IAxis xAxis = getAxisSet().getXAxis(0);
	    IAxis yAxis = getAxisSet().getYAxis(0);
	    
	    // 定义默认范围
	    Range defaultXRange = getDefaultXRange();
	    Range defaultYRange = getDefaultYRange();
	    
	    xAxis.setRange(defaultXRange);
	    yAxis.setRange(defaultYRange);
	    redraw();
	}

	/**
	 * 获取X轴默认范围
	 * @return
	 */
	private Range getDefaultXRange() {
	    return new Range(0, 100); // 默认0-100区间
	}

	/**
	 * 获取Y轴默认范围
	 * @return
	 */
	private Range getDefaultYRange() {
	    return new Range(-10, 10); // 默认-10到10区间
	}
	
	
}
