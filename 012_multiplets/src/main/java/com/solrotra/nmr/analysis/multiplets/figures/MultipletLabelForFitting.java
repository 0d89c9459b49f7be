/*
 * Draws a labelled multiplet marker for exponential fitting onto a parent DiagFigure. Each peak
 * gets a vertical leader line rising to a shared apex, with the label text at the apex and
 * optional atom indices above it. Ordinary labels also get a bracketed range line along the
 * bottom, with the integration value under it. Every pixel position comes from the parent's
 * coordinate transform, so the figure must be a child of a DiagFigure and its peak lists must be
 * set before painting or hit-testing. paintFigure rebuilds the shared `points` list on each paint,
 * and containsPoint tests clicks against that list plus text boxes recomputed with the same
 * formulas.
 */
package com.solrotra.nmr.analysis.multiplets.figures;

import com.solrotra.nmr.analysis.peak.model.Peak;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.figures.AbstractFigure;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.Polyline;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.osgi.framework.Bundle;

/**
 * 
 * 用来自动指数拟合的峰标签
 * 
 */
public class MultipletLabelForFitting extends AbstractFigure{

	// 线起始y坐标和结束y坐标的距离
	public static final int lineStartPointToEndPointHeight = 10;
	// 结束y坐标和顶部y坐标的距离
	public static final int endPointToTopPoint = 20;
	// 峰y坐标和线起始y坐标的距离
	public static final int peakToStartPointHeight = 5;
	//父窗口底部y坐标和范围线y坐标的距离
	public static final int parentBoundsEndToRange = 20;
	//范围线的峰底响坐标和拐点y坐标的距离
	public static final int rangeToRangeTopPoint = 4;
	
	// 峰标签编号，如果是-1，则说明是溶剂峰
	private int index = 0;
	//范围左侧点的x坐标
	private int rangeLeftX = 0;
	//范围右侧点的x坐标
	private int rangeRightX = 0;
	//质子数
	private float integration = 0;
	//峰类型
	private String kind = null;
	
	//标签与各个峰之间的连接虚线的颜色
	private Color lineColor = ColorConstants.red;
	//溶剂峰颜色
	private Color solventLineColor = ColorConstants.orange;
	//缩放峰颜色
	private Color scalingLineColor = ColorConstants.gray;
	//指数文字颜色
	private Color atomIndexColor = ColorConstants.red;
	
	/**
	 * When true, every line and text is drawn dark green regardless of the hover colours, and it
	 * is one of the conditions for showing the range squares.
	 */
	private boolean selected = false;
	//峰列表
	private List<Peak> peakList = null;
	//各个峰的强度
	private List<Float> peakIntensityList = null;
	//原子编号列表
	private List<Integer> elementIndexList = null;
	//是否显示原子编号
	private boolean showElementIndex = false;
	
	//标签要连接的线段的各点坐标列表
	private PointList points = new PointList();
	
	//就的是，峰底键头，虚线自动框 起始点
	private RectangleFigure rangeLeftRectangle = null;
	//就的是，峰底键头，虚线自动框 结束点
	private RectangleFigure rangeRightRectangle = null;
	
	/**
	 * The two range squares are child figures placed by XYLayout constraints, which drawRange sets
	 * on each paint.
	 */
	public MultipletLabelForFitting() {
		type = DPElementType.MultipletForFitting;
		
		// A non-opaque figure does not fill its background, so the spectrum underneath stays
		// visible.
		setOpaque(false);
		setLayoutManager(new XYLayout());
		
		rangeLeftRectangle = new RectangleFigure();
		add(rangeLeftRectangle);
		
		rangeRightRectangle = new RectangleFigure();
		add(rangeRightRectangle);

		
		// The same font drives every width and height computed with SWTUtil below, so drawing and
		// hit-testing stay aligned.
		this.setFont(ResourcesBuffer.getFont("Arial", 10, SWT.NORMAL));
		//加入鼠标移动监听
		this.addMouseMotionListener(new MouseMotionListener.Stub(){
			
			@Override
			public void mouseEntered(MouseEvent me) {
				// Hover recolouring happens only in the ExponentialFitting workspace state;
				// mouseExited restores the same defaults given at the field declarations.
				if(ProcessState.ExponentialFitting == DPUtils.getActiveGraphicalEditor().getWorkSpace().getProcessState()){
					lineColor = ColorConstants.lightGreen;
					solventLineColor = ColorConstants.lightGreen;
					scalingLineColor = ColorConstants.lightGreen;
					atomIndexColor = ColorConstants.lightGreen;
					repaint();
				}
			}

			@Override
			public void mouseExited(MouseEvent me) {
				if(ProcessState.ExponentialFitting == DPUtils.getActiveGraphicalEditor().getWorkSpace().getProcessState()){
					lineColor = ColorConstants.red;
					solventLineColor = ColorConstants.orange;
					scalingLineColor = ColorConstants.gray;
					atomIndexColor = ColorConstants.red;
					repaint();
				}
			}

		});
	}
	/**
	 * @param index the index to set
	 */
	public void setIndex(int index) {
		this.index = index;
	}
	
