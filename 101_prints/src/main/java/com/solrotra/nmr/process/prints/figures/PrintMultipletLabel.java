/*
 * Draws a multiplet annotation on a print, on top of a plot held by a parent PrintDiagFigure. It
 * draws leader lines from each peak up to a shared apex, a text label and optional bracketed atom
 * indices. For ordinary multiplets it also draws an integration bracket with its value. The index
 * field picks the mode: -1 and -2 draw only leader lines and a label, each in its own color, while
 * any other value adds the bracket. Peaks, intensities and element indices must be set before
 * painting or measuring, and painting caches line points, strings and text positions for the
 * getters. getRectangle and getAtomIndexRectangle rebuild the same geometry without drawing, to
 * measure horizontal extent.
 */
package com.solrotra.nmr.process.prints.figures;

import com.solrotra.nmr.analysis.peak.model.Peak;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.prints.utils.PrintResolutionRatio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

public class PrintMultipletLabel extends AbstractFigure {
	/**
	 * Gap between the shared knee of the leader lines and the level one peak-gap above the highest
	 * peak, scaled by the print zoom ratio.
	 */
	public static final int lineStartPointToEndPointHeight = 10;
	/**
	 * Distance of the integration bracket's baseline above the bottom edge of this figure's
	 * bounds, scaled by zoom; with zoom 2 the baseline sits 40 pixels above the bottom.
	 */
	public static final int endPointToTopPoint = 20;

	/**
	 * Gap left between each peak's pixel position and the start of its leader line, scaled by
	 * zoom.
	 */
	public static final int peakToStartPointHeight = 5;
	public static final int parentBoundsEndToRange = 20;
	/**
	 * Half-length of the vertical ticks at the bracket ends; the middle tick uses it too, but only
	 * downward.
	 */
	public static final int rangeToRangeTopPoint = 4;

	/**
	 * Selects the drawing mode in paintFigure, getRectangle and the range point getters: -1 and -2
	 * are the two label-only modes, and every other value is an ordinary multiplet with a range
	 * bracket.
	 */
	private int index = 0;// index为-1，说明设置溶剂的label，大于等于0，说明不是设置溶剂，这个时候None也要赋值成-2；
	/**
	 * Unconverted range ends; the parent's coordinate transform turns them into pixels only for
	 * ordinary multiplets.
	 */
	private int rangeLeftX = 0;
	private int rangeRightX = 0;
	private float integration = 0;
	private String kind = null;
	private Color lineColor = ColorConstants.red;
	private Color solventLineColor = ColorConstants.orange;
	private Color scalingLineColor = ColorConstants.gray;
	private Color atomIndexColor = ColorConstants.red;
	private List<Peak> peakList = null;
	/**
	 * Paired with peakList by position: drawMultipletLabel reads the i-th intensity for the i-th
	 * peak, so this list must be at least as long as peakList.
	 */
	private List<Float> peakIntensityList = null;
	private List<Integer> elementIndexList = null;
	private boolean showElementIndex = true;
	// 后面连线的点的集合
	private PointList labelLinePoints = new PointList();
	private PointList rangeLinePoints = new PointList();
	private String integrationString = null;
	private Point integrationPosition = null;
	private String labelString = null;
	private Point labelPosition = null;
	private String atomIndexString = null;
	private Point atomIndexPosition = null;

	/**
	 * Leaves the figure non-opaque so nothing paints its background, and tags it with the
	 * Multiplet element type. Drawing itself uses a zoom-scaled font rather than this base font.
	 */
	public PrintMultipletLabel() {
		super();
		this.type = DPElementType.Multiplet;
		this.setOpaque(false);
		this.setFont(ResourcesBuffer.getFont("Arial", 10,SWT.NORMAL));
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return this.index;
	}


	public void setRangeLeftX(int rangeLeftX) {
		this.rangeLeftX = rangeLeftX;
	}

	public void setRangeRightX(int rangeRightX) {
		this.rangeRightX = rangeRightX;
	}

