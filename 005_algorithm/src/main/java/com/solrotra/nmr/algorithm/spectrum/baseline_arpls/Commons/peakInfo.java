/*
 * Mutable pair of int positions marking where a peak starts and ends, set by the two-argument
 * constructor or by setters; the no-argument constructor leaves both at 0.
 */
package com.solrotra.nmr.algorithm.spectrum.baseline_arpls.Commons;

/**
 * @Desc 峰信息
 */
public class peakInfo {
    private int PeakStart;
    private int PeakEnd;

    public peakInfo(int peakStart, int peakEnd) {
        PeakStart = peakStart;
        PeakEnd = peakEnd;
    }

    public peakInfo() {

    }

    public int getPeakStart() {
        return PeakStart;
    }

    public void setPeakStart(int peakStart) {
        PeakStart = peakStart;
    }

    public int getPeakEnd() {
        return PeakEnd;
    }

    public void setPeakEnd(int peakEnd) {
        PeakEnd = peakEnd;
    }
}
