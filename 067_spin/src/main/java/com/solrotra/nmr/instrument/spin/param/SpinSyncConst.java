/*
 * Names the spin settings file, which is the only entry in the sync file list.
 */
package com.solrotra.nmr.instrument.spin.param;

public interface SpinSyncConst {
	public static final String SPINFILE="SpinParams.xml";
	public static final String[] SYNCFILES={
											SPINFILE
		                                   };
}
