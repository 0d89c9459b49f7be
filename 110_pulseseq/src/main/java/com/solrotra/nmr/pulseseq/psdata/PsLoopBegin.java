/*
 * Marks a loop start, psType 19, with flag, start and end values as strings. The three-argument
 * constructor sets all of them.
 */
package com.solrotra.nmr.pulseseq.psdata;

/**
 * 循环开始元素
 *
 */
public class PsLoopBegin extends PsElem{
	public String flag = "";
	public String start = "";
	public String end = "";
	
	public PsLoopBegin() {
		this.psType = 19;
	}
	
	public PsLoopBegin(String flag, String start, String end) {
		this.psType = 19;
		this.flag = flag;
		this.start = start;
		this.end = end;
	}
}
