/*
 * Gradient calibration: saves parameters from a string, sends static-current parameters to the UI,
 * runs or stops calibration, and switches to real-time mode.
 */
package com.solrotra.nmr.consolecomm.interfaces;

import com.solrotra.nmr.consolecomm.params.GradCalParam;

public interface IGradCalInterface {
    boolean saveGradCalParam(String strMessage);

    boolean sendGradStaticCurrentCalParams2UI();

    boolean doStaticCurrentCal(GradCalParam sGradCalParam);

    boolean stopGradCalibration();

    boolean executeRealTimeMode();

}
