/*
 * Callback interface that receives updated text for the shim coils before and after shimming.
 */
package com.solrotra.nmr.instrument.smartshim.pref.listener;

public interface SmartShimPrefPageListener {

	public void updateBeforeShimCoils(String text);
	
	public void updateAfterShimCoils(String text);
}
