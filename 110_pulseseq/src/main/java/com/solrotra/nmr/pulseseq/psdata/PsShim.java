/*
 * Shim command element, psType 11, with duration, channel list and value list as strings. One
 * constructor sets only the duration.
 */
package com.solrotra.nmr.pulseseq.psdata;

/**
 * shim命令元素
 *
 */
public class PsShim extends PsElem {

	public String duration = "";
	public String shimChannels = "";
	public String shimValues = "";

	public PsShim() {
		this.psType = 11;
	}
	
	public PsShim(String duration) {
		this.psType = 11;
		this.duration = duration;
	}
}
