/*
 * Package-private constants: minimum pulse spacing, decoupling config filename, supercycle key.
 */
package com.solrotra.nmr.pulseqxml;

public class PsConstants {
	final static long minDelayBetweenPulses = 4000;	
	static final String CONFIG_DECFILE = "decouple.ini"; //$NON-NLS-1$

	final static String SUPER_CYCLING = "supercycle";
	
	
}
