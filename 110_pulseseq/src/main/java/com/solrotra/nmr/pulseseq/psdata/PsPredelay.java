/*
 * Pre-delay element, psType 8, optionally built with its duration string.
 */
package com.solrotra.nmr.pulseseq.psdata;

/**
 * 前延时元素
 *
 */
public class PsPredelay extends PsElem{
	public String duration = "";

	public PsPredelay() {
		this.psType = 8;
	}
	
	public PsPredelay(String duration) {
		this.psType = 8;
		this.duration = duration;
	}
}
