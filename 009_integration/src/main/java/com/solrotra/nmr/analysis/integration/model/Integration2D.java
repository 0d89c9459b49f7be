/*
 * Holds one 2D integral region as a diagram element: start and end points in data indices, a grid
 * of integral values, a label value and a label visibility flag. Changes to selection, label
 * value, label visibility and values fire property changes with the old value. The start and end
 * points are stored without any event.
 */
package com.solrotra.nmr.analysis.integration.model;

import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;

import org.eclipse.draw2d.geometry.Point;

public class Integration2D extends DPElement {

	public static final String PROP_SELECTED = "Integration2D_Selected";
	public static final String PROP_INTEGRAL_LABEL_VALUE = "Integral_Label2D_Value";
	public static final String PROP_INTEGRATES = "2DIntegrates";
	
	private Point startPoint = null;
	private Point endPoint = null;
    private float[][] values;
	private float labelValue;
	private boolean showIntegralLabels = true;

	public Integration2D() {
		this.type = DPElementType.Integral2D;
	}
	
	@Override
	public void setSelected(boolean selected) {
		boolean old = isSelected();
		super.setSelected(selected);
		this.firePropertyChange(PROP_SELECTED, old, selected);
	}
	
	public void setIntegralLabelsVisible(boolean showIntegralLabels) {
		Boolean b = this.showIntegralLabels;
		this.showIntegralLabels = showIntegralLabels;
		// Shares the PROP_INTEGRAL_LABEL_VALUE name with setLabelValue, so listeners on that name
		// receive both Boolean and Float values.
		this.firePropertyChange(PROP_INTEGRAL_LABEL_VALUE, b, showIntegralLabels);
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

	/**
	 * Takes the last column of the last row, using the width of row 0. For a 3x4 grid it returns
	 * values[2][3]. It requires values to be set and non-empty, and the last row to be at least as
	 * long as row 0.
	 */
	public float getAbsValue() {
	    return values[values.length-1][values[0].length-1];
	}
	
	public float[][] getValues() {
	    return values;
	}
	
	public void setValues(float[][] values) {
	    float[][] old = this.values;
	    this.values = values;
	    this.firePropertyChange(PROP_INTEGRATES, old, values);
	}
	
	public float getLabelValue() {
        return labelValue;
    }

    public void setLabelValue(float labelValue) {
        float old = this.labelValue;
        this.labelValue = labelValue;
        this.firePropertyChange(PROP_INTEGRAL_LABEL_VALUE, old, labelValue);
    }
}
