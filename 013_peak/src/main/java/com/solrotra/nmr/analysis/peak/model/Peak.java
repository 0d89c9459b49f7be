/*
 * Holds the model element for one 1D peak: its point index, its value and a visibility flag. Each
 * setter fires a property change carrying the old and new values so that views can react. Peaks
 * sort in ascending order of index.
 */
package com.solrotra.nmr.analysis.peak.model;

import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;

public class Peak extends DPElement implements Comparable<Peak>{
    
    public static final String PROP_SELECTED = "Peak_Selected";//$NON-NLS-1$
    public static final String PROP_PEAK_VALUE = "Peak_Value";//$NON-NLS-1$
    public static final String PROP_PEAK_VISIBLE = "Peak_Visible";
    
	private int index;
	private float value;
	private boolean peakVisible = true;

	public void configureModels() {
		type = DPElementType.Peak;
	}

	public int getIndex() {
        return index;
    }

    /**
     * Index changes are reported under PROP_PEAK_VALUE, the same name used by setValue, so a
     * listener cannot tell the two apart by name alone.
     */
    public void setIndex(int index) {
        int oldIndex = this.index;
        this.index = index;
        firePropertyChange(PROP_PEAK_VALUE, oldIndex, this.index);
    }

    public float getValue() {
    	return value;
    }

	public void setValue(float value) {
	    float oldValue = this.value;
		this.value = value;
		firePropertyChange(PROP_PEAK_VALUE, oldValue, this.value);
	}
	
    @Override
    public void setSelected(boolean set) {
        // The old selection is read before super.setSelected changes it, so the event carries both
        // states.
        boolean old = isSelected();
        super.setSelected(set);
        firePropertyChange(PROP_SELECTED, old, set);
    }

	@Override
	/**
	 * 按照峰位置 排序
	 */
	public int compareTo(Peak other) {
		// For example, indexes 10 and 25 give -15, so the peak at 10 sorts first.
		return (this.getIndex()-other.getIndex());
	}

	public boolean isPeakVisible() {
		return peakVisible;
	}

	public void setPeakVisible(boolean peakVisible) {
	    Boolean oldPeakVisible = this.peakVisible;
		this.peakVisible = peakVisible;
		firePropertyChange(PROP_PEAK_VISIBLE, oldPeakVisible, peakVisible);
	}

}
