/*
 * Diagram model element for one fitted curve: whether it belongs to a peak or a multiplet and
 * which one, its x range, the fitted values and a subtracted offset. Selection changes are
 * broadcast under PROP_SELECTED so the edit part can redraw. Equality and hashing are by value
 * over the six fields declared here.
 */
package com.solrotra.nmr.analysis.multiplets.curvefitting;

import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;

import java.util.Arrays;

public class FittingCurve extends DPElement {
	/* property change name that notifies the edit part that the selection changed */
	public static final String PROP_SELECTED = "FittingCurve_Selected";
	
	public static final String PEAK_STRING = "Peak";
	public static final String MULTIPLET_STRING = "Multiplet";
	
	/**
	 * Holds one of the two string constants above; the only setters assign them.
	 */
	private String peakOrMultipletType = PEAK_STRING;
	private int peakOrMultipletIndex = 0;
	private int rangeLeftX = 0;
	private int rangeRightX = 0;
	private float fittedData[] = null;
	/**
	 * Passed unchanged to the label when it is drawn.
	 */
	private float dataSubtractedValue = 0;
	
	public String getPeakOrMultipletType() {
		return peakOrMultipletType;
	}
	
	public void setTypeAsPeak(){
		this.peakOrMultipletType = PEAK_STRING;
	}
	
	public void setTypeAsMultiplet(){
		this.peakOrMultipletType = MULTIPLET_STRING;
	}
	
	public int getPeakOrMultipletIndex() {
		return peakOrMultipletIndex;
	}

	public void setPeakOrMultipletIndex(int peakOrMultipletIndex) {
		this.peakOrMultipletIndex = peakOrMultipletIndex;
	}

	public int getRangeLeftX() {
		return rangeLeftX;
	}

	public void setRangeLeftX(int rangeLeftX) {
		this.rangeLeftX = rangeLeftX;
	}

	public int getRangeRightX() {
		return rangeRightX;
	}

	public void setRangeRightX(int rangeRightX) {
		this.rangeRightX = rangeRightX;
	}

	public float[] getFittedData() {
		return fittedData;
	}

	public void setFittedData(float[] fittedData) {
		this.fittedData = fittedData;
	}
	
	public float getDataSubtractedValue() {
		return dataSubtractedValue;
	}

	public void setDataSubtractedValue(float dataSubtractedValue) {
		this.dataSubtractedValue = dataSubtractedValue;
	}

	/* (non-Javadoc)
	 * @see com.solrotra.nmr.process.common.editor.models.DPElement#configureModels()
	 */
	public void configureModels() {
		this.type = DPElementType.FittingCurve;
	}
	
	/* (non-Javadoc)
	 * @see com.solrotra.nmr.process.common.editor.models.DPElement#setSelected(boolean)
	 */
	@Override
	public void setSelected(boolean selected)
	{
		// The old state is read before the superclass changes it, so listeners get the real before
		// and after values.
		boolean oldSelected = isSelected();
		super.setSelected(selected);
		firePropertyChange(PROP_SELECTED, oldSelected, selected);
	}

	/**
	 * The hash mixes the same six fields that equals compares, in a fixed order with multiplier
	 * 31, so equal objects hash equally.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Float.floatToIntBits(dataSubtractedValue);
		result = prime * result + Arrays.hashCode(fittedData);
		result = prime * result + peakOrMultipletIndex;
		result = prime * result
				+ ((peakOrMultipletType == null) ? 0 : peakOrMultipletType.hashCode());
		result = prime * result + rangeLeftX;
		result = prime * result + rangeRightX;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FittingCurve other = (FittingCurve) obj;
		// Floats are compared by bit pattern, so two NaN offsets count as equal while 0.0 and -0.0
		// do not.
		if (Float.floatToIntBits(dataSubtractedValue) != Float
				.floatToIntBits(other.dataSubtractedValue))
			return false;
		// The fitted arrays are compared element by element, not by reference; two null arrays are
		// equal.
		if (!Arrays.equals(fittedData, other.fittedData))
			return false;
		if (peakOrMultipletIndex != other.peakOrMultipletIndex)
			return false;
		if (peakOrMultipletType == null) {
			if (other.peakOrMultipletType != null)
				return false;
		} else if (!peakOrMultipletType.equals(other.peakOrMultipletType))
			return false;
		if (rangeLeftX != other.rangeLeftX)
			return false;
		if (rangeRightX != other.rangeRightX)
			return false;
		// State kept by DPElement, such as selection, does not take part in equality.
		return true;
	}
	
	
	
}
