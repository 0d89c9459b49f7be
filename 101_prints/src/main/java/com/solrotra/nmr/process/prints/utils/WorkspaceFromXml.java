/*
 * Holds display settings for a printed workspace: colors for line, axis, grid, border, positive
 * and negative values, projection, integrals, peaks and multiplets, plus the x and y units, line
 * width, four side flags and which overlays appear. Every field starts with a default. Color and
 * unit setters ignore null input, and unit setters also ignore empty strings, so those setters
 * never replace a value with null. Other setters store any value. The constructor switches off
 * three side flags for 1D data.
 */
package com.solrotra.nmr.process.prints.utils;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.swt.graphics.Color;

/**
 * 工作区显示设置。
 *
 */
public class WorkspaceFromXml {

	//基本theme
	private Color lineColor = ColorConstants.blue;
	private Color axisColor = ColorConstants.black;
	private Color gridColor = ColorConstants.lightGray;
	private Color borderColor = ColorConstants.black;
	private Color positiveColor = ColorConstants.blue;
	/**
	 * The negative default is built from RGB components 0, 127, 0 through the shared color buffer,
	 * which also supplies the red defaults below.
	 */
	private Color negativeColor = ResourcesBuffer.getColor(0, 127, 0);
	private Color projectionColor = ColorConstants.blue;
	private Color integralColor = ResourcesBuffer.getRedColor();
	private Color peakColor = ResourcesBuffer.getRedColor();
	private Color multipletColor = ResourcesBuffer.getRedColor();
	/**
	 * Both units default to ppm.
	 */
	private String xUnit = "ppm";
	private String yUnit = "ppm";
	//打印特有
	private float lineWidthF = 1f;
	//是否显示
	private boolean isShowTitle = false;
	/**
	 * The side flags left, right, top and bottom all start true, and for 1D data only bottom stays
	 * true.
	 */
	private boolean left =true;
	private boolean right =true;
	private boolean top =true;
	private boolean bottom =true;
	/**
	 * Grid and title start hidden, while border, peaks, integrals, multiplets and structure start
	 * shown.
	 */
	private boolean isShowGrid = false;
	private boolean isShowBorder = true;
	private boolean isShowPeak = true;
	private boolean isShowIntegral = true;
	private boolean isShowMultiplet = true;
	private boolean isShowStructure = true;
	
	public WorkspaceFromXml(CommonStruct.Dimension dim) {
		super();
		// Only DIM_1 changes the defaults; any other dimension, including null, keeps all four
		// side flags on.
		if(dim == CommonStruct.Dimension.DIM_1){
			left = false;
			top = false;
			right = false;
		}
	}
	
	public Color getLineColor() {
		return lineColor;
	}

	public void setLineColor(Color lineColor) {
		// Null is ignored, so the previous color stays in place; the other color setters follow
		// the same rule.
		if(lineColor != null)
			this.lineColor = lineColor;
	}

	public Color getAxisColor() {
		return axisColor;
	}

	public void setAxisColor(Color axisColor) {
		if(axisColor != null)
			this.axisColor = axisColor;
	}
	
	public Color getGridColor() {
		return gridColor;
	}
	
	public void setGridColor(Color gridColor) {
		if(gridColor != null)
			this.gridColor = gridColor;
	}
	
	public Color getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(Color borderColor) {
		if(borderColor != null)
			this.borderColor = borderColor;
	}

	public String getxUnit() {
		return xUnit;
	}

	public void setxUnit(String xUnit) {
		// A null or empty unit is ignored, so getxUnit always returns a non-empty string; setyUnit
		// applies the same check.
		if(xUnit != null && !xUnit.isEmpty())
			this.xUnit = xUnit;
	}
	
	public float getLineWidthF() {
		return lineWidthF;
	}

	public void setLineWidthF(float lineWidthF) {
		// Line width is stored without any check, so zero or negative values pass through as
		// given.
		this.lineWidthF = lineWidthF;
	}

	public boolean isShowTitle() {
		return isShowTitle;
	}

	public void setShowTitle(boolean isShowTitle) {
		this.isShowTitle = isShowTitle;
	}

	public boolean isLeft() {
		return left;
	}

