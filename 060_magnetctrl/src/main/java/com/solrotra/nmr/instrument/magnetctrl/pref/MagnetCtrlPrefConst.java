/*
 * Holds the preference key under which the shim coil count is stored.
 */
package com.solrotra.nmr.instrument.magnetctrl.pref;

public class MagnetCtrlPrefConst {
	public static final String INSTRUMENT_SHIM_PARAM_SHIMCOILSNUM = "shimcoilsnum";
}
