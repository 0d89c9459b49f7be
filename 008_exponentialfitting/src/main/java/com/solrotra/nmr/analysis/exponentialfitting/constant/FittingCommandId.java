/*
 * Command ids for the T1, T2 and DOSY fitting commands; ExponentialFittingHandler maps each id to
 * the matching FittingType.
 */
package com.solrotra.nmr.analysis.exponentialfitting.constant;

public final class FittingCommandId {
	
	public static final String t1 = "com.solrotra.nmr.analysis.exponentialfitting.t1";   //$NON-NLS-1$
	public static final String t2 = "com.solrotra.nmr.analysis.exponentialfitting.t2";   //$NON-NLS-1$
	public static final String dosy = "com.solrotra.nmr.analysis.exponentialfitting.dosy";   //$NON-NLS-1$

	
	private FittingCommandId() {
		
	}
}
