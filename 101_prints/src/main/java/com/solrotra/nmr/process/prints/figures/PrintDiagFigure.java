/*
 * Draws one trace of a Trace's real or imaginary data as a polyline in a draw2d figure for
 * printing, with a trace-index label and optional titles. Setters store display settings. Those
 * that change the trace, the x range, yScale, real/imag or coorHelper set canSelected, so the next
 * paint re-picks the indices to draw; coordinate setters also fire COORDINATE_CHANGE. On each
 * paint, setupCoordinateTf rebuilds the CoordinateTf from the bounds, coorHelper, yScale, yOffset,
 * the x range and the print zoom ratio. selectPoints then picks indices through SelectIndexUtils,
 * searchMaxIndex finds the largest-magnitude one, and transformPoints turns them into pixels.
 * Query methods such as getPoints, getY and getIndexByX read the ctf and selectedIndexs left by
 * the last paint or getCoordinateTf call.
 */
package com.solrotra.nmr.process.prints.figures;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.figures.helper.SelectIndexUtils;
import com.solrotra.nmr.process.diagram.layouts.CoordinateTf;
import com.solrotra.nmr.process.prints.layout.PrintHorizontalXYLayout;
import com.solrotra.nmr.process.prints.utils.PrintResolutionRatio;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.slf4j.Logger;

public class PrintDiagFigure extends Figure {
	/**
	 * Property name fired by setYScale, setYOffset and setXRange when a value changes, and by
	 * selectPoints when it recomputes the indices.
	 */
	public final static String COORDINATE_CHANGE = "Coordinate_Change";
	
	protected Logger log = LoggerFactory.getLogger(getClass());
	
	private Trace trace;
	
	// 上一次的坐标是否改变了
	private boolean canSelected = false;
	
	private CoordinateTf ctf;
	/**
	 * Bounds at the last recompute. It starts empty, so the first paint with real bounds always
	 * recomputes.
	 */
	private Rectangle oldBounds = new Rectangle(0, 0, 0, 0);
	
	// 被选择的点
	private List<Integer> selectedIndexs = null;
	// 点
	PointList points = new PointList();
	private List<Point2D.Double> awtPoints = null;

	private int traceIndex = -1;

	/**
	 * An index into the data array, not a position in selectedIndexs.
	 */
	private int maxIndex; // 最大点的index
	
	// Y坐标
	private Map<String, Float> coorHelper;

	// 垂直像素的缩放比率
	private double yScale = 1;
	// y轴的偏移
	private int yOffset = 0;

	// 开始点
	private float startX;
	// 结束点
	private float endX;
	// 开始结束数据点的最大最小值
	private float[] maxMin;
	// 会否显示实数部分
	private boolean real = true;
	// trace title
	private String title;
	
	private String deptTile="";
	// 是否显示 trace title
	private boolean showTitle = false;
	// trace title color
	private Color titleColor = ColorConstants.red;
	
	// 显示的时候，选中为绿色
	private boolean selected = false;
	
	private Font titleFont = ResourcesBuffer.getFont("Arial", 12, SWT.ITALIC);
	private Font traceIndexFont = ResourcesBuffer.getFont("Arial", 10, SWT.BOLD);
	
	// 线条大小
	private float lineWidthF = 0.5f;
	// 是否被splitter
	private boolean splited = false;
	
	private boolean useAntialias = false;

	
	private boolean illustration; // 是否是图示专用 
	
	
	private boolean showgGrid = false; // 显示格子
	private boolean showBorder = false; // 显示边界
	
	private Color borderColor = ColorConstants.lightGray; // 边界颜色
	private Color gridColor = ColorConstants.lightGray; // 格子颜色
	
	private PrintTextCheckFigure textCheckFigure;


	public PrintDiagFigure() {
		super();
		setOpaque(false);
		setLayoutManager(new PrintHorizontalXYLayout());
		ctf = new CoordinateTf();
		
	}

	public Trace getTrace() {
		return trace;
	}

	public void setTrace(Trace trace) {
		this.trace = trace;
		this.canSelected = true;
	}


	/**
	 * Double.compare means setting the same value neither marks a recompute nor fires an event.
	 */
	public void setYScale(double vScale) {
		if (java.lang.Double.compare(this.yScale, vScale) != 0) {
			this.yScale = vScale;
			this.canSelected = true;
			firePropertyChange(COORDINATE_CHANGE, null, getBounds());
		}
	}

	public double getYScale() {
		return this.yScale;
	}

	/**
	 * Unlike the other coordinate setters, this one does not set canSelected; the offset only
	 * takes effect through setupCoordinateTf on the next paint.
	 */
	public void setYOffset(int offsetY) {
		if (this.yOffset != offsetY) {
			this.yOffset = offsetY;
			firePropertyChange(COORDINATE_CHANGE, null, getBounds());
		}
	}


