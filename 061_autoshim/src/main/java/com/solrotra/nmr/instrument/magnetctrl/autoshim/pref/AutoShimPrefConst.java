/*
 * String keys under which the auto-shim settings are kept in the preference store; they equal the
 * literal keys used by the initializer.
 */
package com.solrotra.nmr.instrument.magnetctrl.autoshim.pref;

/**
 * 自动匀场参数常量
 *
 * 
 */
public class AutoShimPrefConst {

	public static final String INSTRUMENT_SHIM_PARAM_EVALUATE = "evaluate";

	public static final String INSTRUMENT_SHIM_PARAM_TUNING_SHIMCOILS = "tuningshimcoilgroups";
	public static final String INSTRUMENT_SHIM_PARAM_TUNING_ITERATIONS = "tuningiterationsgroups";
	public static final String INSTRUMENT_SHIM_PARAM_TUNING_STEPS = "tuningstepsgroups";

	public static final String INSTRUMENT_SHIM_PARAM_SIMPLEX_SHIMCOILS = "simplexshimcoilgroups";
	public static final String INSTRUMENT_SHIM_PARAM_SIMPLEX_ITERATIONS = "simplexiterationsgroups";
}
