package com.solrotra.nmr.instrument.smartshim3d.pref;

/**
 * Preference keys for 3D autoshim. Each value is a space-separated list of groups, and the entries
 * inside a group are joined by '_'.
 */
public class SmartShim3DPrefConst {
	// shim coil before iteration
	public static final String INSTRUMENT_NMRSHIM_PARAM_BEFORE_SHIMCOILS = "beforeshimcoilgroups";
	// iteration number before autoshim
	public static final String INSTRUMENT_NMRSHIM_PARAM_BEFORE_ITERATIONS = "beforeiterationsgroups";

	public static final String INSTRUMENT_NMRSHIM_PARAM_BEFORE_STEPS = "astepsgroups";
	
	// shimcoil after iteration
	public static final String INSTRUMENT_NMRSHIM_PARAM_AFTER_SHIMCOILS = "aftershimcoilgroups";
	// iteration number after autoshim
	public static final String INSTRUMENT_NMRSHIM_PARAM_AFTER_ITERATIONS = "afteriterationsgroups";
	
	public static final String INSTRUMENT_NMRSHIM_PARAM_AFTER_STEPS = "afterstepsgroups";
}
