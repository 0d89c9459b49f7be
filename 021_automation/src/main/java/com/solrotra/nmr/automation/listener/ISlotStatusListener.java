/*
 * Callback that tells a listener to refresh its slot status.
 */
package com.solrotra.nmr.automation.listener;

public interface ISlotStatusListener {
	public void updateSlotStatus();
}
