/*
 * Finds 2D peak positions within left, right, up and down bounds, using positive and negative
 * thresholds chosen by PeakFlag.
 */
package com.solrotra.nmr.consolecomm.interfaces.algorithm;

public interface IPeakPicking2D {
	static enum PeakFlag {
		POSITIVE,NEGATIVE,BOTH;
	}
	
	public int[][] getPeaks(float threshP, float threshN, PeakFlag flag, 
			int left, int right, int up, int down);
}
