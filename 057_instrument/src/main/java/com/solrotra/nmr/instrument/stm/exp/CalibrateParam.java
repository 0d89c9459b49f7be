/*
 * Holds the calibration settings as public mutable fields with defaults, shared through
 * STMParamsManager.
 */
package com.solrotra.nmr.instrument.stm.exp;

public class CalibrateParam {
    public int probeChannel = 1;
    public int startFreq = 385;
    public int endFreq = 415;
    public double power = 20.0;
    public double gain = 20.0;
    public int saveType = 0;
    public int sweepPts = 1000;
    public int switchOption = 0;
    public boolean onlyinitTimes = false;
}
