/*
 * RF pulse element, psType 1, with duration, power, phase and offset as strings.
 */
package com.solrotra.nmr.pulseseq.psdata;

/**
 * 射频脉冲元素
 *
 */
public class PsPulse extends PsElem{
	public String duration = "";
	public String power = "";
	public String phase = "";
	public String offset = "";
	
	public PsPulse() {
		this.psType = 1;
	}
}
