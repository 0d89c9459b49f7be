/*
 * Draws one trace as a polyline and converts between data indices or values and pixels. Setters
 * for Y scale, Y offset, X range, real/imaginary choice and coorHelper store view parameters and
 * raise canSelected. When canSelected is raised, the next paint picks the drawn points again.
 * paintFigure takes the real or imaginary array and rebuilds the CoordinateTf from the bounds and
 * coorHelper. It then selects indices through SelectIndexUtils, finds the selected index with the
 * largest magnitude, and builds the polyline, trace index, title and department title. The public
 * conversion methods read the same CoordinateTf and getMax, so they reflect the transform as last
 * computed.
 */
package com.solrotra.nmr.process.diagram.figures;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.figures.helper.SelectIndexUtils;
import com.solrotra.nmr.process.diagram.layouts.CoordinateTf;
import com.solrotra.nmr.process.diagram.layouts.HorizontalXYLayout;
import com.solrotra.nmr.process.diagram.pref.Array1DPrefHelper;

import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.slf4j.Logger;

/** 绘图Figure,实现线条的绘制 */
public class DiagFigure extends Figure {
	
	protected Logger log = LoggerFactory.getLogger(this.getClass());
    
    /**驱动层使用的Trace 数据模型*/
    private Trace trace;
    
    /**
     * Flag meaning the point selection must be recomputed even when the bounds are unchanged;
     * selectPoints clears it after recomputing.
     */
    private boolean canSelected = false;

    private CoordinateTf ctf;
    
    /**
     * Bounds at the last point selection, compared with the current bounds to detect a resize.
     */
    private Rectangle oldBounds = new Rectangle(0,0,0,0);;

    /**
     * Data indices chosen by the last selection; null until the first one succeeds.
     */
    private List<Integer> selectedIndexs;
    
     PointList points = new PointList();
    
    /**
     * Property name fired when scale, offset, X range or bounds change the pixel mapping.
     */
    public static final String COORDINATE_CHANGE = "Coordinate_Change";
	/**当前trace在所有trace中的下标*/
	private int traceIndex = -1;
	/**所有trace的个数*/
	private  int traceCount = 1;
	/** 最大值索引 */
	private int maxIndex;

	/**Y轴自动定标, 目前使用 max = MAX * scale; min = -  max * scale*/
	private Map<String, Float> coorHelper;
	/**Y轴缩放系数，即放大或缩小多少倍*/
	private double yScale = 1;
	/**Y轴偏移*/
	private int yOffset;
	
	/** X轴起终点 */
	private float startX;
	private float endX;
	
	/**
	 * Passed unchanged to SelectIndexUtils.selectPoints.
	 */
	private float[] maxMin;
	
	private boolean real = true;
	
	private String title;
	
	private String deptTile = "";
	
	private boolean showTitle;
	
	private Color titleColor = ResourcesBuffer.getRedColor();
	
	private boolean selected = false;
	
	private Font titleFont = ResourcesBuffer.getFont("Arial", 12, SWT.ITALIC);

	private Font traceIndexFont = ResourcesBuffer.getFont("Arial", 10, SWT.BOLD);
	
	/**
	 * A value of zero or less leaves the graphics' current line width in place.
	 */
	private float lineWidth = -1;
	
	private boolean splited = false;
	
	private boolean useAntialias = false;
	
	public DiagFigure() {
		super();
		this.setOpaque(false);
		setLayoutManager(new HorizontalXYLayout());
		// Created once and updated in place by setupCoordinateTf, so holders of getCoordinateTf's
		// result see later changes.
		ctf = new CoordinateTf();
		
	}
	
	/**
	 * Recomputes the transform from the current bounds before returning it.
	 */
	public CoordinateTf getCoordinateTf() {
		setupCoordinateTf();
		return ctf;
	}
	
    public Trace getTrace() {
		return trace;
	}
    
    public void setTrace(Trace trace) {
		this.trace = trace;
		// A new trace forces the next paint to select points again.
		canSelected = true;
	}
	
