package com.solrotra.nmr.algorithm.spectrum.peak;

/**
 * One peak region of a 1D spectrum: its start and end indices (inclusive), the index of its apex
 * and the largest slope (window height) found inside it.
 */
public class PeakInfo {
    private int start;
    private int end;
    private int peakIndex;
    private float maxSlope;
    private int type;

    public PeakInfo(int start, int end, int peakIndex, float maxSlope, int type) {
        this.start = start;
        this.end = end;
        this.peakIndex = peakIndex;
        this.maxSlope = maxSlope;
        this.type = type;
    }

    /**
     * Region only; the apex index and slope stay 0.
     */
    public PeakInfo(int start, int end) {
        this(start, end, 0, 0, 0);
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public float getMaxSlope() {
        return maxSlope;
    }
}
