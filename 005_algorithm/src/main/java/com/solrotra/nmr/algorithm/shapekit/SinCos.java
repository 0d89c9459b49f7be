/*
 * Builds a complex envelope whose amplitude is a half sine and whose phase follows the same half
 * sine, then hands it to the base class's adiabatic paths. Every entry point sets rFactor to
 * phaseAmplitudeFactor times 2π before epgSinCos runs. epgSinCos stores the normalised complex
 * samples as both B1t and B1tu, their angles as Pht, and the integral factor, and ends by calling
 * calcGamaB1maxForSinCos. lowToHignFiled must be set before epgSinCos, since it picks the phase
 * sign. Only process also stores size, pulseLength and sweepWidth in fields.
 */
package com.solrotra.nmr.algorithm.shapekit;

import org.apache.commons.math3.complex.Complex;

public class SinCos extends Shapes {

    public void process(int size, double pulseLength, double rotationAngle, double phaseAmplitudeFactor,
                        boolean lowToHignFiled, boolean isSpecReverse) {
        this.size = size;
        this.pulseLength = pulseLength;

        rFactor = phaseAmplitudeFactor * 2 * Math.PI;
        sweepWidth = rFactor / pulseLength * IE6;
        this.lowToHignFiled = lowToHignFiled;
        epgSinCos(size, pulseLength, rotationAngle, phaseAmplitudeFactor, rFactor);
        super.process(pulseLength, rFactor, isSpecReverse);
    }

    public void multipleProcess(int size, double pulseLength, double rotationAngle, double phaseAmplitudeFactor,
                                boolean lowToHignFiled,
                                double[] frequencies, double[] phases, double[] scaling,
                                int alignment, boolean isSpecReverse) {
        this.lowToHignFiled = lowToHignFiled;
        rFactor = phaseAmplitudeFactor * 2 * Math.PI;

        epgSinCos(size, pulseLength, rotationAngle, phaseAmplitudeFactor, rFactor);

        double[] initialphase = calcMultiplePhaseModulationInitialphase(pulseLength, frequencies, scaling,
                alignment, isSpecReverse);

        super.adiabaticMultipleProcess("sincos", pulseLength, rotationAngle, rFactor, frequencies, phases, scaling,
                initialphase, isSpecReverse);
    }

    public void singleProcess(int size, double pulseLength, double rotationAngle, double phaseAmplitudeFactor,
                              boolean lowToHignFiled,
                              double offsetHz,
                              double offset_phase_alignment,
                              double initialOffsetPhase, boolean isSpecReverse) {

        this.lowToHignFiled = lowToHignFiled;
        rFactor = phaseAmplitudeFactor * 2 * Math.PI;

        epgSinCos(size, pulseLength, rotationAngle, phaseAmplitudeFactor, rFactor);

        super.adiabaticSingleProcess("sincos", pulseLength, rotationAngle, rFactor, offsetHz, offset_phase_alignment,
                initialOffsetPhase, isSpecReverse);
    }

    private void epgSinCos(int size, double pulseLength, double rotationAngle, double phaseAmplitudeFactor, double rFactor) {
        double tp = pulseLength * Math.pow(10, -6);

        double[] time = CommonAlgorithm.getDoubleArr(0, tp, tp / (size - 1));

        double[] b1t = new double[time.length];
        double[] pht = new double[time.length];
        Complex[] b1tu = new Complex[time.length];

        for (int i = 0; i < b1t.length; i++) {
            // The amplitude is 0 at both ends of the pulse and 1 at tp/2.
            b1t[i] = Math.sin(Math.PI * time[i] / tp);
            // The phase is -rFactor times the same half sine, so it is 0 at both ends and reaches
            // -rFactor at the centre; with phaseAmplitudeFactor 1 that is -2π.
            pht[i] = -phaseAmplitudeFactor * 2 * Math.PI * Math.sin(Math.PI * (time[i] / tp));
            // Multiplies the amplitude by exp(i*pht), with i written as the square root of -1.
            b1tu[i] = new Complex(b1t[i]).multiply(new Complex(-1).sqrt().multiply(pht[i]).exp());
        }

        double[] absb1t = getComplexAbs(b1tu);
        for (int i = 0; i < b1tu.length; i++) {
            // The modulus from the first pass is kept while the sign of the phase is chosen. True
            // uses exp(i*pht) and false uses exp(-i*pht), which mirrors the instantaneous
            // frequency.
            if (lowToHignFiled) {
                b1tu[i] = (Complex.I.multiply(pht[i])).exp().multiply(absb1t[i]);
            } else {
                b1tu[i] = (Complex.I.multiply(-pht[i])).exp().multiply(absb1t[i]);
            }
        }

        b1tu = CommonAlgorithm.getNormalizedResults(b1tu);
        setB1t(b1tu);
        setB1tu(b1tu);
        setPht(getAngle(b1tu));
        // The divisor uses b1t.length, which equals the length of b1tu.
        double integralFactor = CommonAlgorithm.getSum(b1tu) / (CommonAlgorithm.getAbsMaxValue(b1tu) * b1t.length);
        setIntegralFactor(integralFactor);

        calcGamaB1maxForSinCos(pulseLength);

    }

    private void calcGamaB1maxForSinCos(double pulseLength) {
        // A local sweepWidth shadows the field here and is rFactor / pulseLength * 1e6.
        double sweepWidth = rFactor / pulseLength * Math.pow(10, 6);

        // Worked example: phaseAmplitudeFactor 1 and pulseLength 1000 give rFactor 6.2832 and
        // sweepWidth 6283.2. Then sqrt(6283.2 / 2π / 1000 * 1e6) = 1000, and times 1.2546 this
        // gives 1254.6 for Rb1.
        double r_b1_max_q = Math.sqrt(sweepWidth / 2 / Math.PI / pulseLength * Math.pow(10, 6)) * 1.2546;
        double q0 = 5;
        // With q0 = 5, gammaB1 is Rb1 * sqrt(5), about 1254.6 * 2.236 ≈ 2805, and the square-pulse
        // value stored is 2.5e5 / 2805 ≈ 89.1.
        double r_b1_max2PI = r_b1_max_q * Math.sqrt(q0);

        setRb1(r_b1_max_q);
        setGammaB1(r_b1_max2PI);
        setCorresp_90_square_pulse(2.5 * Math.pow(10, 5) / getGammaB1());

    }

    /**
     * Returns phaseAmplitudeFactor times 2π, the same value each entry point assigns to rFactor,
     * without storing it.
     */
    public double getrFactor(double phaseAmplitudeFactor) {
        return phaseAmplitudeFactor * 2 * Math.PI;
    }

    public void calcIntegration(int size, double pulseLength, double rotationAngle, double phaseAmplitudeFactor,
                                double hardPulseLength_90) {
        // rFactor is taken from phaseAmplitudeFactor here, as in the other entry points.
        rFactor = getrFactor(phaseAmplitudeFactor);
        epgSinCos(size, pulseLength, rotationAngle, phaseAmplitudeFactor, rFactor);
        calcGamaB1maxForSinCos(pulseLength);
        super.calcIntegration(pulseLength, hardPulseLength_90, rotationAngle);
    }
    
}
