/*
 * Decoupling-off element, psType 39, with no parameters of its own.
 */
package com.solrotra.nmr.pulseseq.psdata;

/**
 * 去耦关闭元素
 *
 */
public class PsDecOff extends PsElem{
	public PsDecOff() {
		this.psType = 39;
	}
}
