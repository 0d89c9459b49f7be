/*
 * Callback that reports a named STM parameter change, with local and chart-refresh flags.
 */
package com.solrotra.nmr.instrument.tune.view.listener;

public interface ParamChangeListener {
	
	public void updateSTMParam(String paramName, boolean isLocal, boolean isRefreshChart);

}
