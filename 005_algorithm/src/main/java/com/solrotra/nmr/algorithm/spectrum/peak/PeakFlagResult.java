package com.solrotra.nmr.algorithm.spectrum.peak;

/**
 * Pairs a per-point peak flag array with an initial baseline array so one method can return both.
 * The constructor and setters store the passed array references, and the getters return them as
 * they are.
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
