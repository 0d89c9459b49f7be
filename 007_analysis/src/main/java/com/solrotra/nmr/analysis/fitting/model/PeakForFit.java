package com.solrotra.nmr.analysis.fitting.model;

import com.solrotra.nmr.analysis.peak.model.Peak;

/**
 * 峰拟合标志: a peak marker that also keeps the index range it was picked in.
 */
public class PeakForFit extends Peak {

	private int startIndex;
	private int endIndex;

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}
}
