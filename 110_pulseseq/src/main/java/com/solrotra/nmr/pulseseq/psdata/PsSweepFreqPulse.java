/*
 * Swept-frequency pulse element, psType 25, with duration, sweep time, power, phase, frequency,
 * bandwidth and frequency count, all as strings.
 */
package com.solrotra.nmr.pulseseq.psdata;

/**
 * 扫频脉冲元素
 *
 */
public class PsSweepFreqPulse extends PsElem{
	public String duration = "";
	public String sweeptime = "";
	public String power = "";
	public String phase = "";
	public String freq = "";
	public String bandwidth = "";
	public String freqnum = "";
	
	public PsSweepFreqPulse() {
		this.psType = 25;
		this.duration = duration;
	}
}