	public void setYScale(double vScale) {
		// The change event fires only on a real change of value.
		if(Double.compare(yScale, vScale)!=0){
			this.yScale = vScale;
			canSelected = true;
			firePropertyChange(COORDINATE_CHANGE, null, getBounds());
		}
	}
	
    public double getYScale() {
		return yScale;
	}
	
	public void setYOffset(int offsetY) {
		if(yOffset!=offsetY){
			this.yOffset = offsetY;
			firePropertyChange(COORDINATE_CHANGE, null, getBounds());
		}
	}
	
	public void setXRange(float startX, float endX) {
		if (this.startX != startX || this.endX != endX)
		{
			this.startX = startX;
			this.endX = endX;
			// An empty or reversed range is widened to one unit, so the X span is always positive;
			// for example (5,5) becomes (5,6).
			if (this.endX <= this.startX)
			{
				this.endX = this.startX + 1;
			}
			canSelected = true;
			firePropertyChange(COORDINATE_CHANGE, null, getBounds());
		}
	}
	
	public void setReal(boolean real) {
		if (this.real != real) {
			this.real = real;
			canSelected = true;
		}
	}

	public void setCoorHelper(Map<String, Float> coorHelper) {
		// An equal map with the same content does not force reselection.
		if(this.coorHelper==null || !this.coorHelper.equals(coorHelper)){
			this.coorHelper = coorHelper;
			canSelected = true;
		}
	}
	
	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public void setMaxMin(float[] maxMin) {
		this.maxMin = maxMin;
	}

	public void setTraceIndex(int traceIndex) {
		this.traceIndex = traceIndex;
	}