	/**
	 * @param rangeLeftX the rangeLeftX to set
	 */
	public void setRangeLeftX(int rangeLeftX) {
		this.rangeLeftX = rangeLeftX;
	}
	
	/**
	 * @param rangeRightX the rangeRightX to set
	 */
	public void setRangeRightX(int rangeRightX) {
		this.rangeRightX = rangeRightX;
	}
	
	/**
	 * @param integration the integration to set
	 */
	public void setIntegration(float integration) {
		this.integration = integration;
	}
	
	/**
	 * @param kind the kind to set
	 */
	public void setKind(String kind) {
		this.kind = kind;
	}
	/**
	 * @param selected the selected to set
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	/**
	 * @param peakList the peakList to set
	 */
	public void setPeakList(List<Peak> peakList) {
		// For index -1 and -2 the first and last elements supply the range ends, and every element
		// contributes to the apex x average.
		this.peakList = peakList;
	}
	/**
	 * @param peakIntensityList the peakIntensityList to set
	 */
	public void setPeakIntensityList(List<Float> peakIntensityList) {
		// Read in parallel with peakList: element i of this list gives the y pixel for the peak at
		// element i of peakList.
		this.peakIntensityList = peakIntensityList;
	}
	
	
	/**
	 * @return the elementIndexList
	 */
	public List<Integer> getElementIndexList() {
		return elementIndexList;
	}
	
	/**
	 * @param elementIndexList the elementIndexList to set
	 */
	public void setElementIndexList(List<Integer> elementIndexList) {
		this.elementIndexList = elementIndexList;
	}
	

	/**
	 * Calls isEmpty on the list directly, so setElementIndexList must have been called first.
	 */
	public boolean hasElementIndex() {
		if(elementIndexList.isEmpty()) {
			return false;
		}else {
			return true;
		}
	}
	
	/**
	 * @param showElementIndex the showElementIndex to set
	 */
	public void setShowElementIndex(boolean showElementIndex) {
		this.showElementIndex = showElementIndex;
	}
	
	/**
	 * @return the rangeLeftRectangle
	 */
	public RectangleFigure getRangeLeftRectangle() {
		return rangeLeftRectangle;
	}
	
	/**
	 * @param rangeLeftRectangle the rangeLeftRectangle to set
	 */
	public void setRangeLeftRectangle(RectangleFigure rangeLeftRectangle) {
		this.rangeLeftRectangle = rangeLeftRectangle;
	}
	

	/**
	 * @return the rangeRightRectangle
	 */
	public RectangleFigure getRangeRightRectangle() {
		return rangeRightRectangle;
	}
	
	/**
	 * @param rangeRightRectangle the rangeRightRectangle to set
	 */
	public void setRangeRightRectangle(RectangleFigure rangeRightRectangle) {
		this.rangeRightRectangle = rangeRightRectangle;
	}
	
	/**
	 * 返回范围左端点位置
	 */
	public Point getRangeLeftPoint(){
		//像素的x坐标
		int x = 0;
		//如果是标准峰或者缩放峰
		if(index == -1 || index == -2){
			//先获得父图形
			DiagFigure df = (DiagFigure)getParent();
			// For index -1 and -2, rangeLeftX is ignored and the range starts at the first peak's
			// data index. The returned y is always 0, and callers that need a height replace it.
			x = df.getCoordinateTf().transformX(peakList.get(0).getIndex());
		}else{
			//先获得父图形
			DiagFigure df = (DiagFigure)getParent();
			// rangeLeftX is in data coordinates and is converted to a pixel x here.
			x = df.getCoordinateTf().transformX(rangeLeftX);
		}
		return new Point(x, 0);
	}
	
	/**
	 * 返回范围右端点位置
	 */
	public Point getRangeRightPoint(){
		//像素的x坐标
		int x = 0;
		//如果是标准峰或者缩放峰
		if(index == -1 || index == -2){
			//先获得父图形
			DiagFigure df = (DiagFigure)getParent();
			x = df.getCoordinateTf().transformX(peakList.get(peakList.size()-1).getIndex());
		}else{
			//先获得父图形
			DiagFigure df = (DiagFigure)getParent();
			x = df.getCoordinateTf().transformX(rangeRightX);
		}
		return new Point(x, 0);
	}
	
