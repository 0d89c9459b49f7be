package com.solrotra.nmr.instrument.tune.pref;

/**
 * Keys into the tune preference store; renaming one orphans any value already stored under the old
 * key.
 */
public class TunePrefConst {
	/**
	 * the store param name of tune pref
	 */
	public static final String INSTRUMENT_TUNE_PREF = "tune";

	/**
	 * the store param name of nuclear
	 */
	public final static String INSTRUMENT_TUNE_PARAM_TUNENUC = "tunenuc";
}
