/*
 * Holds one 1D integral region for printing: start and end indexes, the running integral values,
 * the curve's range, zoom and move factors, the label position, and visibility and color settings.
 * Most setters store the new value and then pass the old and new values to firePropertyChange
 * under one of the PROP_ names, so listeners can react to the change. setStartIndex and
 * setEndIndex fire nothing. setValues also recomputes maxMin, so that range is refreshed each time
 * the values array is replaced.
 */
package com.solrotra.nmr.process.prints.models;

import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.utils.MathUtils;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.swt.graphics.Color;

/**
 * 
 * 积分模型
 * 
 *
 */
public class PrintIntegration extends DPElement {

	/**
	 * Property names passed to firePropertyChange; listeners tell the changes apart by these
	 * strings.
	 */
	public final static String PROP_INTEGRATES = "Integrates";
	public final static String PROP_INTEGRAL_LABEL_VALUE = "Integral_Label_Value";
	public final static String PROP_SELECTED = "Integration_Selected";
	public final static String PROP_Zoom_FACTOR = "Integration_Zoom_Factor";
	public final static String PROP_Move_FACTOR = "Integration_Move_Factor";
	public final static String PROP_MAX = "Integration_Max";
	public final static String PROP_INTEGRAL_LINE = "Integral_Line";
	public final static String PROP_INTEGRAL_COLOR ="Integral_Color";

	private int startIndex;// 起始积分位置
	private int endIndex;// 终止积分位置
	private float values[];// 积分值
	private float zoomfactor = 1;// 缩放因子
	private float movefactor = 0;// 平移因子
	private float maxMin[];// 曲线最大值最小值
	private float totalMaxMin[];// 总积分最大值最小值
	private boolean integralLinesVisible = true;// 是否显示积分线
	private boolean integralLabelsVisible = true;// 是否显示积分标签
	private float labelValue;// 积分标签的显示位置
	private Color lineColor = ColorConstants.red;//积分线的显示颜色
	
	public PrintIntegration() {
		this.type = DPElementType.Integral;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	public float[] getValues() {
		return values;
	}

	/**
	 * Reads the final element of values with no check, so values must be set and non-empty;
	 * getLastValue gives the same number but returns NaN for a null or empty array.
	 */
	public float getAbsValue() {
		return values[values.length - 1];
	}

	public void setValues(float[] values) {
		float[] old = this.values;
		this.values = values;
		// maxMin is recomputed before the event, so a listener that reads getMaxMin while handling
		// PROP_INTEGRATES sees the range of the new array.
		maxMin = MathUtils.maxMin(values);
		firePropertyChange(PROP_INTEGRATES, old, values);
	}

	public float[] getMaxMin() {
		return maxMin;
	}

	public float[] getTotalMaxMin() {
		return totalMaxMin;
	}

	/**
	 * The old value passed is null rather than the previous array, so this event carries no prior
	 * range.
	 */
	public void setToTalMaxMin(float[] maxmin) {
		this.totalMaxMin = maxmin;
		firePropertyChange(PROP_MAX, null, totalMaxMin);
	}

	public void setSelected(boolean value) {
		boolean old = isSelected();
		// The old selection state is read before the parent setter changes it, so the event
		// carries the real before and after states.
		super.setSelected(value);
		firePropertyChange(PROP_SELECTED, old, value);
	}

	public float getLabelValue() {
		return labelValue;
	}

	public void setLabelValue(float labelValue) {
		float old = this.labelValue;
		this.labelValue = labelValue;
		firePropertyChange(PROP_INTEGRAL_LABEL_VALUE, old, labelValue);
	}

	public float getZoomFactor() {
		return zoomfactor;
	}

	public void setZoomFactor(float factor) {
		float f = zoomfactor;
		this.zoomfactor = factor;
		firePropertyChange(PROP_Zoom_FACTOR, f, factor);
	}

	public float getMoveFactor() {
		return movefactor;
	}

	/**
	 * Move changes are reported under PROP_Move_FACTOR, separate from zoom changes.
	 */
	public void setMoveFactor(float movefactor) {
		float f = this.movefactor;
		this.movefactor = movefactor;
		firePropertyChange(PROP_Move_FACTOR, f, movefactor);
	}

	public boolean isIntegralLinesVisible() {
		return integralLinesVisible;
	}

	public void setIntegralLinesVisible(boolean b) {
		Boolean old = this.integralLinesVisible;
		this.integralLinesVisible = b;
		firePropertyChange(PROP_INTEGRAL_LINE, old, b);
	}

	public boolean isIntegralLabelsVisible() {
		return integralLabelsVisible;
	}

	public void setIntegralLabelsVisible(boolean b) {
		Boolean old = this.integralLabelsVisible;
		this.integralLabelsVisible = b;
		// Visibility changes are reported under PROP_INTEGRAL_LABEL_VALUE, the same name
		// setLabelValue uses, with Boolean values instead of a float, so a listener must check the
		// value type to tell the two apart.
		firePropertyChange(PROP_INTEGRAL_LABEL_VALUE, old, b);
	}

	public void appendMoveFactor(float appendMoveFactor) {
		float f = this.movefactor;
		// Accumulates rather than replaces. With movefactor 2 and an append of 3 the field becomes
		// 5, and the event's new value is the accumulated 5.
		movefactor = movefactor + appendMoveFactor;
		firePropertyChange(PROP_Move_FACTOR, f, movefactor);
	}

	@Override
	public DPElement clone() throws CloneNotSupportedException {
		PrintIntegration integration = (PrintIntegration) super.clone();
		// Gives the copy its own values array, so later writes to one array do not show in the
		// other; values must be non-null at this point or the call fails.
		integration.values = this.values.clone();
		return integration;
	}
	/**
	 * 根据values的值，返回积分的最后一个值的大小
	 * @return
	 */
	public float getLastValue() {
		// A null or empty values array yields NaN instead of an exception, for example before
		// setValues has been called.
		if (values==null||values.length==0) {
			return Float.NaN;
		}else {
			return values[values.length-1];
		}
		
	}

	public Color getLineColor() {
		return lineColor;
	}

	public void setLineColor(Color lineColor) {
		Color old = this.lineColor;
		this.lineColor = lineColor;
		firePropertyChange(PROP_INTEGRAL_COLOR, old, lineColor);
	}
}
