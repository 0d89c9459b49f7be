/*
 * Dead-time element, psType 9. The second constructor sets only the duration string and leaves
 * point empty.
 */
package com.solrotra.nmr.pulseseq.psdata;

/**
 * 死区时间元素
 *
 */
public class PsDeadtime extends PsElem{
	public String duration = "";
	public String point = "";
	
	public PsDeadtime() {
		this.psType = 9;
	}
	
	public PsDeadtime(String duration) {
		this.psType = 9;
		this.duration = duration;
	}
}
