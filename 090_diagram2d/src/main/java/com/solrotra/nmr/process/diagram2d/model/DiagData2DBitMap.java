package com.solrotra.nmr.process.diagram2d.model;

import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;

/**
 * Model of the 2D bitmap display; DiagEditPart2DBitMap lays it out once its data is finished.
 */
public class DiagData2DBitMap extends DPElement {

	private boolean end = true;

	@Override
	public void configureModels() {
		this.type = DPElementType.DiagData2D;
	}

	public boolean isEnd() {
		return end;
	}

	/**
	 * ProDdEnd fires only on a false-to-true transition, and only when isFire is set.
	 */
	public void setEnd(boolean end, boolean isFire) {
		boolean oldEnd = this.end;
		this.end = end;
		if ((!oldEnd) && end && isFire) {
			firePropertyChange("ProDdEnd", false, true);
		}
	}
}
