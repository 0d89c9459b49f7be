/*
 * Scores a phase guess across two complex spectra held as matrices, using only row 0 of each. For
 * every listed peak not lying wholly in the first or last thirtieth of a row, value2 rotates the
 * row entries at the peak's start and end by the phase. It takes their real parts and adds the
 * absolute difference, weighted by the peak's maximum slope. The two spectra share the same two
 * phase values and their sums are added, so a minimizer fits one phase to both.
 */
package com.solrotra.nmr.algorithm.simplex;

import com.solrotra.nmr.algorithm.spectrum.peak.PeakInfo;

import java.util.List;

import org.apache.commons.math3.analysis.MultivariateFunction;
import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.linear.FieldMatrix;

public class MinPeakContinuity_2D implements MultivariateFunction {

    /**
     * Only row 0 is read; its column count sets the length used for edge tests and phase
     * fractions.
     */
    private FieldMatrix<Complex> DataBeforePhase_01;
    private FieldMatrix<Complex> DataBeforePhase_02;
    private List<PeakInfo> PeakInfo_01;
    private List<PeakInfo> PeakInfo_02;

    /**
     * Constructor.
     */
    public MinPeakContinuity_2D(FieldMatrix<Complex> DataBeforePhase_01, FieldMatrix<Complex> DataBeforePhase_02, List<PeakInfo> PeakInfo_01, List<PeakInfo> PeakInfo_02) throws IllegalArgumentException {
        if (DataBeforePhase_01.getRowDimension() == 0 || DataBeforePhase_02.getRowDimension() == 0) {
            throw new IllegalArgumentException("Data is empty.");
        }
        // An empty list just adds nothing for that spectrum, unlike MinPeakContinuity_Specs, which
        // throws.
        if (PeakInfo_01.size() == 0 || PeakInfo_02.size() == 0) {
            // Empty peak info is tolerated.
        }
        this.DataBeforePhase_01 = DataBeforePhase_01;
        this.DataBeforePhase_02 = DataBeforePhase_02;
        this.PeakInfo_01 = PeakInfo_01;
        this.PeakInfo_02 = PeakInfo_02;
    }

    @Override
    public double value(double phase[]) {
        return value2(phase);
    }

    private double value2(double phase[]) {
        if(phase.length != 2)
        {
            throw new IllegalArgumentException("Phase is not correct.");
        }

        int tempPeakStart = 0;
        int tempPeakEnd = 0;
        int tempStartIndex = 0;
        int tempEndIndex = 0;
        float tempStart = 0;
        float tempEnd = 0;
        float tempWeight = 0;

        // Kept as float so length / 30 and the position fractions below divide without truncation.
        float length = DataBeforePhase_01.getColumnDimension();
        double peakContinutity_01 = 0;

        Complex unit = new Complex(0, 1);
        for (int i = 0; i < PeakInfo_01.size(); i++) {
            tempPeakStart = PeakInfo_01.get(i).getStart();
            tempPeakEnd = PeakInfo_01.get(i).getEnd();
            // A peak is skipped only when both ends sit in the same edge region; for 1024 columns
            // the bounds are about 34.13 and 989.87.
            if ((tempPeakStart < length / 30 && tempPeakEnd < length / 30) || (tempPeakStart > length - length / 30 && tempPeakEnd > length - length / 30)) {
                continue;
            } else {
                // Start and end are treated as 1-based, so they need to be at least 1 and at most
                // the column count.
                tempStartIndex = tempPeakStart - 1;
                tempEndIndex = tempPeakEnd - 1;
                // This equals tempPeakStart / length, e.g. 256 / 1024 = 0.25, scaling phase[1] by
                // the peak's position.
                tempStart = (tempStartIndex + 1) / length;
                tempEnd = (tempEndIndex + 1) / length;
                // Steeper peaks count more; a max slope of 5000 gives weight 0.5.
                tempWeight = PeakInfo_01.get(i).getMaxSlope() / 10000.0F;
                Complex tempStartC = DataBeforePhase_01.getRow(0)[tempStartIndex];
                Complex tempEndC = DataBeforePhase_01.getRow(0)[tempEndIndex];
                // Multiplying by e^(-i·π/180·(phase[0] + phase[1]·fraction)) gives the same real
                // part as the cos/sin rotation in MinBLContinuity.
                Complex tempPhaseDataStart = unit.multiply(-Math.PI / 180.0 * (phase[0] + phase[1] * tempStart)).exp().multiply(tempStartC);
                Complex tempPhaseDataEnd = unit.multiply(-Math.PI / 180.0 * (phase[0] + phase[1] * tempEnd)).exp().multiply(tempEndC);
                peakContinutity_01 += tempWeight * Math.abs(tempPhaseDataStart.getReal() - tempPhaseDataEnd.getReal());
            }
        }

        length = DataBeforePhase_02.getColumnDimension();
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
                Complex tempStartC = DataBeforePhase_02.getRow(0)[tempStartIndex];
                Complex tempEndC = DataBeforePhase_02.getRow(0)[tempEndIndex];
                Complex tempPhaseDataStart = unit.multiply(-Math.PI / 180.0 * (phase[0] + phase[1] * tempStart)).exp().multiply(tempStartC);
                Complex tempPhaseDataEnd = unit.multiply(-Math.PI / 180.0 * (phase[0] + phase[1] * tempEnd)).exp().multiply(tempEndC);
                peakContinutity_02 += tempWeight * Math.abs(tempPhaseDataStart.getReal() - tempPhaseDataEnd.getReal());
            }
        }

        return peakContinutity_01 + peakContinutity_02;
    }
}
