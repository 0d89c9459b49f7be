package com.solrotra.nmr.algorithm.spectrum.baseline_arpls.BaseLineCor1D;

import com.solrotra.nmr.algorithm.spectrum.HarrProcess;
import com.solrotra.nmr.algorithm.spectrum.NoiseLevel;
import com.solrotra.nmr.algorithm.spectrum.baseline_arpls.Commons.CommonFunction;
import com.solrotra.nmr.algorithm.spectrum.peak.PeakPicking;

/**
 * 1D ArPLS baseline correction of one row or column of a 2D spectrum, in pure Java
 * (ArPLS_Neg).
 */
public class BaseLineCor1D {

    /**
     * Finds the peak regions, flags each point as positive (1) or negative (-1) signal, fits the
     * baseline with ArPLS_Neg starting from uniform weights, and returns spec minus that baseline
     * as a new array; spec is left unchanged.
     *
     * @param spec      one row or column
     * @param mode      0 for a row, 1 for a column; both are fitted the same way here, the
     *                  row-only edge fit is done by BaseLineCor2D
     * @param cwtfactor peak search window relative to the length (at least 6 points are used)
     * @param lamda     ArPLS smoothing parameter
     * @param threshold ArPLS stop threshold on the relative weight change
     * @param MaxIter   ArPLS maximum number of iterations
     */
    public static float[] ArPLS1D(float[] spec, int mode, float cwtfactor, double lamda, double threshold, int MaxIter) {
        int length = spec.length;
        if (length * cwtfactor < 6) {
            cwtfactor = 6.0F / length;
        }
        float[] processed = HarrProcess.preProcessByRealCWT(spec, cwtfactor);
        float noiseLevel = NoiseLevel.byMaxMinDifferent(processed, 32);
        int winWidth = (int) (cwtfactor * length);
        int[] peakAreas = PeakPicking.searchPeakArea(spec, winWidth, 4, noiseLevel);

        int[] peakflag = getPeakFlag(spec, peakAreas);
        float[] w0 = new float[length];
        for (int i = 0; i < length; i++) {
            w0[i] = 1;
        }
        float[] z = ArPLS_Neg.fitting(spec, lamda, threshold, w0, peakflag, MaxIter);

        float[] corrected = new float[length];
        for (int i = 0; i < length; i++) {
            corrected[i] = spec[i] - z[i];
        }
        return corrected;
    }

    /**
     * Points outside every peak area (start/end pairs, both inclusive) are flagged 1. Inside an
     * area each point is flagged by the sign of its residual against the line between the area's
     * end values, so a negative peak gets -1 and its residuals count as positive in ArPLS_Neg.
     */
    private static int[] getPeakFlag(float[] spec, int[] peakAreas) {
        int[] peakflag = new int[spec.length];
        for (int i = 0; i < peakflag.length; i++) {
            peakflag[i] = 1;
        }
        for (int k = 0; k + 1 < peakAreas.length; k += 2) {
            int start = peakAreas[k];
            int end = peakAreas[k + 1];
            float[] line = CommonFunction.linspace(spec[start], spec[end], end - start + 1);
            for (int j = start; j <= end; j++) {
                peakflag[j] = spec[j] - line[j - start] >= 0 ? 1 : -1;
            }
        }
        return peakflag;
    }
}
