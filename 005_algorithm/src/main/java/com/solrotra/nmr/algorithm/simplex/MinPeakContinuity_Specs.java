/*
 * Scores a phase guess over two complex spectra given as arrays, in the same way as the matrix
 * version. For each listed peak not wholly in the first or last thirtieth of its spectrum, the
 * points at the peak's start and end are phase-rotated. The absolute gap between their real parts,
 * weighted by the peak's maximum slope divided by 10000, is summed. Both spectra use the same
 * phase pair and their sums are added.
 */
package com.solrotra.nmr.algorithm.simplex;

import com.solrotra.nmr.algorithm.spectrum.peak.PeakInfo;

import java.util.List;

import org.apache.commons.math3.analysis.MultivariateFunction;
import org.apache.commons.math3.complex.Complex;

public class MinPeakContinuity_Specs implements MultivariateFunction {

    private Complex[] specComplexData01;
    private Complex[] specComplexData02;
    /**
     * Peak start and end positions index each array 1-based, so valid values run from 1 to the
     * array length.
     */
    private List<PeakInfo> PeakInfo_01;
    private List<PeakInfo> PeakInfo_02;

    /**
     * Constructor.
     */
    public MinPeakContinuity_Specs(Complex specComplexData01[], Complex specComplexData02[], List<PeakInfo> PeakInfo_01, List<PeakInfo> PeakInfo_02)
        throws IllegalArgumentException {
        if (specComplexData01.length == 0 || specComplexData02.length == 0) {
            throw new IllegalArgumentException("Data is empty.");
        }
        // Both lists have to be non-empty here, whereas the matrix version accepts empty ones.
        if (PeakInfo_01.size() == 0 || PeakInfo_02.size() == 0) {
            throw new IllegalArgumentException("Peaks info is empty. No need for calculation.");
        }
        this.specComplexData01 = specComplexData01;
        this.specComplexData02 = specComplexData02;
        this.PeakInfo_01 = PeakInfo_01;
        this.PeakInfo_02 = PeakInfo_02;
    }

    @Override
    public double value(double phase[]) {
        return value2(phase);
    }

    private double value2(double phase[]) {
        // Exactly two values are expected: the constant phase and the linear phase across the
        // spectrum, both in degrees.
        if (phase.length != 2) {
            throw new IllegalArgumentException("Phase is not correct.");
        }

        int tempPeakStart = 0;
        int tempPeakEnd = 0;
        int tempStartIndex = 0;
        int tempEndIndex = 0;
        float tempStart = 0;
        float tempEnd = 0;
        float tempWeight = 0;

        float length = specComplexData01.length;
        double peakContinutity_01 = 0;

        Complex unit = new Complex(0, 1);
        for (int i = 0; i < PeakInfo_01.size(); i++) {
            tempPeakStart = PeakInfo_01.get(i).getStart();
            tempPeakEnd = PeakInfo_01.get(i).getEnd();
            // Skips a peak only if both ends lie in the same edge region; with 600 points the
            // bounds are 20 and 580, so a peak from 15 to 25 is kept.
            if ((tempPeakStart < length / 30 && tempPeakEnd < length / 30) || (tempPeakStart > length - length / 30 && tempPeakEnd > length - length / 30)) {
                continue;
            } else {
                tempStartIndex = tempPeakStart - 1;
                tempEndIndex = tempPeakEnd - 1;
                // Equals tempPeakStart / length; start 150 in 600 points gives 0.25.
                tempStart = (tempStartIndex + 1) / length;
                tempEnd = (tempEndIndex + 1) / length;
                tempWeight = PeakInfo_01.get(i).getMaxSlope() / 10000.0F;
                Complex tempStartC = specComplexData01[tempStartIndex];
                Complex tempEndC = specComplexData01[tempEndIndex];
                // e^(-iθ) times the point; its real part is re·cos θ + im·sin θ, with θ rising
                // linearly from phase[0] by phase[1] times the fraction.
                Complex tempPhaseDataStart = unit.multiply(-Math.PI / 180.0 * (phase[0] + phase[1] * tempStart)).exp().multiply(tempStartC);
                Complex tempPhaseDataEnd = unit.multiply(-Math.PI / 180.0 * (phase[0] + phase[1] * tempEnd)).exp().multiply(tempEndC);
                peakContinutity_01 += tempWeight * Math.abs(tempPhaseDataStart.getReal() - tempPhaseDataEnd.getReal());
            }
        }

        // The second spectrum uses its own length for the edge test and fractions.
        length = specComplexData02.length;
        double peakContinutity_02 = 0;
        for (int i = 0; i < PeakInfo_02.size(); i++) {
            tempPeakStart = PeakInfo_02.get(i).getStart();
            tempPeakEnd = PeakInfo_02.get(i).getEnd();
            if ((tempPeakStart < length / 30 && tempPeakEnd < length / 30) || (tempPeakStart > length - length / 30 && tempPeakEnd > length - length / 30)) {
                continue;
            } else {
                tempStartIndex = tempPeakStart - 1;
                tempEndIndex = tempPeakEnd - 1;
                tempStart = (tempStartIndex + 1) / length;
                tempEnd = (tempEndIndex + 1) / length;
                tempWeight = PeakInfo_02.get(i).getMaxSlope() / 10000.0F;
                Complex tempStartC = specComplexData02[tempStartIndex];
                Complex tempEndC = specComplexData02[tempEndIndex];
                Complex tempPhaseDataStart = unit.multiply(-Math.PI / 180.0 * (phase[0] + phase[1] * tempStart)).exp().multiply(tempStartC);
                Complex tempPhaseDataEnd = unit.multiply(-Math.PI / 180.0 * (phase[0] + phase[1] * tempEnd)).exp().multiply(tempEndC);
                peakContinutity_02 += tempWeight * Math.abs(tempPhaseDataStart.getReal() - tempPhaseDataEnd.getReal());
            }
        }

        return peakContinutity_01 + peakContinutity_02;
    }
}
