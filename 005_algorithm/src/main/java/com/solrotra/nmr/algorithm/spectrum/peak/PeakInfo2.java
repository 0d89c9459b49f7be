/*
 * Holds one peak's start index, end index and integer type in public mutable fields, all set by
 * the constructor.
 */
package com.solrotra.nmr.algorithm.spectrum.peak;

//纯粹只是用来记录峰起始点的信息
public class PeakInfo2 {
    public int startIndex = 0;
    public int endIndex = 0;
    public int type = 0;

    public PeakInfo2(int tempPeakStart, int tempPeakEnd, int peaktype) {
        this.startIndex = tempPeakStart;
        this.endIndex = tempPeakEnd;
        this.type = peaktype;
    }
}
