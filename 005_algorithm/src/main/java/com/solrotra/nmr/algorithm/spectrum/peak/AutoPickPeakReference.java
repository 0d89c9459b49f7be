/*
 * Finds how far a reference peak sits from its expected chemical shift, in ppm. The public entry
 * point hands off to a private routine that works in four steps. It converts the expected shift
 * into a point index using the offset and spectral width, then clamps a search window around that
 * index. It asks PeakPicking for a peak in the real part only, and turns the gap between the found
 * index and the expected index back into ppm. It returns 0 on malformed input, on a window that is
 * too narrow, or when no peak is found.
 */
package com.solrotra.nmr.algorithm.spectrum.peak;

import com.solrotra.nmr.algorithm.common.NmrAlgorithmLog;

import org.apache.commons.math3.complex.Complex;

/**
 * Description: 谱图参考峰计算
 *
 */
public class AutoPickPeakReference {

    /**
     * Noise multiple passed to PeakPicking.pickingPeakForRefByIndex when it searches for the
     * reference peak.
     */
    static final int noiseFactor = 4;
    public static float autoPickPeakRef(float[][] spec, double chemicalShift, String nuclear, double offset, double sw, int dimension) {
        return autoPickPeakRef2(spec, chemicalShift, nuclear, offset, sw, dimension);
    }

    private static float autoPickPeakRef2(float[][] spec, double chemicalShift, String nuclear, double offset, double sw, int dimension) {
        NmrAlgorithmLog.getLogger4j().info("***pick peak for reference begin***");
        NmrAlgorithmLog.getLogger4j().info("chemicalShift is: " + chemicalShift);
        float newOffset = (float) offset;
        // spec must hold exactly two rows, real then imaginary. Any other shape returns 0, which
        // callers cannot tell apart from a peak exactly on target.
        if(spec==null || spec.length !=2){
            return 0;
        }

        int length = spec[0].length;
        float[] specRealData = spec[0];
        float[] specImagData = spec[1];

        float refppm = (float)offset;
        float swppm = (float)sw;
        // These defaults apply to any nuclear value other than H1, C13 or P31. In that case
        // chemicalShift is ignored and the search centres on 8.81 ppm with a 0.04 ppm half-window.
        float centerppm = 8.81f;
        float threppm = 0.04f;
        float endppm = refppm - swppm;

        if("H1".equals(nuclear)) {
            centerppm = (float)chemicalShift;
            threppm = 0.25f;
        }
        if("C13".equals(nuclear)) {
            centerppm = (float)chemicalShift;
            threppm = 2.5f;

        }
        if("P31".equals(nuclear)) {
            centerppm = (float)chemicalShift;
            threppm = 2.5f;

        }
        // ppm per point. Example: sw 20 over 32768 points gives about 0.00061 ppm/pt, so the H1
        // half-window of 0.25 ppm becomes search_pt 409.
        float resoulution_ppm = swppm / length;
        int search_pt = (int) (threppm / resoulution_ppm);
        // Points count downward from the offset ppm at index 0. With 0.00061 ppm/pt, a shift 5 ppm
        // below the offset lands near point 8192. The cast truncates toward zero.
        int center_pt = (int) ((refppm - centerppm) / resoulution_ppm);


        // Both ends are shifted one point lower than the symmetric window around center_pt.
        int startIndex = center_pt - search_pt - 1;
        int endIndex = center_pt + search_pt -1;

        if (startIndex < 0) {
            startIndex = 0;
        }

        if (endIndex > length -1 ) {
            endIndex = length -1;
        }
        // After clamping, windows that lie wholly outside the data or span fewer than 6 points are
        // rejected. endIndex goes negative when the expected shift lies well above the offset.
        if (endIndex < 0 || startIndex > length || (endIndex - startIndex) < 6) {
            NmrAlgorithmLog.getLogger4j().debug("This spectrum data does not have enough range for peak searching");
            return 0;
        }

        // A result of -1 means no peak was found.
        int result = PeakPicking.pickingPeakForRefByIndex(specRealData,startIndex,endIndex,noiseFactor, dimension);

        NmrAlgorithmLog.getLogger4j().debug("Peak index in real spec is " + result);
        float difference = 0.0f;
        if (result != -1) {
            // Uses the untruncated centre so the shift keeps sub-point precision. Example: result
            // 8200 against a centre of 8192.0 at 0.00061 ppm/pt gives about 0.0049 ppm, positive
            // because the peak sits at lower ppm than expected.
            double center = (refppm - centerppm) / resoulution_ppm;
            difference = (float) ((result - center) * resoulution_ppm);
            NmrAlgorithmLog.getLogger4j().debug("Pick peak  for reference is finished. Peak index is :"+result);
            NmrAlgorithmLog.getLogger4j().debug("Shift points is :"+(result - center));
            NmrAlgorithmLog.getLogger4j().debug("Shift ppm is :"+difference);
        } else {
            NmrAlgorithmLog.getLogger4j().debug("Failed to pick peak  for reference!");
        }
        NmrAlgorithmLog.getLogger4j().info("***pick peak for reference end ***");
        return difference;
    }

    /**
     * 以实部、虚部数组为输入，生成复数数组
     */
    private static Complex[] transformToComplex(float[][] spec) {
        // spec[1] must be at least as long as spec[0], or indexing fails.
        int length = spec[0].length;
        Complex[] complex = new Complex[length];

        for (int i = 0; i < length; i++) {
            complex[i] = new Complex(spec[0][i], spec[1][i]);
        }
        return complex;
    }

    /**
     * 判断当前峰是可用峰
     */
    private static boolean isPeakValid(float[] spec, int peakIndex, int startIndex, int endIndex) {
        // Returns the left and right bounds of the peak, with -1 marking a bound that was not
        // found.
        int[] peaKRange = PeakPicking.getPeakRangeBySlopeAndNoiseLevel(spec,peakIndex);
        boolean result = false;
        int peakLeftIndex = peaKRange[0];
        int peakRightIndex = peaKRange[1];
        if (peakLeftIndex != -1 && peakRightIndex != -1 && peakLeftIndex >= startIndex && peakRightIndex <= endIndex) {
            // The mean of the range edges is taken as the local baseline.
            float averageValue = (spec[peakLeftIndex] + spec[peakRightIndex]) / 2;

            float maxValue = spec[peakIndex];
            float minValue = Float.MAX_VALUE;
            int minIndex = -1;
            for(int i = peakLeftIndex;i<=peakRightIndex;i++){
                if(spec[i]<minValue){
                    minValue = spec[i];
                    minIndex = i;
                }

            }

            // Compares the peak's height above the baseline with the depth of its deepest point
            // below the baseline. Example: max 100, baseline 10, min 0 gives 90/10 = 9, which is
            // accepted.
            float temp = Math.abs((maxValue - averageValue)/(minValue- averageValue));
            if (temp>8.0f){
                result = true;
            }else{
                NmrAlgorithmLog.getLogger4j().debug("The peak finded in real spectrum is unvalid for reference!  max/min:" + temp);
            }

        } else {
            NmrAlgorithmLog.getLogger4j().debug("Peak range is unvalid.");
        }

        return result;
    }
}
