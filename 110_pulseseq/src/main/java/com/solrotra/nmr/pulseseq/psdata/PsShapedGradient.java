/*
 * Shaped gradient element, psType 5. shape defaults to "hard.grd" and ramIndex to -1.
 */
package com.solrotra.nmr.pulseseq.psdata;

/**
 * 成形梯度元素
 *
 */
public class PsShapedGradient extends PsElem{
	public String duration = "";
	public String amplitude = "";
	public String shape = "hard.grd";
	public int ramIndex = -1;
	
	public PsShapedGradient() {
		this.psType = 5;
	}
}
