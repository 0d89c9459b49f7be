/*
 * Pairs a peak-flag array with an initial baseline. The constructor and setters store the given
 * array references unchanged, so later edits by either holder are visible to the other.
 */
package com.solrotra.nmr.algorithm.spectrum.baseline_arpls.BaseLineCor1D;

/**
 * 峰标记与初始基线的结果
 */
public class PeakFlagResult {

    private int[] peakflag;
    private float[] initBaseLine;

    public PeakFlagResult(int[] peakflag, float[] initBaseLine) {
        this.peakflag = peakflag;
        this.initBaseLine = initBaseLine;
    }

    public int[] getPeakflag() {
        return peakflag;
    }

    public void setPeakflag(int[] peakflag) {
        this.peakflag = peakflag;
    }

    public float[] getInitBaseLine() {
        return initBaseLine;
    }

    public void setInitBaseLine(float[] initBaseLine) {
        this.initBaseLine = initBaseLine;
    }
}
