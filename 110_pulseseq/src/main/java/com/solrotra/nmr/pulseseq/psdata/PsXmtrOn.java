/*
 * Transmitter-on element, psType 24, with duration, power, phase and offset strings. shape
 * defaults to "waltz16".
 */
package com.solrotra.nmr.pulseseq.psdata;

/**
 * 发射器打开元素
 *
 */
public class PsXmtrOn extends PsElem {
	public String duration = "";
	public String power = "";
	public String phase = "";
	public String offset = "";
	public String shape = "waltz16";
	
	public PsXmtrOn() {
		this.psType = 24;
	}
}
