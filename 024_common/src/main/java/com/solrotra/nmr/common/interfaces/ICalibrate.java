/*
 * A calibration contract that runs over a list of named items, with three boolean switches.
 */
package com.solrotra.nmr.common.interfaces;

import java.util.List;

/**
 * 定期校准
 */
public interface ICalibrate {

	void autoCalibrate(List<String> calibrateStrs, boolean qc, boolean email, boolean isAutomation);

}
