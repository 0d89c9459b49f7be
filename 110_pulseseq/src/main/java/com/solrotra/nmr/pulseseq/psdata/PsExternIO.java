/*
 * External I/O element, psType 40, holding a duration plus output and input period, high and low
 * settings as strings.
 */
package com.solrotra.nmr.pulseseq.psdata;

/**
 * 外部输入输出元素
 *
 */
public class PsExternIO extends PsElem {

	public String duration = "";
	public String outperiod = "";
	public String outhigh = "";
	public String outlow = "";
	public String inperiod = "";
	public String inhigh = "";
	public String inlow = "";
	
	public PsExternIO() {
		this.psType = 40;
	}
}
