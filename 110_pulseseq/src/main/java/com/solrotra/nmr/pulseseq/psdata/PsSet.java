/*
 * Base for items in the sequence list. It adds a stage index that starts at 0 and is read and
 * written through accessors.
 */
package com.solrotra.nmr.pulseseq.psdata;

public abstract class PsSet extends PsData{
	private int stageIndex;
	
	public PsSet() {
		stageIndex = 0;
	}

	public int getStageIndex() {
		return stageIndex;
	}

	public void setStageIndex(int stageIndex) {
		this.stageIndex = stageIndex;
	}
}
