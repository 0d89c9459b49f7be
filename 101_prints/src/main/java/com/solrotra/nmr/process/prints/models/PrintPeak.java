/*
 * Holds one printed 1D peak: an index, a value, a visibility flag and a line color. Index and
 * value changes both fire PROP_PEAK_VALUE, visibility fires PROP_PEAK, and selection and color
 * each have their own name. type is set only by configureModels, and peaks sort by index.
 */
package com.solrotra.nmr.process.prints.models;

import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;

import org.eclipse.swt.graphics.Color;

/**
 * 打印峰数据
 * 
 *
 */
public class PrintPeak extends DPElement implements Comparable<PrintPeak>{
	
	public final static String PROP_PEAK_VALUE = "Peak_Value";
	public final static String PROP_SELECTED = "Peak_Selected";
	public final static String PROP_PEAK = "Peak";
	public final static String PROP_LINECOLOR = "Peak_Linecolor";
	
	private int index;
	private float value;
	private boolean peakVisible = true;
	private Color linecolor = null;
	
	public void configureModels() {
		this.type = DPElementType.Peak;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		int oldIndex = this.index;
		this.index = index;
		// Shares PROP_PEAK_VALUE with setValue, so the event name alone does not say whether the
		// index or the value changed.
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
	
	public void setSelected(boolean value) {
		boolean old = isSelected();
		super.setSelected(value);
		firePropertyChange(PROP_SELECTED, old, value);
	}

	public boolean isPeakVisible() {
		return peakVisible;
	}

	public void setPeakVisible(boolean b) {
		Boolean old = this.peakVisible;
		this.peakVisible = b;
		firePropertyChange(PROP_PEAK, old, b);
	}

	public Color getLinecolor() {
		return linecolor;
	}

	public void setLinecolor(Color linecolor) {
		Color oldcolor = this.linecolor;
		this.linecolor = linecolor;
		firePropertyChange(PROP_LINECOLOR, oldcolor, linecolor);
	}

	@Override
	public int compareTo(PrintPeak o) {
		// Ascending by index: a peak at 7 compared with one at 2 gives 5, so it sorts after.
		return getIndex()-o.getIndex();
	}
}
