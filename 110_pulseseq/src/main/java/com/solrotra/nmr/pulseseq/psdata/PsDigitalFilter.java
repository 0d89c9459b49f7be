/*
 * Digital filter element, psType 35. reset holds the string "false" by default.
 */
package com.solrotra.nmr.pulseseq.psdata;

/**
 * 数字滤波元素
 *
 */
public class PsDigitalFilter extends PsElem{
	public String duration = "";
	public String reset = "false";

	public PsDigitalFilter() {
		this.psType = 35;
	}
}