	public void setXRange(float startX, float endX) {
		if (this.startX != startX || this.endX != endX) {
			this.startX = startX;
			this.endX = endX;
			this.canSelected = true;
			firePropertyChange(COORDINATE_CHANGE, null, getBounds());
		}
	}

	/**
	 * Unlike setXRange, this fires no COORDINATE_CHANGE event and does not check for an unchanged
	 * value.
	 */
	public void setEndX(float endX) {
		this.endX = endX;
		this.canSelected = true;
	}

	public void setReal(boolean real) {
		if (this.real != real) {
			this.real = real;
			this.canSelected = true;
		}
	}

	public void setCoorHelper(Map<String, Float> coorHelper) {
		// Any map that is not equal to the current one, including null in place of a non-null map,
		// replaces it and marks a recompute.
		if (this.coorHelper == null || !this.coorHelper.equals(coorHelper)) {
			this.coorHelper = coorHelper;
			this.canSelected = true;
		}
		
	}


	/**
	 * Used only as an input to SelectIndexUtils; changing it alone does not set canSelected.
	 */
	public void setMaxMin(float[] maxMin) {
		this.maxMin = maxMin;
	}
	
	public void setTraceIndex(int traceIndex) {
		this.traceIndex = traceIndex;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}
	
	public void setTitleColor(Color titleColor) {
		this.titleColor = titleColor;
	}
	
	public Color getTitleColor() {
		return titleColor;
	}
	
	public void setTitleFont(String fontName, int fontSize, int fontStyle) {
		this.titleFont = ResourcesBuffer.getFont(fontName, fontSize, fontStyle);
	}
	

	/**
	 * The zoom ratio is truncated to int, so 2.7 acts as 2. Example: bounds (0,0,602,400), span 10
	 * with zoom 2 gives 20, range 100, scale 0.5, yScale 1 and yOffset 0. Then oy = 0, ctf yOffset
	 * = 20 and yScale = (400-40)/100 = 3.6. With startX 0 and endX 300, xScale = 600/300 = 2 and
	 * xOffset = 1, so startX*xScale + xOffset = rect.x + 1.
	 */
	private void setupCoordinateTf() {
		double zoominratio = PrintResolutionRatio.getInstance().getPrintfZoominRatio();
		
		Rectangle rect = getBounds();
		
		if (rect == null || coorHelper == null) {
			return;
		}
		
		float span = coorHelper.get("span");
		span = span * (int)zoominratio;
		float range = coorHelper.get("range");
		// Shifts the curve up when yScale > 1. With yScale 2 and the numbers above, oy = 360*0.5*1
		// = 180, so the ctf y offset becomes 20-180 = -160.
		float oy = (float) ((rect.height - span * 2) * coorHelper.get("scale") * (yScale - 1));
		ctf.setyOffset(this.yOffset * (int)zoominratio + rect.y + span - oy);
		ctf.setyScale(((rect.height - 2 * span) * yScale) / range);
		ctf.setxScale((rect.width - 2) * 1f / (endX - startX));
		
		ctf.setxOffset(rect.x + 1 - startX * ctf.getxScale());
	}
	
	public CoordinateTf getCoordinateTf() {
		setupCoordinateTf();
		return ctf;
	}
	
	/**
	 * Returns early when nothing changed or coorHelper or the trace data is missing. Otherwise it
	 * fires the old and new bounds and copies the bounds, because getBounds returns the live
	 * rectangle. It then selects indices over a window widened to int(startX-1) through
	 * int(endX+10).
	 */
	private void selectPoints(float[] data) {
		if ((oldBounds.equals(getBounds()) && !canSelected)
				|| coorHelper == null) {
			return;
		}
		if (trace == null || trace.getRealData().length == 0) {
			return;
		}
		firePropertyChange(COORDINATE_CHANGE, oldBounds, getBounds());
		oldBounds = getBounds().getCopy();
		canSelected = false;

		selectedIndexs = SelectIndexUtils.selectPoints(data, maxMin, ctf,
				(int) (startX - 1), (int) (endX + 10));
		
		searchMaxIndex();
	}

	/**
	 * Scans the selected indices for the largest absolute value in the same real or imaginary
	 * array that is painted. On ties the earlier index is kept.
	 */
	private void searchMaxIndex() {
		if (selectedIndexs == null || selectedIndexs.isEmpty() ) {
			return;
		}
		maxIndex = selectedIndexs.get(0);
		float[] data = null;

        if (real) {
            data = trace.getRealData();
        } else {
            data = trace.getImagData();
        }
        
		for (int i : selectedIndexs) {
			if (Math.abs(data[i]) > Math.abs(data[maxIndex])) {
				maxIndex = i;
			}
		}
	}

