/*
 * Acquisition element, psType 3, whose duration, phase, point count and filter flags are unparsed
 * strings that default to empty.
 */
package com.solrotra.nmr.pulseseq.psdata;

/**
 * 采集元素
 *
 */
public class PsAcquire extends PsElem{
	public String duration = "";
	public String phase = "";
	public String points = "";
	public String isFilterHoldOn = "";
	public String isFilterReset = "";
	
	public PsAcquire() {
		this.psType = 3;
	}	
}