	public void setIntegration(float integration) {
		this.integration = integration;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public void setLineColor(Color color) {
		this.lineColor = color;
	}

	public Color getLineColor() {
		return this.lineColor;
	}

	public Color getSolventLineColor() {
		return this.solventLineColor;
	}

	public Color getScalingLineColor() {
		return this.scalingLineColor;
	}

	public Color getAtomIndexColor() {
		return this.atomIndexColor;
	}

	public void setPeakList(List<Peak> peakList) {
		this.peakList = peakList;
	}

	public void setPeakIntensityList(List<Float> peakIntensityList) {
		this.peakIntensityList = peakIntensityList;
	}

	public void setElementIndexList(List<Integer> elementIndexList) {
		this.elementIndexList = elementIndexList;
	}

	/**
	 * The list must have been set first; an empty list means no atom index text is drawn or
	 * measured.
	 */
	public boolean hasElementIndex() {
		if (elementIndexList.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	public void setShowElementIndex(boolean showElementIndex) {
		this.showElementIndex = showElementIndex;
	}

	/**
	 * Returns only the x pixel, with y fixed at 0, and requires the parent to be a
	 * PrintDiagFigure. Label-only modes take their span from the first peak in peakList, so that
	 * list must not be empty.
	 */
	public Point getRangeLeftPoint() {
		int x = 0;
		if (index != -1 && index != -2) {
			x = ((PrintDiagFigure) this.getParent()).getCoordinateTf().transformX(rangeLeftX);
		} else {
			x = ((PrintDiagFigure) this.getParent()).getCoordinateTf().transformX(peakList.get(0).getIndex());
		}
		return new Point(x, 0);
	}

	/**
	 * Mirrors getRangeLeftPoint; in label-only modes the right end is the last peak in peakList.
	 */
	public Point getRangeRightPoint() {
		int x = 0;
		if (index != -1 && index != -2) {
			x = ((PrintDiagFigure) this.getParent()).getCoordinateTf().transformX(rangeRightX);
		} else {
			x = ((PrintDiagFigure) this.getParent()).getCoordinateTf()
					.transformX(peakList.get(peakList.size() - 1).getIndex());
		}
		return new Point(x, 0);
	}


	/**
	 * Measures only the horizontal extent: x is the smallest start and width is the largest end
	 * minus x, while y and height stay 0. Example: range 100..160 with an integration string 40
	 * pixels wide centered at 130 spans 110..150, so the range alone sets x=100 and width=60
	 * unless the label or atom index reaches further.
	 */
	public Rectangle getRectangle() {
		Rectangle bound = new Rectangle();
		double zoominratio = PrintResolutionRatio.getInstance().getPrintfZoominRatio();
		// Font size is 10 times the zoom ratio, truncated, so zoom 1.5 gives 15. This matches the
		// font used in drawing, so the measured widths agree with what is painted.
		Font newFont = ResourcesBuffer.getFont("Arial", (int)(10*zoominratio), 0);
		// range matchLine的start x到end x
		int rangeStartXPixel = this.getRangeLeftPoint().x;
		int rangeEndXPixel = this.getRangeRightPoint().x;
		int rangeWidth = rangeEndXPixel - rangeStartXPixel;

		// The ordinary branch repeats the label and integration text exactly as drawMultipletLabel
		// and drawRange build them.
		if (index != -1 && index != -2) {
			// matchLine上方的label的宽度
			String indexString = Integer.toString(index);
			String labelString = indexString + "(" + kind + ")";
			int labelStringWidth = SWTUtil.convertWidthInCharsToPixels(newFont,
					labelString.length());
			int labelStartXPixel = getTopPoint().x - labelStringWidth / 2;
			int labelEndXPixel = getTopPoint().x + labelStringWidth / 2;
			// matchLine下方积分值的width
			String integrationString = MathUtils.getStrForNDecimal(integration, 2);
			int integrationStringWidth = SWTUtil.convertWidthInCharsToPixels(
					newFont, integrationString.length());
			int integrationStartXPixel = rangeStartXPixel + rangeWidth / 2
					- integrationStringWidth / 2;
			int integrationEndXPixel = rangeStartXPixel + rangeWidth / 2
					+ integrationStringWidth / 2;
			// multiplet上方原子序号string的width
			Rectangle atomIndexRect = getAtomIndexRectangle();
			List<Integer> boundPosition = new ArrayList<Integer>();
			boundPosition.add(rangeStartXPixel);
			boundPosition.add(labelStartXPixel);
			boundPosition.add(integrationStartXPixel);

			// A zero width means the atom indices are hidden or empty, so they must not widen the
			// bounds.
			if (atomIndexRect.width != 0) {
				boundPosition.add(atomIndexRect.x);
			}
			bound.x = Collections.min(boundPosition);

			boundPosition.clear();
			boundPosition.add(rangeEndXPixel);
			boundPosition.add(labelEndXPixel);
			boundPosition.add(integrationEndXPixel);
			if (atomIndexRect.width != 0) {
				boundPosition.add(atomIndexRect.x + atomIndexRect.width);
			}
			bound.width = Collections.max(boundPosition) - bound.x;
			return bound;

		} else {
			// matchLine上方的label的width：溶剂就是solvent文字的宽度，cal就是指定文字后的宽度
			String labelString = " ";
			if (index == -1) {
				labelString = this.kind;
			}
			int labelStringWidth = 0;
			// -1 solvent设置的matchLine上的label宽度
			if (index == -1) {
				labelStringWidth = SWTUtil.convertWidthInCharsToPixels(newFont,
						(int) Math.ceil(labelString.length() * 1.5));
			} else {
				labelStringWidth = SWTUtil.convertWidthInCharsToPixels(newFont,
						labelString.length());
			}
			int labelStartXPixel = getTopPoint().x - labelStringWidth / 2;
			int labelEndXPixel = getTopPoint().x + labelStringWidth / 2;

			List<Integer> boundPosition = new ArrayList<Integer>();
			boundPosition.add(rangeStartXPixel);
			boundPosition.add(labelStartXPixel);
			bound.x = Collections.min(boundPosition);
			boundPosition.clear();
			boundPosition.add(rangeEndXPixel);
			boundPosition.add(labelEndXPixel);
			bound.width = Collections.max(boundPosition) - bound.x;

			return bound;
		}

	}

	/**
	 * The atom indices as drawn: comma-joined in brackets.
	 */
	private String buildAtomIndexString() {
		return elementIndexList.stream().map(String::valueOf).collect(Collectors.joining(",", "[", "]"));
	}

	/**
	 * Apex where all leader lines meet. Its y is 35 zoom-scaled pixels above the smallest
	 * transformed y, which is the topmost peak because draw2d y grows downward. Its x is the
	 * integer average of the peaks' x pixels. It returns (0,0) when there are no intensities, and
	 * it recomputes the same apex that drawMultipletLabel builds inline.
	 */
	public Point getTopPoint() {
		PrintDiagFigure df = (PrintDiagFigure) this.getParent();
		List<Integer> pointYPixels = new ArrayList<Integer>();
		for (Float intensity : peakIntensityList) {
			pointYPixels.add(df.getCoordinateTf().transformY(df.getMax() - intensity));
		}
		int minPeakYPixel = 0;
		if(pointYPixels.size()==0){
			return new Point(0, 0);
		}else{
			minPeakYPixel = Collections.min(pointYPixels);
		}
//		计算点的x坐标所占的像素的平均值
		List<Integer> pointXPixels = new ArrayList<Integer>();
		int averageXPixel = 0;
		int sum = 0;
		for (Peak peak : peakList) {
			int xPixel = df.getCoordinateTf().transformX(peak.getIndex());
			pointXPixels.add(xPixel);
			sum += xPixel;
		}
		averageXPixel = sum / pointXPixels.size();
		double zoominratio = PrintResolutionRatio.getInstance().getPrintfZoominRatio();
		return new Point(averageXPixel, (int) (minPeakYPixel - 35*zoominratio));
	}

	// 原子序号所占的矩形区域，能直接调用
	public Rectangle getAtomIndexRectangle() {
		Rectangle atomIndexRect = new Rectangle();
		double zoominratio = PrintResolutionRatio.getInstance().getPrintfZoominRatio();
		Font newFont = ResourcesBuffer.getFont("Arial", (int)(10*zoominratio), 0);
		if (this.showElementIndex == true && hasElementIndex()) {
			// multiplet上方原子序号string
			String atomIndexString = buildAtomIndexString();
			// atomIndexString的width
			int stringWidth = SWTUtil.convertWidthInCharsToPixels(newFont,
					atomIndexString.length() + 1);
			int stringHeight = SWTUtil.convertHeightInCharsToPixels(newFont, 1);
			atomIndexRect.width = stringWidth;
			atomIndexRect.height = stringHeight;
			Point topPoint = getTopPoint();
			atomIndexRect.x = topPoint.x - stringWidth / 2;
			atomIndexRect.y = topPoint.y - stringHeight * 2;
			return atomIndexRect;
		} else {
			return atomIndexRect;
		}

	}

	//获得数据
	public PointList getLabelLinePoints() {
		return this.labelLinePoints;
	}

	/**
	 * Holds eight points in a fixed order: left end, right end, left tick top and bottom, right
	 * tick top and bottom, middle, middle tick bottom.
	 */
	public PointList getRangeLinePoints() {
		return this.rangeLinePoints;
	}

	public String getIntegrationString() {
		return this.integrationString;
	}

	public String getLabelString() {
		return this.labelString;
	}

	public String getAtomIndexString() {
		return this.atomIndexString;
	}

	public Point getIntegrationPosition() {
		return this.integrationPosition;
	}

	public Point getLabelPosition() {
		return this.labelPosition;
	}

	public Point getAtomIndexPosition() {
		return this.atomIndexPosition;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		// All three modes draw leader lines and a label, and only ordinary multiplets add the
		// range bracket first. Any other negative index falls into the ordinary branch.
		super.paintFigure(graphics);
		if (this.index != -1 && this.index != -2) {
			graphics.setForegroundColor(this.lineColor);
			drawRange(graphics);
			drawMultipletLabel(graphics);
		} else if (this.index == -1) {
			graphics.setForegroundColor(solventLineColor);
			drawMultipletLabel(graphics);
		} else if (this.index == -2) {
			graphics.setForegroundColor(scalingLineColor);
			drawMultipletLabel(graphics);
		}
	}

	private void drawRange(Graphics graphics) {
		// Each call scales the line width by zoom and truncates it, so a zoom below 1 gives width
		// 0.
		double zoominratio = PrintResolutionRatio.getInstance().getPrintfZoominRatio();
		Font newFont = ResourcesBuffer.getFont("Arial", (int)(10*zoominratio), 0);
		// 绘制range 的三条线
		Point rangeLeftPoint = this.getRangeLeftPoint();
		// The bracket is anchored to this figure's bounds rather than to the peaks, so its height
		// depends on how the parent sized this figure.
		rangeLeftPoint.y = (int)(this.getBounds().getBottomRight().y - endPointToTopPoint*zoominratio);
		Point rangeRightPoint = this.getRangeRightPoint();
		rangeRightPoint.y = (int)(this.getBounds().getBottomRight().y - endPointToTopPoint*zoominratio);
		Point rangeLeftUpPoint = new Point(rangeLeftPoint.x, (int)(rangeLeftPoint.y - rangeToRangeTopPoint*zoominratio));
		Point rangeLeftDownPoint = new Point(rangeLeftPoint.x,
				(int)(rangeLeftPoint.y + rangeToRangeTopPoint*zoominratio));
		Point rangeRightUpPoint = new Point(rangeRightPoint.x, (int)(rangeRightPoint.y - rangeToRangeTopPoint*zoominratio));
		Point rangeRightDownPoint = new Point(rangeRightPoint.x, (int)(rangeRightPoint.y
				+ rangeToRangeTopPoint*zoominratio));
		graphics.setLineWidth((int)(1*zoominratio));
		graphics.drawLine(rangeLeftPoint, rangeRightPoint);
		graphics.drawLine(rangeLeftUpPoint, rangeLeftDownPoint);
		graphics.drawLine(rangeRightUpPoint, rangeRightDownPoint);

		// 绘制积分值
		Point middlePoint = new Point((rangeLeftPoint.x + rangeRightPoint.x) / 2,
				(int)(this.getBounds().getBottomRight().y - endPointToTopPoint*zoominratio));
		Point middleDownPoint = new Point(middlePoint.x, (int)(middlePoint.y
				+ rangeToRangeTopPoint*zoominratio));
		graphics.drawLine(middlePoint, middleDownPoint);
		// Formats with two decimals through MathUtils and caches the string and its top-left
		// position for the getters.
		String integrationString = MathUtils.getStrForNDecimal(integration, 2);
		this.integrationString = integrationString;
		int stringWidth = SWTUtil.convertWidthInCharsToPixels(newFont,
				integrationString.length());
		Point stringPosition = new Point(middleDownPoint.x - stringWidth / 2, middleDownPoint.y);
		this.integrationPosition = stringPosition;
		graphics.setFont(newFont);
		graphics.drawString(integrationString, stringPosition);

		// 添加range的数据
		this.rangeLinePoints.removeAllPoints();
		rangeLinePoints.addPoint(rangeLeftPoint);
		rangeLinePoints.addPoint(rangeRightPoint);
		rangeLinePoints.addPoint(rangeLeftUpPoint);
		rangeLinePoints.addPoint(rangeLeftDownPoint);
		rangeLinePoints.addPoint(rangeRightUpPoint);
		rangeLinePoints.addPoint(rangeRightDownPoint);
		rangeLinePoints.addPoint(middlePoint);
		rangeLinePoints.addPoint(middleDownPoint);
	}

	private void drawMultipletLabel(Graphics graphics) {
		double zoominratio = PrintResolutionRatio.getInstance().getPrintfZoominRatio();
		Font newFont = ResourcesBuffer.getFont("Arial", (int)(10*zoominratio), 0);
		// 当前选中的range或者是溶剂竖线
		PrintDiagFigure df = (PrintDiagFigure) this.getParent();
		List<Integer> pointYPixels = new ArrayList<Integer>();
		for (Float intensity : peakIntensityList) {
			pointYPixels.add(df.getCoordinateTf().transformY(df.getMax() - intensity));
		}
		int minPeakYPixel = 0;
		if(pointYPixels.size()==0){
			// Returns before labelLinePoints is cleared, so with no intensities the earlier points
			// stay in place and nothing is drawn.
			return;
		}else{
			minPeakYPixel = Collections.min(pointYPixels);
		}
		
		List<Integer> pointXPixels = new ArrayList<Integer>();
		int averageXPixel = 0;
		int sum = 0;
		for (Peak peak : peakList) {
			int xPixel = df.getCoordinateTf().transformX(peak.getIndex());
			pointXPixels.add(xPixel);
			sum += xPixel;
		}
		averageXPixel = sum / pointXPixels.size();
		Point topPoint = new Point(averageXPixel, (int) (minPeakYPixel - 35*zoominratio));
		labelLinePoints.removeAllPoints();
		// 绘制label的竖线
		for (int i = 0; i < pointXPixels.size(); i++) {
			Point point1 = new Point(pointXPixels.get(i), (int)(pointYPixels.get(i)
					- peakToStartPointHeight*zoominratio));
			Point point2 = new Point(pointXPixels.get(i),
					(int)(minPeakYPixel - (lineStartPointToEndPointHeight+peakToStartPointHeight)*zoominratio));
			graphics.setLineWidth((int)(1*zoominratio));
			graphics.drawLine(point1, point2);
			graphics.drawLine(point2, topPoint);
			// 添加后续点
			labelLinePoints.addPoint(point1);
			labelLinePoints.addPoint(point2);
		}

		// 绘制点上方的label
		String labelString = null;
		// cal部分的label，node在这里记做cal
		if (index == -1) {
			labelString = this.kind;
		} else if (index == -2) {
			labelString = "";
		} else {
			// label为index加上这个Multiplet相应的kind
			String indexString = Integer.toString(index);
			labelString = indexString + "(" + kind + ")";
		}
		this.labelString = labelString;
		int stringWidth = 0;
		if (index == -1) {
			// solvent宽度计算成为3/2
			stringWidth = SWTUtil.convertWidthInCharsToPixels(newFont,
					(int) Math.ceil(labelString.length() * 1.5));
		} else {
			stringWidth = SWTUtil.convertWidthInCharsToPixels(newFont, labelString.length());
		}
		int stringHeight = SWTUtil.convertHeightInCharsToPixels(newFont, 1);
		// The label sits one text line above the apex and is centered on it; its top-left position
		// is cached for getLabelPosition.
		Point stringPosition = new Point(topPoint.x - stringWidth / 2, topPoint.y - stringHeight);
		this.labelPosition = stringPosition;
		graphics.setFont(newFont);
		graphics.drawString(labelString, stringPosition);
		// 绘制multiplet的竖线的同时绘制原子序号
		drawAtomIndex(graphics, new Point(topPoint.x, stringPosition.y));
	}

	private void drawAtomIndex(Graphics graphics, Point midPoint) {
		double zoominratio = PrintResolutionRatio.getInstance().getPrintfZoominRatio();
		Font newFont = ResourcesBuffer.getFont("Arial", (int)(10*zoominratio), 0);
		if (this.showElementIndex == true && hasElementIndex()) {
			// multiplet上方原子序号string
			String atomIndexString = buildAtomIndexString();
			this.atomIndexString = atomIndexString;
			// atomIndexString的width
			int stringWidth = SWTUtil.convertWidthInCharsToPixels(newFont,
					atomIndexString.length() + 1);
			int stringHeight = SWTUtil.convertHeightInCharsToPixels(newFont, 1);
			Point stringPosition = new Point(midPoint.x - stringWidth / 2, midPoint.y - stringHeight);
			this.atomIndexPosition = stringPosition;
			// Saving and restoring the graphics state keeps the atom index color and font from
			// carrying over to later drawing.
			graphics.pushState();
			graphics.setForegroundColor(atomIndexColor);
			graphics.setFont(newFont);
			graphics.drawString(atomIndexString, stringPosition);
			graphics.popState();
		} else {
			return;
		}
	}

	/**
	 * Draw2d hit testing never finds this figure at any point, so mouse lookups pass through it to
	 * figures underneath.
	 */
	@Override
	public boolean containsPoint(int x, int y) {
		return false;
	}

}
