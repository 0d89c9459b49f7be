/*
 * Gradient blank element, psType 34, carrying only a duration string.
 */
package com.solrotra.nmr.pulseseq.psdata;

/**
 * 梯度blank元素
 *
 */
public class PsGradBlank extends PsElem{
	public String duration = "";

	public PsGradBlank() {
		this.psType = 34;
	}
}