	/**
	 * Side flags can be changed freely after construction, including turning sides back on for 1D
	 * data.
	 */
	public void setLeft(boolean left) {
		this.left = left;
	}

	public boolean isRight() {
		return right;
	}

	public void setRight(boolean right) {
		this.right = right;
	}

	public boolean isTop() {
		return top;
	}

	public void setTop(boolean top) {
		this.top = top;
	}

	public boolean isBottom() {
		return bottom;
	}

	public void setBottom(boolean bottom) {
		this.bottom = bottom;
	}

	public boolean isShowGrid() {
		return isShowGrid;
	}

	public void setShowGrid(boolean isShowGrid) {
		this.isShowGrid = isShowGrid;
	}

	public boolean isShowBorder() {
		return isShowBorder;
	}

	public void setShowBorder(boolean isShowBorder) {
		this.isShowBorder = isShowBorder;
	}

	public Color getPositiveColor() {
		return positiveColor;
	}

	public void setPositiveColor(Color positiveColor) {
		if(positiveColor != null)
			this.positiveColor = positiveColor;
	}

	public Color getNegativeColor() {
		return negativeColor;
	}

	public void setNegativeColor(Color negativeColor) {
		if(negativeColor != null)
			this.negativeColor = negativeColor;
	}

	public Color getProjectionColor() {
		return projectionColor;
	}

	public void setProjectionColor(Color projectionColor) {
		if(projectionColor != null)
			this.projectionColor = projectionColor;
	}

	public String getyUnit() {
		return yUnit;
	}

	public void setyUnit(String yUnit) {
		if(yUnit != null && !yUnit.isEmpty())
			this.yUnit = yUnit;
	}

	public Color getIntegralColor() {
		return integralColor;
	}

	public void setIntegralColor(Color integralColor) {
		if(integralColor != null)
			this.integralColor = integralColor;
	}

	public Color getPeakColor() {
		return peakColor;
	}

	public void setPeakColor(Color peakColor) {
		if(peakColor != null)
			this.peakColor = peakColor;
	}

	public Color getMultipletColor() {
		return multipletColor;
	}

	public void setMultipletColor(Color multipletColor) {
		if(multipletColor != null)
			this.multipletColor = multipletColor;
	}

	public boolean isShowPeak() {
		return isShowPeak;
	}

	public void setShowPeak(boolean isShowPeak) {
		this.isShowPeak = isShowPeak;
	}

	public boolean isShowIntegral() {
		return isShowIntegral;
	}

	public void setShowIntegral(boolean isShowIntegral) {
		this.isShowIntegral = isShowIntegral;
	}

	public boolean isShowMultiplet() {
		return isShowMultiplet;
	}

	public void setShowMultiplet(boolean isShowMultiplet) {
		this.isShowMultiplet = isShowMultiplet;
	}

	public boolean isShowStructure() {
		return isShowStructure;
	}

	public void setShowStructure(boolean isShowStructure) {
		this.isShowStructure = isShowStructure;
	}

	@Override
	public String toString() {
		// Lists every field by name and value, with colors printed through their own toString.
		return "WorkspaceFromXml [lineColor=" + lineColor + ", axisColor="
				+ axisColor + ", gridColor=" + gridColor + ", borderColor="
				+ borderColor + ", positiveColor=" + positiveColor
				+ ", negativeColor=" + negativeColor + ", projectionColor="
				+ projectionColor + ", integralColor=" + integralColor
				+ ", peakColor=" + peakColor + ", multipletColor="
				+ multipletColor + ", xUnit=" + xUnit + ", yUnit=" + yUnit
				+ ", lineWidthF=" + lineWidthF + ", isShowTitle=" + isShowTitle
				+ ", left=" + left + ", right=" + right + ", top=" + top
				+ ", bottom=" + bottom + ", isShowGrid=" + isShowGrid
				+ ", isShowBorder=" + isShowBorder + ", isShowPeak="
				+ isShowPeak + ", isShowIntegral=" + isShowIntegral
				+ ", isShowMultiplet=" + isShowMultiplet
				+ ", isShowStructure=" + isShowStructure + "]";
	}

}
