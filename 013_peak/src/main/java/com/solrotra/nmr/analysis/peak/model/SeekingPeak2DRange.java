/*
 * Holds the model element for a rectangular 2D index window, given by a start corner and an end
 * corner as PrecisionPoints. The constructor marks it as a Range. Both setters fire CHANGE_RANGE,
 * so a listener has to compare the old and new values to tell which corner changed.
 */
package com.solrotra.nmr.analysis.peak.model;

import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;

import org.eclipse.draw2d.geometry.PrecisionPoint;

public class SeekingPeak2DRange extends DPElement{
	
	public static final String CHANGE_RANGE = "Change_range";
	private PrecisionPoint startIndex;
	private PrecisionPoint endIndex;


	public SeekingPeak2DRange() {
		type=DPElementType.Range;
	}

	public void setStartIndex(PrecisionPoint startIndex) {
		PrecisionPoint oldStartIndex=this.startIndex;
		this.startIndex = startIndex;
		this.firePropertyChange(CHANGE_RANGE,oldStartIndex,startIndex);
	}
	
	public void setEndIndex(PrecisionPoint endIndex) {
		PrecisionPoint oldEndIndex=this.endIndex;
		this.endIndex = endIndex;
		firePropertyChange(CHANGE_RANGE,oldEndIndex,endIndex);
	}
	
	public PrecisionPoint getStartIndex() {
		return startIndex;
	}
	
	public PrecisionPoint getEndIndex() {
		return endIndex;
	}

}
