/*
 * Vertical axis model that, after the parent handles an event, picks out three property names to
 * update its coordinate map, unit text and offset.
 */
package com.solrotra.nmr.process.prints.models;

import com.solrotra.nmr.process.common.editor.models.helper.LayoutOrient;

import java.beans.PropertyChangeEvent;
import java.util.Map;

/**
 * 垂直坐标轴
 * 
 * 
 */
public class PrintVerticalAxis extends PrintAxis {

	/**
	 * F1坐标
	 */
	public static final String PRO_YAXIS = "ProYaxis";

	public PrintVerticalAxis(LayoutOrient orient) {
		super(orient);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);

		if (evt.getPropertyName().equals(PRO_YAXIS)) {
			// The casts require a Map<String, Float>, a String and an Integer as the respective
			// new values.
			setAxis((Map<String, Float>) evt.getNewValue());
		} else if(evt.getPropertyName().equals("spec_y_unit")) {
			setUnit((String)evt.getNewValue());
		} else if(evt.getPropertyName().equals("ProDdOffsety")) {
			setOffset((Integer)evt.getNewValue());
		}
	}

}
