/*
 * Two parallel parameter groups, suffixed For5 and For550, each with d0, p1, rd, ad, acquisition
 * time, waveform samples and interval, plus one shared hard pulse amplitude.
 */
package com.solrotra.nmr.consolecomm.params;

import java.util.ArrayList;
import java.util.List;

public class SelectLockParam {
    public int d0For5 = 68000;
    public int p1For5 = 0;
    public int rdFor5 = 0;
    public int adFor5 = 0;
    public int acqutimeFor5 = 0;
    /**
     * Starts as an empty list, so samples can be added without a null check.
     */
    public List<Integer> waveformDataFor5 = new ArrayList<>();
    public int intervalTimeFor5 = 0;

    public int d0For550 = 4400000;
    public int p1For550 = 0;
    public int rdFor550 = 0;
    public int adFor550 = 0;
    public int acqutimeFor550 = 0;
    public List<Integer> waveformDataFor550 = new ArrayList<>();
    public int intervalTimeFor550 = 0;

    public int hardPulseAmp = 0;

}
