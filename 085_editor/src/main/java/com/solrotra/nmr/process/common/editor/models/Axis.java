/*
 * Holds the range, arrow offset and unit for one plot axis, and sizes the strip the axis takes up
 * beside its plot. configureModels picks a renderer by orientation and recomputes span. setAxis
 * recomputes span from the min/factor/count map, asks a parent DiagContainer to relayout, then
 * notifies listeners. propertyChange reacts to events from the element this axis listens to, and
 * subclasses add their own keys to it. setISSpec, setOffset, setAxis and setUnit fire change
 * events; setFont, setDimInfo, setAxisType and reset do not.
 */
package com.solrotra.nmr.process.common.editor.models;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.process.common.editor.figures.helper.DPFigureUtils;
import com.solrotra.nmr.process.common.editor.models.helper.BottomAxisRender;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.models.helper.LayoutOrient;
import com.solrotra.nmr.process.common.editor.models.helper.LeftAxisRender;
import com.solrotra.nmr.process.common.editor.models.helper.RightAxisRender;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.editor.models.helper.TopAxisRender;

import java.beans.PropertyChangeEvent;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;

/**
 * 横纵坐标的数据模型。abstract类。并与4个具体类对应（上下左右）
 */
public abstract class Axis extends DPElement {

    /**
     * 默认为一维谱的axis
     */
    public static final int DEFAULT_TYPE = 0;

    /**
     * 2D情况其中一维显示在左侧。
     */
    public static final int SPEC_2D_VERTICAL_TYPE = 1;

    /**
     * DOSY
     */
    public static final int DOSY_2D_VERTICAL_TYPE = 2;

    /**
     * 属性key标识，谱偏移量
     */
    public static final String PRO_RULER_OFFSET = "pro_ruler_offset";
    /**
     * 属性key标识，谱线Axis
     */
    public static final String PRO_RULER_AXIS = "pro_ruler_axis";
    /**
     * 属性key标识，是否是谱图
     */
    public static final String PRO_RULER_ISSPEC = "pro_ruler_isspec";

    /**
     * Tick lengths in pixels; BIG_LENGTH is added twice to the span of left and right axes and
     * once to the span of the others.
     */
    public static final int BIG_LENGTH = 8;
    public static final int LITTLE_LENGTH = 5;
    /**
     * vertical axis与diagData的间隔
     */
    public static final int GAP_H = 3;
    /**
     * horizontal axis与diagData的间隔
     */
    public static final int GAP_V = 3;

    private LayoutOrient orient;

    private boolean isSpec = false;

    /**
     * 箭头偏移量,相对于axis的起点偏移
     */
    private int offset;

    /**
     * Must hold the keys "min", "factor" and "count"; computeSpan unboxes all three, so a map
     * missing any of them throws NullPointerException.
     */
    private Map<String, Float> axis = null;// min , factor , count

    private int axisType = DEFAULT_TYPE;
    
    private String unit = SpecXUnit.ppm.toString();
    
    private String dimInfo = "";

    private Font font = ResourcesBuffer.getFont("Arial", 8, SWT.NORMAL);

    /**
     * DPElement's constructor has already run configureModels while orient was still null, which
     * chose no renderer and left span at its default of 50; this second call, after orient is set,
     * installs the renderer and the real span.
     */
    public Axis(LayoutOrient orient) {
	this.orient = orient;
	configureModels();
    }

    public int getAxisType() {
	return this.axisType;
    }

    public void setAxisType(int axisType) {
	this.axisType = axisType;
    }

    @Override
    public void configureModels() {
	super.configureModels();
	if (getOrient() != null) {
	    // An orientation outside the four listed leaves figureRender unchanged.
	    if (getOrient().equals(LayoutOrient.LEFT)) {
		figureRender = new LeftAxisRender(getListeners());
	    } else if (getOrient().equals(LayoutOrient.RIGHT)) {
		figureRender = new RightAxisRender(getListeners());
	    } else if (getOrient().equals(LayoutOrient.BOTTOM)) {
		figureRender = new BottomAxisRender(getListeners());
	    } else if (getOrient().equals(LayoutOrient.TOP)) {
		figureRender = new TopAxisRender(getListeners());
	    }
	}
	computeSpan();
	type = DPElementType.Axis;
    }