	public void setTraceCount(int traceCount) {
		this.traceCount = traceCount;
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
	
	public void setSelected(boolean selected) {
		this.selected = selected;
		this.repaint();
    }
	
	public void setTitleFont(String fontName, int fontSize, int fontStyle) {
    	this.titleFont = ResourcesBuffer.getFont(fontName, fontSize, fontStyle);
    }

	public Font getTitleFont() {
		return titleFont;
	}
	
	public void setupCoordinateTf(){
		Rectangle rect = getBounds();
		if (rect == null || coorHelper == null) {
			return;
		}
		// "span", "range" and "scale" must all be present, since a missing key fails on unboxing
		// to float.
		float span = coorHelper.get("span");
		float range = coorHelper.get("range");
		// Worked example: height 220, span 10, range 100, scale 0.5, yScale 2 gives yScale
		// (200*2)/100 = 4 px per unit and oy = 200*0.5*1 = 100, so the origin moves up 100 px;
		// with yScale 1, oy is 0.
		float oy = (float)((rect.height-span*2)*coorHelper.get("scale")*(yScale-1));
		ctf.setyOffset(yOffset+rect.y + span - oy);
		ctf.setyScale(((float) rect.height - 2.0f * span) * yScale
				/ (range));

		// Example: width 500 over indices 0..1000 gives 0.5 px per index and xOffset equal to
		// rect.x.
		ctf.setxScale(1.0f * rect.width / (endX - startX));
		
		ctf.setxOffset(rect.x - startX * ctf.getxScale());
	}
	
	private void selectPoints(float[] data){
		/*如果bounds以及属性正常后面的都不需要做*/
		if((oldBounds.equals(getBounds()) && !canSelected)|| coorHelper == null){
			return;
		}
		if (trace == null || trace.getRealData().length==0) {
			return;
		}
				
		this.firePropertyChange(COORDINATE_CHANGE, oldBounds, getBounds());
		// getBounds returns the figure's own Rectangle, so a copy is kept; storing the reference
		// would make the equality test pass every time.
		oldBounds = getBounds().getCopy();
		
		canSelected = false;
		
		// The X range is truncated to int indices for selection.
		selectedIndexs = SelectIndexUtils.selectPoints(data, maxMin, ctf,
				(int) startX, (int) endX);

		searchMaxIndex();
	}
	
	private void searchMaxIndex() {
		if (selectedIndexs == null || selectedIndexs.isEmpty()) {
			return;
		}
		// Uses the strict greater-than to pick the largest absolute value, so the first index wins
		// ties; for example values 3, -8, 8 at selected indices 2, 5, 7 give maxIndex 5.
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

	private void transformPoints(float[] data){
		setupCoordinateTf();
		selectPoints(data);
		
		PointList pl = new PointList();
		float max = getMax(); 
		
		// With no selection yet, the previous points stay in place and are drawn again.
		if (selectedIndexs == null) {
			return;
		}
		
		int lastIndex = 0;
		for (int i : selectedIndexs) {
			// Values enter the transform as max - value, so larger data values sit higher on
			// screen.
			Point p = ctf.transformXY(i, max - data[i]);
			pl.addPoint(p);
			lastIndex = i;
		}
		
		/*在最后一个选中点之后再追加一个点，越界时取数据末尾的值*/
		lastIndex = lastIndex + 1;
		Point p ;
		// One extra point is added after the last selected index; for example with 100 samples and
		// last index 99, the point sits at index 100 using data[99].
		if(lastIndex > data.length - 1){
			p = ctf.transformXY(lastIndex, max - data[data.length - 1]);
		}else{
			p = ctf.transformXY(lastIndex, max - data[lastIndex]);
		}
		pl.addPoint(p);
		
		points = pl;
	}
	
	/**
	 * Reference value from coorHelper, for example scale 0.5 times range 100 gives 50.
	 */
	public float getMax() {
		return coorHelper.get("scale") * coorHelper.get("range");
	}
	
	private void drawPolyline(Graphics graphics) {
		// 设置抗锯齿、颜色和线宽后逐段绘制
		if(isUseAntialias()){
			graphics.setAntialias(1);
		}else{
			graphics.setAntialias(0);
		}
		// With a trace index set, the colour comes from the preferences for that index and count;
		// otherwise the current foreground colour is used.
		if (traceIndex!=-1) {
			graphics.setForegroundColor(Array1DPrefHelper
					.getColorForTrace(traceIndex,traceCount));
		}
		
		if (lineWidth>0) {
			// Rounds to whole pixels with at least 1, so 0.4 draws as 1.
			graphics.setLineWidth(Math.max(1, Math.round(lineWidth)));
		}
		
		// Draws consecutive segments, so fewer than two points draws nothing.
		for (int i=1; i<points.size(); i++) {
			graphics.drawLine(points.getPoint(i-1), points.getPoint(i));
		}
	}

	 public void setLayout(Rectangle rect) {
		getParent().setConstraint(this, rect);
	    }

    @Override
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		// Without data or coorHelper, only the base painting happens and an error is logged.
		if (trace == null || trace.getRealData().length==0 || coorHelper==null) {
			NmrDPLog.proLogger().error("CoorHelper is null");
			return;
		}
		
		float[] data = null;
		
		if (real) {
			data = trace.getRealData();
		}
		else {
			data = trace.getImagData();
		}
		
		transformPoints(data);

		// pushState and popState keep the antialias, colour and width set for the line from
		// carrying over to the labels.
		graphics.pushState();
		drawPolyline(graphics);
		graphics.popState();

		// 绘制序号
		drawTraceIndex(graphics);
		// 绘制标题
		drawTitle(graphics);
		
		drawDeptTitle(graphics);
	}
    
    private void drawDeptTitle(Graphics graphics){
    
    	// An empty string turns this off; otherwise the text is drawn 5 px from the left at
    	// mid-height.
    	if(!"".equals(deptTile)){
    		graphics.setForegroundColor(titleColor);
    		graphics.setFont(titleFont);
    		int startX = 5;
    		graphics.drawString(deptTile, bounds.x+startX, bounds.y + bounds.height / 2);
    	}
    }
    
    private void drawTitle(Graphics graphics) {
		
		graphics.setForegroundColor(titleColor);
		graphics.setFont(titleFont);
		int startX = 5;
		int startY = 5;
		if (showTitle)
		{
			// Figures with a trace index draw no title.
			if (traceIndex!=-1)
			{
				return;
			}

			WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
			if(ws == null)
				return;

			// The active workspace's title replaces any value given to setTitle on each paint, and
			// an empty title becomes a single space.
			title = ws.getTitle();

			if (title.isEmpty())
			{
				title = " ";
			}
			
			
			graphics.drawString(title, bounds.x+startX, bounds.y + startY);
		}
	}

	private void drawTraceIndex(Graphics graphics){
		if (traceIndex==-1) {
			return;
		}
		// The index is drawn only for a figure with a trace index and a trace count of 1 or less.
		// It goes in the bottom-right corner, red or dark green when selected, and the previous
		// colour is restored afterwards.
		if (traceCount>1) {
			return;
		}
		if (!isIndexDisplay(traceIndex)) {
			return;
		}
		
		Color oldColor = graphics.getForegroundColor();
		
		Color indexColor = ColorConstants.red;
		
		if (selected) {
			indexColor = ColorConstants.darkGreen;
		}
		
		graphics.setForegroundColor(indexColor);
		graphics.setFont(traceIndexFont);
		
		String indexText = String.valueOf(traceIndex);
		int charWidth = SWTUtil.convertWidthInCharsToPixels(traceIndexFont,
				indexText.length());
		
		int charHeight = SWTUtil.convertHeightInCharsToPixels(traceIndexFont, 1);
		graphics.drawText(indexText, bounds.width+bounds.x-charWidth-1, bounds.y+bounds.height - charHeight - 2);
		graphics.setForegroundColor(oldColor);
		
	}
	
	
	/**
	 * 判断是否需要显示索引
	 */
	private boolean isIndexDisplay(int traceIndex){
		// 判断索引是否要显示
		if (traceCount<30) {
			return true;
		}
		if (traceCount<50) {
			if (traceIndex%2==0) {
				return true;
			}
			return false;
		}
		if (traceCount<70) {
			if (traceIndex%3==0) {
				return true;
			}
			return false;
		}
		if (traceIndex%5==0) {
			return true;
		}
		return false;
	}
	
	/** 更新最高峰的位置 */
	public Point updateBiggestPoint(int maxIndex) {
		// Only x carries the position; y is always 0.
		return new Point(ctf.transformX(maxIndex), 0);
	}
    
    /**
     * 根据坐标点转化出X轴索引Index
     * */
	public float getIndexByPoint(Point point){
		// Returns a fractional index from the inverse of the X mapping.
		return ctf.inverseTransformX(point);
	}
	
    /**
     * 根据坐标点的X坐标转化为X轴索引Index
     * */
	public float getIndexByX(int x){
		return ctf.inverseTransformX(x);
	}

    public int getXPixelByIndex(int index) {
    	return ctf.transformX(index);
	}
	
    public float getValueByYPixel(int y) {
    	// Inverse of getYPixelByValue, undoing the max - value step after the inverse Y transform.
    	return getMax() - ctf.inverseTransformY(y);
	}
    
    public int getYPixelByValue(float sourcey) {
    	return ctf.transformY(getMax() - sourcey);
	}
    
    public int getMaxIndex() {
		return maxIndex;
	}
    
    /**
     * 获取系列内点的集合PointList，只保留落在当前边界内的点
     * 
     * @param source
     *            数据源
     * @return 返回PointList点集合
     * */
    public PointList getPoints(float[] source) {
		PointList pl = new PointList();
		float max = getMax();

		// Reuses the last selection, so it returns null before any paint has selected points.
		// source must cover the highest selected index, and points outside the horizontal bounds
		// are dropped.
		if (selectedIndexs == null) {
			return null;
		}
		
		for (int i : selectedIndexs) {
			Point p = ctf.transformXY(i, max - source[i]);
			if(p.x >= this.getBounds().x && p.x <= this.getBounds().getTopRight().x){
			pl.addPoint(p);
			}

			
		}
		return pl;
	}
    
	/**获取选中的数据点列表*/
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

	public void setDeptTile(String deptTile) {
    	this.deptTile = deptTile;
    }
	
	public IFigure getToolTip() {
		// Figures without a trace index show no tooltip; otherwise the index is padded with one
		// space on each side.
		if (traceIndex==-1) {
			return null;
		}
		String indexStr = String.valueOf(traceIndex);
		String content = " " + indexStr + " ";
		return new Label(content);
	}
}
