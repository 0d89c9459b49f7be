/*
 * Holds one 2D integral region for printing: its start and end points, a grid of integral values,
 * and a label position and visibility flag. setValues, setLabelValue, setIntegralLabelsVisible and
 * setSelected fire property-change events carrying the prior value, while the point setters fire
 * nothing.
 */
package com.solrotra.nmr.process.prints.models;

import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;

import org.eclipse.draw2d.geometry.Point;

/**
 * 2D积分值模型
 *
 */
public class PrintIntegration2D extends DPElement {
	
	public final static String PROP_INTEGRATES = "2DIntegrates";
	public final static String PROP_INTEGRAL_LABEL_VALUE = "Integral_Label2D_Value";
	public final static String PROP_SELECTED = "Integration2D_Selected";
	
	private Point startPoint= null;
	private Point endPoint = null;
	private float[][] values;
	private float labelValue;
	private boolean showIntegralLabels = true;
	
	public PrintIntegration2D() {
		this.type = DPElementType.Integral2D;
	}

	@Override
	public void setSelected(boolean value) {
		boolean old = isSelected();
		super.setSelected(value);
		firePropertyChange(PROP_SELECTED, old, value);
	}

	/**
	 * Whether show 2D integral labels
	 * @param showIntegralLabels
	 */
	public void setIntegralLabelsVisible(boolean showIntegralLabels) {
		Boolean old = this.showIntegralLabels;
		this.showIntegralLabels = showIntegralLabels;
		// Uses the same property name as setLabelValue, so listeners see a Boolean here and a
		// float there under one name.
		firePropertyChange(PROP_INTEGRAL_LABEL_VALUE, old, showIntegralLabels);
	}
	
	public Point getStartPoint() {
		return startPoint;
	}

	public void setStartPoint(Point startPoint) {
		this.startPoint = startPoint;
	}

	public Point getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(Point endPoint) {
		this.endPoint = endPoint;
	}

	public float getAbsValue(){
		// Reads the last element of the last row, taking the column count from the first row, so
		// values must be non-null with rows of equal length; for example, a 3 by 4 grid returns
		// values[2][3].
		return values[values.length-1][values[0].length-1];
	}
	
	public float[][] getValues() {
		return values;
	}

	public void setValues(float[][] values) {
		float[][] old = this.values;
		this.values = values;
		firePropertyChange(PROP_INTEGRATES, old, values);
	}

	public float getLabelValue() {
		return labelValue;
	}

	
	public void setLabelValue(float labelValue) {
		float old = this.labelValue;
		this.labelValue = labelValue;
		firePropertyChange(PROP_INTEGRAL_LABEL_VALUE, old, labelValue);
	}
	

}
