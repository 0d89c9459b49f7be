/*
 * Holds one 1D integral region of a spectrum as a diagram element. It keeps a start and end index
 * into the trace, the integral curve in values, that curve's max/min, a max/min set from outside,
 * a label value, zoom and move factors, and two visibility flags. Most setters for drawn state
 * store the new value and then fire a property change carrying the old value, so listeners can
 * redraw. getMaxMin is filled only by setValues, and getAbsValue needs values to be set.
 */
package com.solrotra.nmr.analysis.integration.model;

import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.utils.MathUtils;

public class Integration extends DPElement {

	public static final String PROP_MAX = "Integration_Max";
	public static final String PROP_SELECTED = "Integration_Selected";
	public static final String PROP_Zoom_FACTOR = "Integration_Zoom_Factor";
	public static final String PROP_Move_FACTOR = "Integration_Move_Factor";
	public static final String PROP_INTEGRATES = "Integrates";
	public static final String PROP_INTEGRAL_LINE = "Integral_Line";
	public static final String PROP_INTEGRAL_LABEL_VALUE = "Integral_Label_Value";
	
	/**
	 * Start and end are indices into the owning DiagData's trace. They are set without firing
	 * events, so changing them later does not notify listeners.
	 */
	private int startIndex;
	private int endIndex;
	private float[] values;
	private float zoomfactor = 1.0f;  //升高比例
	private float movefactor = 0.0f;  //拉动比例
	private boolean integralLinesVisible = true;  //表示当前积分是否有积分线，true为有，false为无
    private boolean integralLabelsVisible = true;  //表示当前积分是否有积分数值，true为有，false为无
	/**
	 * The range of this integral's own values, recomputed on every setValues. totalMaxMin is
	 * different: it only comes in from outside through setToTalMaxMin.
	 */
	private float[] maxMin;
	private float[] totalMaxMin;
	private float labelValue;
	
	public Integration() {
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
	 * Returns the last element of the curve. It throws when values is null or empty, whereas
	 * getLastValue returns NaN in that case.
	 */
	public float getAbsValue() {
		return values[values.length - 1];
	}

	public void setValues(float[] values) {
		float[] old = this.values;
		this.values = values;
		// maxMin is updated before the event fires, so a listener that reads getMaxMin sees the
		// range of the new curve.
		this.maxMin = MathUtils.maxMin(values);
		this.firePropertyChange(PROP_INTEGRATES, old, values);
	}

	public float[] getMaxMin() {
		return maxMin;
	}
	
	public float[] getTotalMaxMin() {
		return totalMaxMin;
	}
	
	public void setToTalMaxMin(float[] maxmin) {
		totalMaxMin = maxmin;
		this.firePropertyChange(PROP_MAX, null, totalMaxMin);
	}
	
	@Override
	public void setSelected(boolean selected) {
		// The flag is read before super.setSelected changes it, so the event carries the real
		// previous state.
		boolean old = isSelected();
		super.setSelected(selected);
		this.firePropertyChange(PROP_SELECTED, old, selected);
	}

	public float getLabelValue() {
		return labelValue;
	}

	public void setLabelValue(float labelValue) {
		float old = this.labelValue;
		this.labelValue = labelValue;
		this.firePropertyChange(PROP_INTEGRAL_LABEL_VALUE, old, labelValue);
	}

	public float getZoomFactor() {
		return zoomfactor;
	}

	public void setZoomFactor(float factor) {
		float old = zoomfactor;
		zoomfactor = factor;
		this.firePropertyChange(PROP_Zoom_FACTOR, old, factor);
	}

	public float getMoveFactor() {
		return movefactor;
	}

	public void setMoveFactor(float movefactor) {
		float old = this.movefactor;
		this.movefactor = movefactor;
		this.firePropertyChange(PROP_Move_FACTOR, old, movefactor);
	}

	public boolean isIntegralLinesVisible() {
		return integralLinesVisible;
	}
	
	public void setIntegralLinesVisible(boolean integralLinesVisible) {
		Boolean b = this.integralLinesVisible;
		this.integralLinesVisible = integralLinesVisible;
		this.firePropertyChange(PROP_INTEGRAL_LINE, b, integralLinesVisible);
	}

	public boolean isIntegralLabelsVisible() {
		return integralLabelsVisible;
	}
    
	public void setIntegralLabelsVisible(boolean integralLabelsVisible) {
		Boolean b = this.integralLabelsVisible;
		this.integralLabelsVisible = integralLabelsVisible;
		// This fires under PROP_INTEGRAL_LABEL_VALUE, the same name setLabelValue uses. A listener
		// on that name therefore gets Boolean values from here and Float values from
		// setLabelValue.
		this.firePropertyChange(PROP_INTEGRAL_LABEL_VALUE, b, integralLabelsVisible);
	}

	
	public void appendMoveFactor(float appendMoveFactor) {
		float old = movefactor;
		// Adds to the current offset instead of replacing it. With movefactor 0.5 and an argument
		// of 0.25 the result is 0.75, and the event carries 0.5 then 0.75.
		movefactor += appendMoveFactor;
		this.firePropertyChange(PROP_Move_FACTOR, old, movefactor);
	}

	/**
	 * 对克隆方法作了扩展
	 */
	@Override
	public DPElement clone() throws CloneNotSupportedException {
		Integration integration = (Integration)super.clone();
		// Gives the copy its own values array, so writing elements in one array does not change
		// the other.
		integration.values = values.clone();
		
		return integration;
	}

	public float getLastValue() {
		// Null or empty values give NaN rather than an exception.
		if(values == null || values.length == 0) {
			return Float.NaN;
		} else {
			return values[values.length - 1];
		}
	}
}