	/**
	 * Each point gets the y argument max - data[i], with max from getMax. If no indices were ever
	 * selected, the points from the previous paint stay in place.
	 */
	private void transformPoints(float[] data) {
		setupCoordinateTf();
		selectPoints(data);
		PointList pl = new PointList();
		float max = getMax();
		
		if (selectedIndexs == null) {
			return;
		}

		for (int i : selectedIndexs) {
			Point p = ctf.transformXY(i,  max - data[i]);
			pl.addPoint(p);
		}

		this.points = pl;
	}

	/**
	 * Example: scale 0.5 and range 100 give 50, so a data value of 50 passes y argument 0 to the
	 * transform.
	 */
	public float getMax() {
		return coorHelper.get("scale") * coorHelper.get("range");
	}

	/**
	 * Line width scales with the zoom ratio, rounds and is at least 1: 0.5 at zoom 2 gives 1, and
	 * 0.5 at zoom 1 rounds up to 1. A width of zero or less leaves the graphics width unchanged.
	 * Fewer than two points draws nothing.
	 */
	private void drawPolyline(Graphics graphics) {
		if (isUseAntialias()) {
			graphics.setAntialias(SWT.ON);
		} else {
			graphics.setAntialias(SWT.OFF);
		}
		
		double zoominratio = PrintResolutionRatio.getInstance().getPrintfZoominRatio();
		
		if (lineWidthF > 0) {
			graphics.setLineWidth(Math.max(1, Math.round(lineWidthF * (float)zoominratio)));
		}
		PointList points = this.points;
		for (int i = 1; i < points.size(); i++) {
			graphics.drawLine(points.getPoint(i - 1), points.getPoint(i));
		}
	}

	/**
	 * Needs a parent; it stores the rectangle as this figure's layout constraint in the parent.
	 */
	public void setLayout(Rectangle rect) {
		getParent().setConstraint(this, rect);
	}

	/**
	 * The same error is logged when the trace is null or empty, not only when coorHelper is null.
	 * pushState and popState keep the antialias and line width changes from reaching the text
	 * drawn afterwards.
	 */
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		if (trace == null || trace.getRealData().length == 0 || coorHelper == null) {
			NmrDPLog.proLogger().error("CoorHelper is null");
			return;
		}
		float[] data = null;

        if (real) {
            data = trace.getRealData();
        } else {
            data = trace.getImagData();
        }
        
		transformPoints(data);
		