	/**
	 * 返回一个全局的波峰标签的Rectangle（已经包含了整个范围的长度）
	 * 
	 * @return
	 */
	public Rectangle getRectangle(){
		// Only x and width are filled in; y and height stay 0, so the result describes a
		// horizontal extent only.
		Rectangle bound = new Rectangle();
		
		//范围的两边缝隙
		int rangeGap = 8;
		
		// Example: range ends at pixels 100 and 140 give start 92, end 148 and width 56.
		int rangeStartXPixel = getRangeLeftPoint().x - rangeGap;
		int rangeEndXPixel = getRangeRightPoint().x + rangeGap;
		int rangeWidth = rangeEndXPixel - rangeStartXPixel;
		
		//如果是标准峰或者缩放峰，比较特殊
		if(index == -1 || index == -2){
			// Index -2 measures a one-character placeholder. Index -1 measures the kind text
			// widened by half, e.g. 4 characters give ceil(6.0) = 6 character widths.
			String labelString = " ";
			//标准峰有一个强度的量词
			if(index == -1){
				labelString = kind;
			}
			
			//加上文字的长度
			int labelStringWidth = 0;
			//如果是标准峰的时候，因为显示上有一个x强度，所以增加字符的长度
			if(index == -1){
				labelStringWidth = SWTUtil.convertWidthInCharsToPixels(getFont(), (int) Math.ceil(labelString.length() * 1.5));
			}else{
				labelStringWidth = SWTUtil.convertWidthInCharsToPixels(getFont(), labelString.length());
			}
			// The label is centred on the apex x, so half its width extends to each side.
			int labelStartXPixel = getTopPoint().x - labelStringWidth / 2;
			int labelEndXPixel = getTopPoint().x + labelStringWidth / 2;
			
			List<Integer> boundPosition = new ArrayList<>();
			boundPosition.add(rangeStartXPixel);
			boundPosition.add(labelStartXPixel);
			// The extent runs from the leftmost to the rightmost of the range and the label.
			// Example: range 92..148 and label 110±30 give x 80 and width 148 - 80 = 68.
			bound.x = Collections.min(boundPosition);
			boundPosition.clear();
			boundPosition.add(rangeEndXPixel);
			boundPosition.add(labelEndXPixel);
			bound.width = Collections.max(boundPosition) - bound.x;
			
			return bound;
		}else{
			String indexString = Integer.toString(index);
			String labelString = indexString + "(" + kind + ")";
			//加上文字的长度
			int labelStringWidth = SWTUtil.convertWidthInCharsToPixels(getFont(), labelString.length());
			int labelStartXPixel = getTopPoint().x - labelStringWidth / 2;
			int labelEndXPixel = getTopPoint().x + labelStringWidth / 2;
			
			
			// Formatted to two decimals and centred under the range midpoint, which matches where
			// drawRange draws it.
			String integrationString = MathUtils.getStrForNDecimal(integration, 2);
			int integrationStringWidth = SWTUtil.convertWidthInCharsToPixels(getFont(), integrationString.length());
			//居中算上积分值的位置的话，就要减去点的区域宽度的一半
			int integrationStartXPixel = rangeStartXPixel + rangeWidth /2 - integrationStringWidth / 2;
			int integrationEndXPixel = rangeStartXPixel + rangeWidth /2 + integrationStringWidth / 2;
			
			//获得原子编号标签的位置
			Rectangle atomIndexRect = getAtomIndexRectangle();
			
			List<Integer> boundPosition = new ArrayList<Integer>();
			boundPosition.add(rangeStartXPixel);
			boundPosition.add(labelStartXPixel);
			boundPosition.add(integrationStartXPixel);
			// A zero-width rectangle means no atom indices are shown. It is left out so that its x
			// of 0 cannot drag bound.x to the left edge.
			if(atomIndexRect.width != 0) {
				boundPosition.add(atomIndexRect.x);
			}
			bound.x = Collections.min(boundPosition);
			boundPosition.clear();
			boundPosition.add(rangeEndXPixel);
			boundPosition.add(labelEndXPixel);
			boundPosition.add(integrationEndXPixel);
			if(atomIndexRect.width != 0) {
				boundPosition.add(atomIndexRect.x + atomIndexRect.width);
			}
			int rightToBound = Collections.max(boundPosition);
			bound.width = rightToBound - bound.x;
			
			return bound;
		}
	}
	
