/*
 * Delay element, psType 0, which is the same value PsData starts with. It can optionally be built
 * with its duration string.
 */
package com.solrotra.nmr.pulseseq.psdata;

/**
 * 延时元素
 *
 */
public class PsDelay extends PsElem{
	public String duration = "";

	public PsDelay() {
		this.psType = 0;
	}

	public PsDelay(String duration) {
		this.psType = 0;
		this.duration = duration;
	}
}
