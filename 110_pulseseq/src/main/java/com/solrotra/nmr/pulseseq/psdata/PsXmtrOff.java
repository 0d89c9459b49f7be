/*
 * Transmitter-off element, psType 24, carrying only a duration string.
 */
package com.solrotra.nmr.pulseseq.psdata;

/**
 * 发射器关闭元素
 *
 */
public class PsXmtrOff extends PsElem{
	public String duration = "";
	
	public PsXmtrOff() {
		this.psType = 24;
	}
}
