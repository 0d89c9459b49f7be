/*
 * Composite pulse element, psType 10, with string parameters. shape defaults to "waltz16",
 * ramIndex starts at -1 and ramTime at 1.
 */
package com.solrotra.nmr.pulseseq.psdata;

/**
 * 复合脉冲元素
 *
 */
public class PsComposite extends PsElem{
	public String duration = "";
	public String power = "";
	public String phase = "";
	public String offset = "";
	public String shape = "waltz16";
	public int ramIndex = -1;
	public int ramTime = 1;
	
	public PsComposite() {
		this.psType = 10;
	}
}
