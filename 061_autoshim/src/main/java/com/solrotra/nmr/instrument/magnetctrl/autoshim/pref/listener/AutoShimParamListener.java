/*
 * Callbacks that pass updated tuning coils, simplex coils or evaluate types as arrays.
 */
package com.solrotra.nmr.instrument.magnetctrl.autoshim.pref.listener;

public interface AutoShimParamListener {
	public void updateTuningShimCoils(String[] shimCoils);
	public void updateSimplexShimCoils(String[] shimCoils);
	public void updateEvaluate(String[] evaluateType);
}
