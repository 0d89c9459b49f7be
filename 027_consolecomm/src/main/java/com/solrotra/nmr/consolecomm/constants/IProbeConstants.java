/*
 * Numbers the probe control modes, manual 0 and auto 1, and three probe types from 1 to 3.
 */
package com.solrotra.nmr.consolecomm.constants;

public interface IProbeConstants{
	public static final int TYPE_MANUAL=0;
	public static final int TYPE_AUTO=1;
	
	public static final int PROBETYPE_QONE=1;
	public static final int PROBETYPE_VARIAN=2;
	public static final int PROBETYPE_BRUKER=3;
}