	/**
	 * 获得所有峰强度中最小的一个的位置
	 * @return
	 */
	public Point getTopPoint(){
		// Smaller pixel y is higher on screen, so the minimum y is the tallest peak. The apex sits
		// 10 + 20 + 5 = 35 px above it. Example: peak y values 200 and 180 give an apex y of 145.
		DiagFigure df = (DiagFigure) getParent();
		List<Integer> pointYPixels = new ArrayList<>();
		for(Float intensity : peakIntensityList){
			pointYPixels.add(df.getCoordinateTf().transformY(df.getMax()-intensity));
		}
		//强度在图形上最小的强度值的坐标
		int minPeakYPixel = 0;
		// Returns (0, 0) when no intensities are set, so callers get a harmless point instead of
		// an exception from Collections.min.
		if(pointYPixels.size() == 0){
			//触发到validate方法时，peakIntensityList为空，直接返回
			return new Point(0, 0);
		}else{
			minPeakYPixel = Collections.min(pointYPixels);
		}
		List<Integer> pointXPixels = new ArrayList<>();
		int averageXPixel = 0;
		int sum = 0;
		for(Peak peak : peakList){
			int xPixel = df.getCoordinateTf().transformX(peak.getIndex());
			pointXPixels.add(xPixel);
			sum += xPixel;
		}
		//算出x坐标的平均值
		averageXPixel = sum/pointXPixels.size();
		//算出中间点的位置
		return new Point(averageXPixel, minPeakYPixel - lineStartPointToEndPointHeight - endPointToTopPoint - peakToStartPointHeight);
	}
	
	/**
	 * The atom indices as drawn: comma-joined in brackets.
	 */
	private String buildAtomIndexString() {
		// E.g. indices 3 and 5 give "[3,5]".
		return elementIndexList.stream().map(String::valueOf).collect(Collectors.joining(",", "[", "]"));
	}

	/**
	 * An empty rectangle is returned when the atom list is hidden or empty. Otherwise the
	 * rectangle is centred on the apex, two text lines above it. Its width is measured like the
	 * drawn text: the comma-joined indices in brackets, plus one character.
	 */
	public Rectangle getAtomIndexRectangle() {
		Rectangle atomIndexRect = new Rectangle();
		// Returns the empty rectangle when indices are hidden or the list is empty; getRectangle
		// treats a width of 0 as the marker for that case.
		if(showElementIndex && hasElementIndex()) {
			String atomIndexString = buildAtomIndexString();
			// One extra character of width is added as a margin around the measured string.
			int stringWidth = SWTUtil.convertWidthInCharsToPixels(getFont(), atomIndexString.length()+1);
			int stringHeight = SWTUtil.convertHeightInCharsToPixels(getFont(), 1);
			atomIndexRect.width = stringWidth;
			atomIndexRect.height = stringHeight;
			Point topPoint = getTopPoint();
			atomIndexRect.x = topPoint.x - stringWidth/2;
			// The label occupies one text line above the apex and the atom string one more above
			// that, which is the same position drawAtomIndex uses.
			atomIndexRect.y = topPoint.y - stringHeight * 2;
			return atomIndexRect;
		}else {
			return atomIndexRect;
		}
	}
	
	@Override
	protected void paintFigure(Graphics graphics) {
		// Ordinary labels draw the range first and then the leader lines, because drawRange clears
		// `points` and drawMultipletLabel appends to it. The -1 and -2 branches skip drawRange, so
		// they clear `points` themselves.
		super.paintFigure(graphics);
		
		//当标示峰不是标准峰或者缩放峰时
		if(index != -1 && index != -2){
			if(selected){
				graphics.setForegroundColor(ColorConstants.darkGreen);
			}else{
				graphics.setForegroundColor(lineColor);
			}
			//画出范围
			drawRange(graphics);
			//画出整个峰的区域
			drawMultipletLabel(graphics);
		}else if(index == -1){
			//当标示峰是标准峰
			if(selected){
				graphics.setForegroundColor(ColorConstants.darkGreen);
			}else{
				graphics.setForegroundColor(solventLineColor);
			}
			//移除所有点，由下面绘制加入
			points.removeAllPoints();
			
			//画标准峰上方的连接线
			drawMultipletLabel(graphics);
		}else if(index == -2){
			//当标示峰是缩放峰
			if(selected){
				graphics.setForegroundColor(ColorConstants.darkGreen);
			}else{
				graphics.setForegroundColor(scalingLineColor);
			}
			//移除所有点，由下面绘制加入
			points.removeAllPoints();
			//画缩放峰上方的连接线
			drawMultipletLabel(graphics);
		}
	}
	
