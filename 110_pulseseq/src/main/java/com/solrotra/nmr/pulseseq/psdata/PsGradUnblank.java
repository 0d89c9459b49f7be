/*
 * Gradient unblank element, psType 33, carrying only a duration string.
 */
package com.solrotra.nmr.pulseseq.psdata;

/**
 * 梯度unblank元素
 *
 */
public class PsGradUnblank extends PsElem{
	public String duration = "";

	public PsGradUnblank() {
		this.psType = 33;
	}
}
