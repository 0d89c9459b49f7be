/*
 * Callback contract for lock calibration: refresh the zero-order phase, and take a map of digital
 * parameters to load.
 */
package com.solrotra.nmr.instrument.magnetctrl.lock.view.listener;

import com.solrotra.nmr.consolecomm.params.DigitalParam;

import java.util.LinkedHashMap;

/**锁场校准应用参数
 * 
 *
 */
public interface LockCalListener {
	/**
	 * 刷新0次相位
	 */
	public void updateZeroOrderPhase();
	/**
	 * A LinkedHashMap keeps the parameters in insertion order.
	 */
	public void loadDigitalParams(LinkedHashMap<String, DigitalParam> loadDigitalParams);
}
