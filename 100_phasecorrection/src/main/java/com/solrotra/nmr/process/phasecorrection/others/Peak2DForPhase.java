/*
 * Model element for one 2D peak marker, keyed by a column/row index pair. Each change to the
 * index, or a "proChangeRange" event, fires CHANGE_PEAK to its edit part.
 */
package com.solrotra.nmr.process.phasecorrection.others;

import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * 对于峰值线的操作
 *
 */
public class Peak2DForPhase extends DPElement {
	public static final String CHANGE_PEAK = "ChangePeak"; //$NON-NLS-1$

	private PrecisionPoint focusIndex;

	public PrecisionPoint getFocusIndex() {
		return focusIndex;
	}

	public void setFocusIndex(PrecisionPoint focusIndex) {
		PrecisionPoint oldIndex = this.focusIndex;
		this.focusIndex = focusIndex;
		// Fires with the old and new points; depending on how PrecisionPoint compares, an equal
		// point may fire nothing.
		firePropertyChange(CHANGE_PEAK, oldIndex, this.focusIndex);
	}

	public void configureModels() {
		type = DPElementType.Peak2DForPhase;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("proChangeRange")) { //$NON-NLS-1$
			// The distinct values 0 and 1 make the event fire every time, so the view redraws
			// after a range change even though the peak itself is unchanged.
			firePropertyChange(CHANGE_PEAK, 0, 1);
		}
	}
}