		graphics.pushState();
		drawPolyline(graphics);
		graphics.popState();
		drawTraceIndex(graphics);
		drawTitle(graphics);
		drawDeptTitle(graphics);
	}

	
	/**
	 * An empty string turns this off. Otherwise the text is drawn 5 pixels from the left edge at
	 * the vertical middle.
	 */
	private void drawDeptTitle(Graphics graphics){
		if (!"".equals(deptTile)) {
			graphics.setForegroundColor(titleColor);
			graphics.setFont(titleFont);
			int startX;
			startX = 5;
			graphics.drawString(deptTile, bounds.x + startX, bounds.y + bounds.height/2);
		}
		
	}
	/**
	 * Sets the colour and font even when showTitle is false; the title is drawn 5 pixels in from
	 * the top-left corner.
	 */
	private void drawTitle(Graphics graphics) {
		graphics.setForegroundColor(titleColor);
		
		graphics.setFont(titleFont);
		
		int startX = 5;
		int startY = 5;
		
		if (showTitle) {
			graphics.drawString(title, bounds.x + startX, bounds.y + startY);
		}
	}
	
	public String getTitle() {
		return title;
	}
	
	public boolean isShowTitle() {
		return showTitle;
	}

	/**
	 * Draws the index at the bottom-right corner, red or green when selected, in a bold font sized
	 * 10 times the int zoom ratio. The font replaces traceIndexFont, which getTraceIndexFont
	 * returns, and the previous foreground colour is restored.
	 */
	private void drawTraceIndex(Graphics graphics) {
		if (traceIndex == -1) {
			return;
		}
		Color oldColor = graphics.getForegroundColor();
		
		Color indexColor = ColorConstants.red;
		if (selected) {
			indexColor = ColorConstants.green;
		}
		graphics.setForegroundColor(indexColor);
		
		double zoominratio = PrintResolutionRatio.getInstance().getPrintfZoominRatio();
		traceIndexFont = ResourcesBuffer.getFont( "Arial", 10 * (int)zoominratio, SWT.BOLD);
		graphics.setFont(traceIndexFont);
		String str = String.valueOf(traceIndex);
		int charWidth = SWTUtil.convertWidthInCharsToPixels(traceIndexFont, str.length());
		int charHeight = SWTUtil.convertHeightInCharsToPixels(traceIndexFont, 1);
		
		graphics.drawText(str, bounds.width + bounds.x - charWidth - 1, bounds.y + bounds.height
				- charHeight - 2);
		graphics.setForegroundColor(oldColor);
	}
	

	/**
	 * The parameter hides the maxIndex field; the result is the pixel x of that index with y set
	 * to 0.
	 */
	public Point updateBiggestPoint(int maxIndex) {
		return new Point(ctf.transformX(maxIndex), 0);
	}

	/**
	 * Rounds the inverse-transformed x to the nearest data index.
	 */
	public int getIndexByPoint(Point point) {
		return Math.round(ctf.inverseTransformX(point));
	}

	public int getIndexByX(int x) {
		return Math.round(ctf.inverseTransformX(x));
	}

	public int getMaxIndex() {
		return maxIndex;
	}

	/**
	 * Uses the selectedIndexs and ctf from the last paint and keeps only points whose x lies
	 * within the figure's horizontal extent, ends included. Returns null when nothing has been
	 * selected yet.
	 */
	public PointList getPoints(float[] source) {
		PointList pl = new PointList();
		float max = getMax();
		
		if (selectedIndexs == null) {
			return null;
		}
		
		for (int i : selectedIndexs) {
			Point p = ctf.transformXY(i,  max - source[i]);
			if (p.x >= getBounds().x && p.x <= getBounds().getTopRight().x)
				pl.addPoint(p);
		}
		return pl;
	}


	/**
	 * Applies the same max - value mapping that transformPoints uses.
	 */
	public int getY(float sourcey) {
		return ctf.transformY(getMax() - sourcey);
	}

	public int getXPixelByIndex(int index) {
		return ctf.transformX(index);
	}
	
	public List<Integer> getSelectedIndexs() {
		return selectedIndexs;
	}

	public boolean isSplited() {
		return splited;
	}

	public void setSplited(boolean splited) {
		this.splited = splited;
	}

	public boolean isUseAntialias() {
		return useAntialias;
	}

	public void setUseAntialias(boolean useAntialias) {
		this.useAntialias = useAntialias;
	}
	
	public void setDeptTile(String deptTile){
		this.deptTile = deptTile;
	}
	
	/**
	 * Builds double-precision points for printing, picking indices with selectPointsForPrint and
	 * resStyle. It uses the ctf as last set up and does not call setupCoordinateTf, and the trace
	 * must be non-null. Each call replaces the awtPoints field.
	 */
	public List<Point2D.Double> getAwtPoints(double resStyle) {
		awtPoints = new ArrayList<Point2D.Double>();
		float[] data = null;

        if (real) {
            data = trace.getRealData();
        } else {
            data = trace.getImagData();
        }
		float max = getMax();
		List<Integer> selectedIndexsForPrint = SelectIndexUtils.selectPointsForPrint(data, maxMin, ctf,
				(int) (startX - 1), (int) (endX + 10), resStyle);
		for (int i : selectedIndexsForPrint) {
			Point2D.Double p2d = ctf.transformXYForPrint(i, max - data[i]);
			awtPoints.add(p2d);
		}

		return awtPoints;
	}
	
	public void setAwtPoints(List<Point2D.Double> awtPoints) {
		this.awtPoints = awtPoints;
	}

	public float getLineWidthF() {
		return lineWidthF;
	}

	public void setLineWidthF(float lineWidthF) {
		this.lineWidthF = lineWidthF;
	}

	public boolean isShowgGrid() {
		return showgGrid;
	}


	public void setShowgGrid(boolean showgGrid) {
		this.showgGrid = showgGrid;
	}


	public boolean isShowBorder() {
		return showBorder;
	}


	public void setShowBorder(boolean showBorder) {
		this.showBorder = showBorder;
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
	}

	public Color getGridColor() {
		return gridColor;
	}


	public void setGridColor(Color gridColor) {
		this.gridColor = gridColor;
	}


	public int getTraceIndex() {
		return traceIndex;
	}


	public boolean isIllustration() {
		return illustration;
	}

	public void setIllustration(boolean illustration) {
		this.illustration = illustration;
	}

	public PrintTextCheckFigure getTextCheckFigure() {
		return textCheckFigure;
	}

	public void setTextCheckFigure(PrintTextCheckFigure textCheckFigure) {
		this.textCheckFigure = textCheckFigure;
	}

	public Font getTraceIndexFont() {
		return traceIndexFont;
	}

	/**
	 * Repaints so that drawTraceIndex switches the label between red and green.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
		this.repaint();
	}
	
	public boolean isSelected() {
		return selected;
	}
	
}
