/*
 * Shaped RF pulse element, psType 4, of the kind returned by getAllShapedPulses. shape defaults to
 * "hard.rf" and ramIndex to -1.
 */
package com.solrotra.nmr.pulseseq.psdata;

/**
 * 成形射频脉冲元素
 *
 */
public class PsShapedPulse extends PsElem{
	public String duration = "";
	public String power = "";
	public String phase = "";
	public String offset = "";
	public String shape = "hard.rf";
	public int ramIndex = -1;
	
	public PsShapedPulse() {
		this.psType = 4;
	}
}
