/*
 * Holds one printed 2D peak as a PrecisionPoint value and a focus point, and fires events when
 * either of them or the selection changes. It also listens for property changes and turns a range
 * change into its own CHANGE_PEAK event, so listeners of this peak hear of range changes too.
 */
package com.solrotra.nmr.process.prints.models;

import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * 打印2D峰值数据，记录2D峰的坐标,坐标位置为二个维度轴上的一维谱图的像素位置
 * 
 * 
 */
public class PrintPeak2D extends DPElement {
	public final static String CHANGE_PEAK = "ChangePeak";
	public final static String PROP_PEAK2D_VALUE = "Peak2D_Value";
	public final static String PROP_SELECTED = "Peak2D_Selected";
	
	private PrecisionPoint focusIndex;
	private PrecisionPoint value;
	
	public PrecisionPoint getFocusIndex() {
		return focusIndex;
	}

	public void setFocusIndex(PrecisionPoint focusIndex) {
		PrecisionPoint oldFocusIndex=this.focusIndex;
		this.focusIndex = focusIndex;
		firePropertyChange(CHANGE_PEAK, oldFocusIndex, this.focusIndex);
	}

	public void configureModels() {
		this.type = DPElementType.Peak2D;
	}

	public PrecisionPoint getValue() {
		return value;
	}

	public void setValue(PrecisionPoint value) {
		PrecisionPoint oldValue = this.value;
		this.value = value;
		firePropertyChange(PROP_PEAK2D_VALUE, oldValue, this.value);
	}
	
	public void setSelected(boolean value) {
		boolean old = isSelected();
		super.setSelected(value);
		firePropertyChange(PROP_SELECTED, old, value);
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only "proChangeRange" is handled; it is sent on as CHANGE_PEAK, the name setFocusIndex
		// uses, with the fixed values 0 and 1 instead of points, and every other event is ignored.
		if(evt.getPropertyName().equals("proChangeRange")){
			firePropertyChange(CHANGE_PEAK, 0, 1);
			return;
		}
	}
}
