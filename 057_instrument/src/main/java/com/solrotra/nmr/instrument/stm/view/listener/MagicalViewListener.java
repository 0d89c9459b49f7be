/*
 * Callback interface that passes an array of parameter value strings.
 */
package com.solrotra.nmr.instrument.stm.view.listener;

public interface MagicalViewListener {
	public void updateParamsValue(String[]def);
}
