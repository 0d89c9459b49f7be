/*
 * Package-private constants: a minimum gap between pulses and the name of the decoupling
 * configuration file.
 */
package com.solrotra.nmr.pulseseq;

public class PsConstants {
	final static long minDelayBetweenPulses = 4000L;
	final static String CONFIG_DECFILE = "decouple.ini";
}
