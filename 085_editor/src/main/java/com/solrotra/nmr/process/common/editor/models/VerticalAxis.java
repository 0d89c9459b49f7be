/*
 * Y-axis model: besides Axis's spectrum flag, it takes its range map, arrow offset and unit from
 * the "ProYaxis", "ProDdOffsety" and "spec_y_unit" events of the element it listens to.
 */
package com.solrotra.nmr.process.common.editor.models;

import com.solrotra.nmr.process.common.editor.models.helper.LayoutOrient;

import java.beans.PropertyChangeEvent;
import java.util.Map;

public class VerticalAxis extends Axis {

	public static final String PRO_YAXIS = "ProYaxis";

	public VerticalAxis(LayoutOrient orient) {
		super(orient);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);
		PropertyChangeEvent e = evt;
		switch (e.getPropertyName()) {
		case PRO_YAXIS:
			// The new value must be a min/factor/count map; setAxis then recomputes span and
			// relays out the parent.
			setAxis((Map<String, Float>) e.getNewValue());
			break;
		case "ProDdOffsety":
			setOffset((Integer) e.getNewValue());
			break;
		case "spec_y_unit":
			setUnit((String) e.getNewValue());
			break;
		default:
			break;
		}
	}
	

}
