/*
 * Mirrors a 2D data element's x unit, x offset and x-axis map onto this axis from its property
 * events, after the base handler runs.
 */
package com.solrotra.nmr.process.prints.models;

import com.solrotra.nmr.process.common.editor.models.helper.LayoutOrient;

import java.beans.PropertyChangeEvent;
import java.util.Map;

public class PrintHorizontalAxis extends PrintAxis {
	public static final String PRO_XAXIS = "ProXaxis";

	public PrintHorizontalAxis(LayoutOrient orient) {
		super(orient);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);
		switch (evt.getPropertyName()) {
		case "fid_x_unit":
			setUnit((String) evt.getNewValue());
			break;
		case "ProDdOffsetx":
			setOffset((Integer) evt.getNewValue());
			break;
		case PRO_XAXIS:
			// The cast relies on the event value being the map that setXAxis fires.
			setAxis((Map<String, Float>) evt.getNewValue());
			break;
		default:
			break;
		}
	}
}
