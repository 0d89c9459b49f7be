/*
 * Follows the 2D map's x range: each XSTART or XEND event from DiagData2D is multiplied by the
 * data scale, then stored through setStart or setEnd.
 */
package com.solrotra.nmr.process.diagram2d.model;

import com.solrotra.nmr.process.common.editor.models.helper.LayoutOrient;

import java.beans.PropertyChangeEvent;

public class HorizontalProjection extends Projection {

	public HorizontalProjection(LayoutOrient orient) {
		super(orient);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if(evt.getPropertyName().equals(DiagData2D.PRO_CHANGE_XSTART)){
			this.setStart((Float) evt.getNewValue()*getDataScale());
		}else if (evt.getPropertyName().equals(DiagData2D.PRO_CHANGE_XEND)) {
			this.setEnd((Float) evt.getNewValue()*getDataScale());
		}
		
	}
}
