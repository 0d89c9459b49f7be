/*
 * Gradient element, psType 2, with duration and amplitude kept as strings.
 */
package com.solrotra.nmr.pulseseq.psdata;

/**
 * 梯度元素
 *
 */
public class PsGradient extends PsElem{

	public String duration = "";
	public String amplitude = "";
	
	public PsGradient() {
		this.psType = 2;
	}
}
