/*
 * Marks the start of an if block, psType 21, holding the condition sentence as text.
 */
package com.solrotra.nmr.pulseseq.psdata;

/**
 * if语句开始元素
 *
 */
public class PsIfBegin extends PsElem{
	public String sentence = "";

	public PsIfBegin() {
		this.psType = 21;
	}
	
	public PsIfBegin(String sentence) {
		this.psType = 21;
		this.sentence = sentence;
	}
}
