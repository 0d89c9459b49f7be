/*
 * Decoupling-on element, psType 38. shape defaults to "waltz16.dec" and ramIndex to -1.
 */
package com.solrotra.nmr.pulseseq.psdata;

/**
 * 去耦打开元素
 *
 */
public class PsDecOn extends PsElem{
	public String power = "";
	public String phase = "";
	public String offset = "";
	public String shape = "waltz16.dec";
	public int ramIndex = -1;
	
	public PsDecOn() {
		this.psType = 38;
	}
}
