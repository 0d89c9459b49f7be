/*
 * X-axis model: besides Axis's spectrum flag, it takes its range map, arrow offset and unit from
 * the "ProXaxis", "ProDdOffsetx" and "fid_x_unit" events of the element it listens to.
 */
package com.solrotra.nmr.process.common.editor.models;

import com.solrotra.nmr.process.common.editor.models.helper.LayoutOrient;

import java.beans.PropertyChangeEvent;
import java.util.Map;

/**
 * 横坐标的数据模型
 * 
 */
public class HorizontalAxis extends Axis {

	public static final String PRO_XAXIS = "ProXaxis";

	public HorizontalAxis(LayoutOrient orient) {
		super(orient);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);
		PropertyChangeEvent e = evt;
		switch (e.getPropertyName()) {
		case PRO_XAXIS:
			// The new value must be a min/factor/count map; setAxis then recomputes span and
			// relays out the parent.
			setAxis((Map<String, Float>) e.getNewValue());
			break;
		case "ProDdOffsetx":
			setOffset((Integer) e.getNewValue());
			break;
		case "fid_x_unit":
			setUnit((String) e.getNewValue());
			break;
		default:
			break;
		}
	}

}
