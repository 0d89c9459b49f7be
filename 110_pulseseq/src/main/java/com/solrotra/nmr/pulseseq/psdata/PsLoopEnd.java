/*
 * Marks a loop end, psType 20, with no fields of its own.
 */
package com.solrotra.nmr.pulseseq.psdata;

/**
 * 循环结束元素
 *
 */
public class PsLoopEnd extends PsElem {

	public PsLoopEnd() {
		this.psType = 20;
	}
}