	/**
	 * 画指数拟合的范围
	 * @param graphics
	 */
	private void drawRange(Graphics graphics){
		//先获得左端点位置
		Point rangeLeftPoint = getRangeLeftPoint();
		//将y坐标设定在范围线的高度
		rangeLeftPoint.y = getBounds().height - parentBoundsEndToRange;
		
		// Both range ends sit 20 px above the figure's bottom edge. Example: a height of 300 puts
		// the line at y 280, with end ticks from 276 to 284.
		Point rangeRightPoint = getRangeRightPoint();
		rangeRightPoint.y = getBounds().height - parentBoundsEndToRange;
		
		Point rangeLeftUpPoint = new Point(rangeLeftPoint.x, rangeLeftPoint.y - rangeToRangeTopPoint);
		Point rangeLeftDownPoint = new Point(rangeLeftPoint.x, rangeLeftPoint.y + rangeToRangeTopPoint);
		Point rangeRightUpPoint = new Point(rangeRightPoint.x, rangeRightPoint.y - rangeToRangeTopPoint);
		Point rangeRightDownPoint = new Point(rangeRightPoint.x, rangeRightPoint.y + rangeToRangeTopPoint);
		//和画线的段交互的坐标，因为xy坐标是根据矩形的左上角定位的，为了让矩形中心落在线段坐标上，x坐标应该减一半宽度8，y坐标还是和坐标线段一致
		//矩形宽高取9
		setConstraint(rangeLeftRectangle, new Rectangle(rangeLeftUpPoint.x - 8 , rangeLeftUpPoint.y, 9, 9));
		// The left square spans x-8 to x and the right one spans x to x+8, so each sits just
		// outside its tick. containsPoint tests the same two boxes. Both the constraint and the
		// bounds are set, so the squares move now as well as on the next layout.
		rangeLeftRectangle.setVisible(isShowRectangle());
		rangeLeftRectangle.setBounds(new Rectangle(rangeLeftUpPoint.x - 8 , rangeLeftUpPoint.y, 9, 9));
		rangeLeftRectangle.setBackgroundColor(ColorConstants.green);
		rangeLeftRectangle.setFill(true);
		
		setConstraint(rangeRightRectangle, new Rectangle(rangeRightUpPoint.x , rangeRightUpPoint.y, 9, 9));
		rangeRightRectangle.setVisible(isShowRectangle());
		rangeRightRectangle.setBounds(new Rectangle(rangeRightUpPoint.x , rangeRightUpPoint.y, 9, 9));
		rangeRightRectangle.setBackgroundColor(ColorConstants.green);
		rangeRightRectangle.setFill(true);
		
		
		//画点线段的横向部分
		graphics.drawLine(rangeLeftPoint, rangeRightPoint);
		//画左端竖线
		graphics.drawLine(rangeLeftUpPoint, rangeLeftDownPoint);
		//画右端竖线
		graphics.drawLine(rangeRightUpPoint, rangeRightDownPoint);
		
		//先获得中点位置
		Point middlePoint = new Point((rangeLeftPoint.x + rangeRightPoint.x) / 2, getBounds().height - parentBoundsEndToRange);
		// The middle tick hangs 4 px below the line, and the integration text starts at its lower
		// end.
		Point middleDownPoint = new Point(middlePoint.x, middlePoint.y + rangeToRangeTopPoint);
		
		//画中间刺头
		graphics.drawLine(middlePoint, middleDownPoint);
		
		//先算出积分值的像素宽度
		String integrationString = MathUtils.getStrForNDecimal(integration, 2);
		int stringWidth = SWTUtil.convertWidthInCharsToPixels(getFont(), integrationString.length());
		// Example: a 4-character string 28 px wide, with the tick bottom at (120, 284), is drawn
		// from (106, 284).
		Point stringPosition = new Point(middleDownPoint.x - stringWidth / 2, middleDownPoint.y);
		//画积分值
		graphics.drawString(integrationString, stringPosition);
		
		
		
		//加入点
		points.removeAllPoints();
		// Points are reset and rebuilt on every paint, so containsPoint hit-tests against the last
		// painted geometry. drawMultipletLabel appends its peak lines after these six. Each pair
		// of entries forms one segment, so the adds must stay paired.
		points.addPoint(rangeLeftPoint);
		// These six points are three segments: the horizontal line and the two end ticks.
		points.addPoint(rangeRightPoint);
		points.addPoint(rangeLeftUpPoint);
		points.addPoint(rangeLeftDownPoint);
		points.addPoint(rangeRightUpPoint);
		points.addPoint(rangeRightDownPoint);
	}
	
