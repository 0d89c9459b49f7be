/*
 * Marks the end of an if block, psType 22; it has no fields.
 */
package com.solrotra.nmr.pulseseq.psdata;

/**
 * if语句结束元素
 *
 */
public class PsIfEnd extends PsElem{
	public PsIfEnd() {
		this.psType = 22;
	}
}
