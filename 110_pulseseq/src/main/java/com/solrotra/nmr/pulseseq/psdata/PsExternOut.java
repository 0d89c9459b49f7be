/*
 * External output element, psType 41, with a duration and two port values as strings.
 */
package com.solrotra.nmr.pulseseq.psdata;

/**
 * 外部输出元素
 *
 */
public class PsExternOut extends PsElem{
	public String duration = "";
	public String port0 = "";
	public String port1 = "";
	
	public PsExternOut() {
		this.psType = 41;
	}
}
