/*
 * Base for single-channel sequence elements. It adds a channel number, 0 by default, to the type
 * and dock fields of PsData.
 */
package com.solrotra.nmr.pulseseq.psdata;

public abstract class PsElem extends PsData{
	public int channelNo = 0;
	
	/**
	 * 将停靠方式名称转换为类型值：left 16，right 18，其余 17
	 */
	public int getDockType(String tmpDockType) {
		int dockType;
		// Matching is case-sensitive, so "Left" falls through to 17.
		switch (tmpDockType) {
			case "left":
				dockType = 16;
				break;
			case "right":
				dockType = 18;
				break;
			default:
				dockType = 17;
  		}
  		return dockType;
	}
}
