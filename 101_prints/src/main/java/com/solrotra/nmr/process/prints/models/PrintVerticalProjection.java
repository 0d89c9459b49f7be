/*
 * Vertical projection that follows F1 range events, multiplying the new start or end by dataScale;
 * a start of 64 with dataScale 2 becomes 128. Any other property name is ignored.
 */
package com.solrotra.nmr.process.prints.models;

import com.solrotra.nmr.process.common.editor.models.helper.LayoutOrient;

import java.beans.PropertyChangeEvent;

public class PrintVerticalProjection extends PrintProjection {

	public PrintVerticalProjection(LayoutOrient orient) {
		super(orient);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if(evt.getPropertyName().equals("proChangeYStart")) {
			this.setStart((Float)(evt.getNewValue()) * this.getDataScale());
		} else if(evt.getPropertyName().equals("proChangeYEnd")) {
			this.setEnd((Float)(evt.getNewValue()) * this.getDataScale());
		}
	}

}
