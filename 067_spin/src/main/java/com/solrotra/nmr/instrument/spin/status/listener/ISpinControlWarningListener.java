/*
 * Callback interface with one method, asking the implementer to show a spin control warning.
 */
package com.solrotra.nmr.instrument.spin.status.listener;

public interface ISpinControlWarningListener {
	
	public void showWarningMessage();
	
}
