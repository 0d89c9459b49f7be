/*
 * Callbacks a listener implements to receive the gradmap flag and to refresh the smart shim view
 * parameters.
 */
package com.solrotra.nmr.instrument.smartshim.listener;

public interface SmartShimListener {

	public void updateGMapStatus(boolean gradmap);

	public void updateSmartShimViewParams();

}
