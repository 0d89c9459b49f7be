/*
 * Holds a region between a left and a right marker value as a diagram element. Each marker setter
 * fires PRO_CHANGE_LIMIT. When this element receives a PRO_CHANGE_LIMIT event, it fires
 * CHANGE_REGION. Selection changes also fire REGION_SELECTED with the old and new state.
 */
package com.solrotra.nmr.process.diagram.model;

import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;

import java.beans.PropertyChangeEvent;

/**
 * 辅助领区域
 *
 */
public class ExcitationRegion extends DPElement{
	public final static String PRO_CHANGE_LIMIT = "proChangeLimit";
	public final static String CHANGE_REGION = "ChangeRegion";
	public final static String REGION_SELECTED = "Region_Selected";
	
	/**
	 * 左边的标记值
	 */
	private float left_index;
	/**
	 * 右边的标记值
	 */
	private float right_index;
	
	public ExcitationRegion(){
		super();
		type = DPElementType.ExcitationRegion;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if(evt.getPropertyName().equals(PRO_CHANGE_LIMIT)){
			firePropertyChange(CHANGE_REGION, 0, 1);
		}
	}

	@Override
	public void configureModels() {
		type = DPElementType.ExcitationRegion;
	}

	public float getLeft_index() {
		return left_index;
	}

	/**
	 * Left and right are not checked against each other, so left may exceed right.
	 */
	public void setLeft_index(float left_index) {
		this.left_index = left_index;
		firePropertyChange(PRO_CHANGE_LIMIT, 0, 1);
	}

	public float getRight_index() {
		return right_index;
	}

	public void setRight_index(float right_index) {
		this.right_index = right_index;
		firePropertyChange(PRO_CHANGE_LIMIT, 0, 1);
	}
	
	@Override
	public void setSelected(boolean selected) {
		boolean oldValue = this.isSelected();
		super.setSelected(selected);
		firePropertyChange(REGION_SELECTED, oldValue, selected);
		
	}	
}