	/**
	 * Asks the optional exponential-fitting plugin, via reflection, whether its UI is in the
	 * MultipletAnalysisForFitting peak state. The result is true only when that holds, the label
	 * is selected and the workspace is in the ExponentialFitting state. A missing bundle, editor
	 * or UI gives false, and reflection errors are logged while inMultiplet stays false.
	 */
	private boolean isShowRectangle(){
		boolean inMultiplet = false; 
		try {
			Bundle bundle = Platform.getBundle("com.solrotra.nmr.analysis.exponentialfitting");
			if(bundle==null){
				NmrDPLog.proLogger().warn("No plugin(com.solrotra.nmr.analysis.exponentialfitting)");
				return false;
			}
			Class<?> exponentialFittingUI3Clazz = bundle.loadClass("com.solrotra.nmr.analysis.exponentialfitting.ui.ExponentialFittingUI3");
			DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
			if (editor==null) {
				return false;
			}
			AbstractProcessUI ui = editor.getProcessUI();
			if (ui==null) {
				return false;
			}
			// Only the fitting UI class is known to have getPeakProcessState, so other process UIs
			// skip the reflective call.
			if(exponentialFittingUI3Clazz.isInstance(ui)) {
				Method getProcessStateMethod  = exponentialFittingUI3Clazz.getMethod("getPeakProcessState");
				ProcessState peakState = (ProcessState) getProcessStateMethod.invoke(ui);
				if(peakState == ProcessState.MultipletAnalysisForFitting) {
					inMultiplet = true;
				}
			}
		} catch (ClassNotFoundException | NoSuchMethodException | SecurityException | IllegalAccessException
				| IllegalArgumentException | InvocationTargetException e) {
			NmrDPLog.proLogger().error(e.getMessage());
		}
		if(selected && DPUtils.getActiveGraphicalEditor().getWorkSpace().getProcessState() ==ProcessState.ExponentialFitting && inMultiplet) {
			return true;
		}else {
			return false;
		}
	}
	
	
	
	/**
	 * 画整个峰的指定区域
	 * @param graphics
	 */
	private void drawMultipletLabel(Graphics graphics){
		//先获得父图形
		DiagFigure df = (DiagFigure) getParent();
		//用来存储连接线到峰上的各个点的坐标
		List<Integer> pointYPixels = new ArrayList<>();
		
		// Repeats the apex computation of getTopPoint, keeping the y list so each peak's own
		// height is available for its leader line.
		for(Float intensity : peakIntensityList){
			pointYPixels.add(df.getCoordinateTf().transformY(df.getMax() - intensity));
		}
		//强度在图形上最小的强度值的坐标
		int minPeakYPixel = 0;
		// Nothing is drawn when no intensities are set.
		if(pointYPixels.size() == 0){
			//触发到validate方法时，peakIntensityList为空，直接返回
			return;
		}else{
			minPeakYPixel = Collections.min(pointYPixels);
		}
			
		
		List<Integer> pointXPixels = new ArrayList<>();
		int averageXPixel = 0;
		int sum = 0;
		for(Peak peak : peakList){
			int xPixel = df.getCoordinateTf().transformX(peak.getIndex());
			pointXPixels.add(xPixel);
			sum += xPixel;
		}
		//算出x坐标的平均值
		averageXPixel = sum/pointXPixels.size();
		
		//算出中间点的位置
		Point topPoint = new Point(averageXPixel, minPeakYPixel - lineStartPointToEndPointHeight - endPointToTopPoint - peakToStartPointHeight);
		
		// For each peak, the vertical runs from 5 px above the peak up to a common height 15 px
		// above the tallest peak, then slants to the apex 20 px higher. Example: with the tallest
		// peak at y 180, a peak at 200 draws from 195 to 165, then to the apex at 145.
		for(int i=0; i<pointXPixels.size(); i++){
			//加入peakToStartPointHeight距离的线的起点位置
			Point point1 = new Point(pointXPixels.get(i), pointYPixels.get(i) - peakToStartPointHeight);
			Point point2 = new Point(pointXPixels.get(i), minPeakYPixel - peakToStartPointHeight - lineStartPointToEndPointHeight);
			
			//画竖线
			graphics.drawLine(point1, point2);
			
			//画斜线
			graphics.drawLine(point2, topPoint);
			
			// Only the vertical pair is recorded, so clicks on the slanted lines are found by the
			// label box in containsPoint, not by these segments.
			points.addPoint(point1);
			points.addPoint(point2);
		}
		
		//画峰的类型/范围
		String labelString = null;
		//如果是标准峰的时候，显示前面+一个x
		if(index == -1){
			// Index -1 shows the kind text, index -2 shows no text, and ordinary labels show the
			// index followed by the kind in parentheses.
			labelString = kind;
		}else if(index == -2){
			labelString = "";
		}else{
			String indexString = Integer.toString(index);
			labelString = indexString + "(" + kind + ")";
		}
		int stringWidth = 0;
		//如果是标准峰的时候，因为显示上有一个x强度，所以增加字符的长度
		if(index == -1){
			stringWidth = SWTUtil.convertWidthInCharsToPixels(getFont(), (int) Math.ceil(labelString.length() * 1.5));
		}else{
			stringWidth = SWTUtil.convertWidthInCharsToPixels(getFont(), labelString.length());
		}
		//算出文本框的高度
		int stringHeight = SWTUtil.convertHeightInCharsToPixels(getFont(), 1);
		
		//从中间点算出字符绘制的开始位置
		Point stringPosition = new Point(topPoint.x - stringWidth/2, topPoint.y - stringHeight);
		
		// drawString places the text's top-left corner, so the label sits one line above the apex.
		graphics.drawString(labelString, stringPosition);
		
		// The atom indices are centred on the apex and stacked on top of the label text.
		drawAtomIndex(graphics,new Point(topPoint.x,stringPosition.y));
	}
	
