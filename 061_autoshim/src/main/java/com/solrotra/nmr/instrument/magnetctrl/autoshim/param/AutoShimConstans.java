package com.solrotra.nmr.instrument.magnetctrl.autoshim.param;

/**
 * Constant field parameters of auto shim
 *
 */
public class AutoShimConstans {
	/** Tuning shim */
	public static final String SHIM_TYPE_TUNING = "tuning";
	/** Simplex shim */
	public static final String SHIM_TYPE_SIMPLEX = "simplex";

}
