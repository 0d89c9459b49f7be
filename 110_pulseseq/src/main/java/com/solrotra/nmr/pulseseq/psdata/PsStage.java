/*
 * Stage command element, psType 23. Unlike its string fields, stageIndex is an int that starts at
 * 0.
 */
package com.solrotra.nmr.pulseseq.psdata;

/**
 * stage命令元素
 *
 */
public class PsStage extends PsElem{

	public String duration = "";
	public String channel = "";
	public String tsIndex = "";
	public int stageIndex = 0;
	
	public PsStage() {
		this.psType = 23;
	}
}
