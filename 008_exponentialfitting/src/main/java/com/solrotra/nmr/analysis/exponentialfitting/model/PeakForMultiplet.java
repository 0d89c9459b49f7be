package com.solrotra.nmr.analysis.exponentialfitting.model;

import com.solrotra.nmr.analysis.peak.model.Peak;

/**
 * 为Multiplet的分析而做的peak：记录所属多重峰的编号
 */
public class PeakForMultiplet extends Peak {

	// 所属多重峰的编号
	private int multipletIndex;

	public int getMultipletIndex() {
		return multipletIndex;
	}

	public void setMultipletIndex(int multipletIndex) {
		this.multipletIndex = multipletIndex;
	}

	/**
	 * A peak whose index could not be mapped onto the spectrum carries -1 and is not valid.
	 */
	public boolean isValid() {
		return getIndex() >= 0;
	}
}