	private void drawAtomIndex(Graphics graphics, Point midPoint) {
		if(showElementIndex && hasElementIndex()) {
			String atomIndexString = buildAtomIndexString();
			int stringWidth = SWTUtil.convertWidthInCharsToPixels(getFont(), atomIndexString.length()+1);
			int stringHeight = SWTUtil.convertHeightInCharsToPixels(getFont(), 1);
			Point stringPosition = new Point(midPoint.x - stringWidth/2, midPoint.y - stringHeight);
			// The state is pushed and popped so this colour does not replace the one paintFigure
			// set for the rest of the figure.
			graphics.pushState();
			if(selected){
				graphics.setForegroundColor(ColorConstants.darkGreen);
			}else{
				graphics.setForegroundColor(atomIndexColor);
			}
			graphics.drawString(atomIndexString, stringPosition);
			graphics.popState();
		}
	}
	
	@Override
	public boolean containsPoint(int x, int y) {
		
		// No label is hit-testable without an active editor or while the workspace is in the
		// Default state.
		DiagCommonEditor graphicalEditor = DPUtils.getActiveGraphicalEditor();
		//如果编辑框为空或者未选中任何图，则返回false
		if(graphicalEditor==null || ProcessState.Default == graphicalEditor.getWorkSpace().getProcessState()){
			return false;
		}
		
		

		boolean lineContains = false;
		if(points != null){
			// Segments are tested only when the whole x extent of the recorded points lies inside
			// the figure's bounds; otherwise only the text boxes can register a hit.
			Rectangle pointsRectangle = points.getBounds();
			
			//当完整的包含了线段位置时，才说明是在点上
			if(bounds.x <= pointsRectangle.x && bounds.right() >= pointsRectangle.right()){
				// Points are read two at a time as segments with 1 px tolerance, and the loop
				// stops at the first hit. A trailing unpaired point is ignored.
				for(int i = 0; i + 1 < points.size() && !lineContains; i += 2){
					PointList segment = new PointList();
					segment.addPoint(points.getPoint(i));
					segment.addPoint(points.getPoint(i + 1));
					Polyline hitLine = new Polyline();
					hitLine.setPoints(segment);
					hitLine.setTolerance(1);
					lineContains = hitLine.containsPoint(x, y);
				}
			}else{
				lineContains = false;
			}
		}
		
		//如果是标准峰或者缩放峰
		if(index == -1 || index == -2){
			//判断文字标签的位置
			Rectangle labelTextBounds = new Rectangle();
			// The label box covers the wider of the label and the peak span. Its height reaches
			// from the text top down 30 px past the apex, which is where the tallest peak's leader
			// line starts.
			Point topPoint = getTopPoint();
			//根据文字的长度确定点的坐标
			String labelString = "";
			//如果是标准峰的时候，显示前面+一个x
			if(index == -1){
				labelString = kind;
			}
			int labelStringWidth = 0;
			//如果是标准峰的时候，因为显示上有前面+一个x强度，所以增加字符的长度
			if(index == -1){
				labelStringWidth = SWTUtil.convertWidthInCharsToPixels(getFont(), (int) Math.ceil(labelString.length() * 1.5));
			}else{
				labelStringWidth = SWTUtil.convertWidthInCharsToPixels(getFont(), labelString.length());
			}
			int labelStringHeight = SWTUtil.convertHeightInCharsToPixels(getFont(), 1);
			
			DiagFigure df = (DiagFigure) getParent();
			int firstPeakXPixel = df.getCoordinateTf().transformX(peakList.get(0).getIndex());
			int lastPeakXPixel = df.getCoordinateTf().transformX(peakList.get(peakList.size()-1).getIndex());
			
			// Example: first peak at 100, last at 120, apex at 110 and label width 40 give x 90
			// and width 40, so the box covers 90..130.
			if(firstPeakXPixel > topPoint.x - labelStringWidth / 2){
				labelTextBounds.x = topPoint.x - labelStringWidth / 2;
			}else{
				labelTextBounds.x = firstPeakXPixel;
			}
			labelTextBounds.y = topPoint.y - labelStringHeight;
			if((lastPeakXPixel - firstPeakXPixel) < labelStringWidth){
				labelTextBounds.width = labelStringWidth;
			}else{
				labelTextBounds.width = lastPeakXPixel - firstPeakXPixel;
			}
			//这里的加10是文本框上方的一点点空间
			labelTextBounds.height = labelStringHeight + endPointToTopPoint + 10;
			
			if(labelTextBounds.contains(x, y) || lineContains){
				return true;
			}
		}else{
			//判断文字标签的位置
			Rectangle labelTextBounds = new Rectangle();
			Point topPoint = getTopPoint();
			
			//根据文字的长度确定点的坐标
			String indexString = Integer.toString(index);
			String labelString = indexString + "(" + kind + ")";
			int labelStringWidth = SWTUtil.convertWidthInCharsToPixels(getFont(), labelString.length());
			int labelStringHeight = SWTUtil.convertHeightInCharsToPixels(getFont(), 1);
			
			//线的宽度的泛化
			DiagFigure df = (DiagFigure) getParent();
			int firstPeakXPixel = df.getCoordinateTf().transformX(peakList.get(0).getIndex());
			int lastPeakXPixel = df.getCoordinateTf().transformX(peakList.get(peakList.size()-1).getIndex());
			
			if(firstPeakXPixel > topPoint.x - labelStringWidth / 2){
				labelTextBounds.x = topPoint.x - labelStringWidth / 2;
			}else{
				labelTextBounds.x = firstPeakXPixel;
			}
			labelTextBounds.y = topPoint.y - labelStringHeight;
			if((lastPeakXPixel - firstPeakXPixel) < labelStringWidth){
				labelTextBounds.width = labelStringWidth;
			}else{
				labelTextBounds.width = lastPeakXPixel - firstPeakXPixel;
			}
			//这里的加10是文本框上方的一点点空间
			labelTextBounds.height = labelStringHeight + endPointToTopPoint + 10;
			
			Rectangle integrationLabelBounds = new Rectangle();
			String integrationString = MathUtils.getStrForNDecimal(integration, 2);
			int integrationStringWidth = SWTUtil.convertWidthInCharsToPixels(getFont(), integrationString.length());
			// This box uses the same formulas as the integration text in drawRange, so the visible
			// number is clickable.
			Point rangeMiddlePoint = new Point((getRangeLeftPoint().x + getRangeRightPoint().x) / 2, getBounds().height - parentBoundsEndToRange);
			
			integrationLabelBounds.x = rangeMiddlePoint.x - integrationStringWidth / 2;
			integrationLabelBounds.y = rangeMiddlePoint.y + rangeToRangeTopPoint;
			integrationLabelBounds.width = integrationStringWidth;
			integrationLabelBounds.height = SWTUtil.convertHeightInCharsToPixels(getFont(), 1);
			
			Rectangle rangeLeft = new Rectangle();
			// These match the squares placed in drawRange and are tested even when the squares are
			// hidden.
			rangeLeft.x = getRangeLeftPoint().x - 8;
			rangeLeft.y = getBounds().height - parentBoundsEndToRange - rangeToRangeTopPoint;
			rangeLeft.width = 9;
			rangeLeft.height = 9;

			Rectangle rangeRight = new Rectangle();
			rangeRight.x = getRangeRightPoint().x;
			rangeRight.y = getBounds().height - parentBoundsEndToRange - rangeToRangeTopPoint;
			rangeRight.width = 9;
			rangeRight.height = 9;
			
			// When atom indices are hidden this rectangle has zero size, and a zero-width
			// Rectangle contains no point, so it adds no hit area.
			Rectangle atomIndexRect = getAtomIndexRectangle();
			
			if(labelTextBounds.contains(x, y) || integrationLabelBounds.contains(x, y) 
					|| lineContains || rangeLeft.contains(x, y) || rangeRight.contains(x, y) || atomIndexRect.contains(x, y)){
				return true;
			}
		}
		
		
		// Reached when neither the segments nor any text or square box contain the point.
		return false;
	}
		
}
