/*
 * Combined pulse-and-acquire element, psType 15. It holds timing, pulse power, phase and offset,
 * and acquisition time, phase and points, all as strings.
 */
package com.solrotra.nmr.pulseseq.psdata;

public class PsPulseAcuire extends PsElem{
	public String lefttime = "";
	public String pulsetime = "";
	public String pspower = "";
	public String psphase = "";
	public String psoffset = "";
	public String acqtime = "";
	public String acqphase = "";
	public String acqpoints = "";
	
	public PsPulseAcuire() {
		this.psType = 15;
	}
}
