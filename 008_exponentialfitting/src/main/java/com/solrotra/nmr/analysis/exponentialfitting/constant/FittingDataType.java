/*
 * String constants naming three fitting data kinds, Peak, Integral and Multiplet; the private
 * constructor prevents instances.
 */
package com.solrotra.nmr.analysis.exponentialfitting.constant;

public final class FittingDataType {
	
	public static final String Peak = "Peak";                 //$NON-NLS-1$
	public static final String Integral = "Integral";         //$NON-NLS-1$
	public static final String Multiplet = "Multiplet";       //$NON-NLS-1$
	

	
	private FittingDataType() {
		
	}
}
