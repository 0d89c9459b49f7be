/*
 * Holds the model element for one 2D peak, with a focus index and a value, both stored as
 * PrecisionPoints. Setters fire property changes with the old and new points. A "proChangeRange"
 * event received by propertyChange is passed on as CHANGE_PEAK, the same name setFocusIndex uses.
 */
package com.solrotra.nmr.analysis.peak.model;

import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.geometry.PrecisionPoint;

public class Peak2D extends DPElement {
    public static final String CHANGE_PEAK = "ChangePeak";
    public static final String PROP_PEAK2D_VALUE = "Peak2D_Value";//$NON-NLS-1$
    public static final String PROP_SELECTED = "Peak2D_Selected";
    
	private PrecisionPoint focusIndex;
	private PrecisionPoint value;

	public PrecisionPoint getFocusIndex() {
		return focusIndex;
	}

	public void setFocusIndex(PrecisionPoint focusIndex) {
	    PrecisionPoint oldFocusIndex = this.focusIndex;
		this.focusIndex = focusIndex;
		firePropertyChange(CHANGE_PEAK,oldFocusIndex,this.focusIndex);
	}

	public void configureModels() {
		type = DPElementType.Peak2D;
	}

	public PrecisionPoint getValue() {
		return value;
	}

	public void setValue(PrecisionPoint value) {
	    PrecisionPoint oldValue = this.value;	    
		this.value = value;
		firePropertyChange(PROP_PEAK2D_VALUE, oldValue, this.value);
	}

	@Override
	public void setSelected(boolean set) {
		// The old selection is captured before super.setSelected so the PROP_SELECTED event
		// reports the real transition.
		boolean old = isSelected();
		super.setSelected(set);
		firePropertyChange(PROP_SELECTED, old, set);
	}

	  /**
	   * Turns a "proChangeRange" event into CHANGE_PEAK, using the distinct placeholder values 0
	   * and 1 instead of real points. All other property names are ignored.
	   */
	  public void propertyChange(PropertyChangeEvent evt) {
	        if (evt.getPropertyName().equals("proChangeRange")) {
	            firePropertyChange(CHANGE_PEAK,0,1); 
	        } 
	    }
}
