package com.solrotra.nmr.pulseseq.psdata;

/**
 * Base of all sequence data, where psType tags the concrete kind.
 */
public abstract class PsData {
	public int psType = 0;
	/**
	 * 停靠方式：16 left，17 middle，18 right
	 */
	public int dockType = 17;
}