    /**
     * span表示的是整个坐标轴跨度
     */
    private void computeSpan() {
	// Without an axis map, the label width assumes one character.
	int valueLength = 1;
	if(axis != null){
	    float min = axis.get("min");
	    float factor = axis.get("factor");
	    float count = axis.get("count");
	    // This is the value of the last of count points spaced factor apart, e.g. min 0, factor
	    // 0.5, count 11 gives max 5.
	    float max = min + factor * (count - 1);
	    String minValue = DPFigureUtils.getFormatDecimal(min, factor);
	    String maxValue = DPFigureUtils.getFormatDecimal(max, factor);
	    // The longer of the two formatted end labels, plus one character, sets the width; a
	    // 4-character label gives valueLength 5.
	    valueLength = minValue.length() > maxValue.length() ? minValue.length() : maxValue.length();
	    valueLength++;
	}
	if (getOrient() != null) {
	    if (getOrient().equals(LayoutOrient.LEFT)) {
		// Label width plus two major ticks and the gap, e.g. labels 30 pixels wide give 30+8+3+8 =
		// 49, which is raised to the 60-pixel minimum.
		span = SWTUtil.convertWidthInCharsToPixels(font, valueLength) + BIG_LENGTH + GAP_H + BIG_LENGTH + 0;
		if (span < 60) {
		    span = 60;
		}
	    } else if (getOrient().equals(LayoutOrient.RIGHT)) {
		// A right axis reserves at least one line height even when its labels are narrow, and it
		// has no 60-pixel floor.
		int charSize = Math.max(SWTUtil.convertWidthInCharsToPixels(font, valueLength), 
		        SWTUtil.convertHeightInCharsToPixels(font, 1));
		span = charSize + BIG_LENGTH + GAP_H + BIG_LENGTH + 0;
	    } else {
		// Top, bottom and any other non-null orientation need only one text line: line height plus
		// a major tick and two vertical gaps, e.g. 12+8+3+3 = 26.
		int charSize = SWTUtil.convertHeightInCharsToPixels(font, 1);
		span = charSize + BIG_LENGTH + GAP_V + GAP_V;
	    }

	}
    }

    public LayoutOrient getOrient() {
	return orient;
    }

    public boolean isSpec() {
	return isSpec;
    }

    /**
     * PropertyChangeSupport fires nothing when the old and new flags are equal.
     */
    public void setISSpec(boolean isSpec) {
	boolean old = this.isSpec;
	this.isSpec = isSpec;
	firePropertyChange(PRO_RULER_ISSPEC, old, this.isSpec);
    }

    /**
     * 坐标轴起始加了箭头后的便移量(只跟他对应的diagData有联系)
     */
    public int getOffset() {
	return offset;
    }

    public void setOffset(int offset) {
	int old = this.offset;
	this.offset = offset;
	firePropertyChange(PRO_RULER_OFFSET, old, this.offset);
    }

    /**
     * min , factor , count
     */
    public Map<String, Float> getAxis() {
	return axis;
    }

    public void setAxis(Map<String, Float> axis) {
	Map<String, Float> old = this.axis;
	this.axis = axis;
	// Span is recomputed and the parent relaid out before PRO_RULER_AXIS fires, so the layout
	// already uses the new span when listeners hear it.
	computeSpan();
	DPElement parent = getParent();
	if (parent instanceof DiagContainer) {
	    ((DiagContainer) parent).updateLayout();
	}
	firePropertyChange(PRO_RULER_AXIS, old, this.axis);
    }

    public void reset() {
	offset = 0;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
	PropertyChangeEvent e = evt;
	switch (e.getPropertyName()) {
	case "ProDdSpec":
	    // The new value is cast to Boolean and passed through setISSpec, so this axis's own
	    // listeners hear PRO_RULER_ISSPEC in turn.
	    setISSpec((Boolean) e.getNewValue());
	    break;
	default:
	    break;
	}
    }

    public String getUnit() {
	return unit;
    }

    /**
     * set / fire attribute mode
     * 
     * @param unit
     */
    public void setUnit(String unit) {
	String oldUnit = this.unit;
	this.unit = unit;
	firePropertyChange("L_Ruler_Pref_Unit", oldUnit, unit);
    }

    @Override
    public Axis clone() throws CloneNotSupportedException {
	// Relies on DPElement.clone, which gives the copy its own listener set, a cloned renderer and
	// cloned children.
	return (Axis) super.clone();
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public String getDimInfo() {
        return dimInfo;
    }

    public void setDimInfo(String dimInfo) {
        this.dimInfo = dimInfo;
    }

}
