/*
 * Builds a chirp from a flat amplitude with half-sine ramps at both ends and a quadratic phase,
 * and passes it to the base class's adiabatic processing. rFactor is sweepwidth times pulseLength
 * times 1e-6; each caller sets it, and epgSmoothedChirp sets it again. epgSmoothedChirp stores the
 * normalised complex samples as B1t and B1tu, their angles as Pht, and the integral factor.
 * lowToHignFiled must be set before epgSmoothedChirp, since it picks the phase sign. process and
 * calcIntegration then compute the gamma-B1 values with calcGamaB1maxByMethod1.
 */
package com.solrotra.nmr.algorithm.shapekit;

import org.apache.commons.math3.complex.Complex;

public class SmoothedChirp extends Shapes {

    public void process(double size, double pulseLength, double rotationAngle, double sweepwidth,
                        double percentageToBeSmoothed, boolean lowToHignFiled,
                        boolean isSpecReverse) {

        // The double size is truncated to int for the field, while epgSmoothedChirp keeps working
        // with the double.
        this.size = (int) size;
        this.sweepWidth = sweepwidth;
        this.pulseLength = pulseLength;

        this.lowToHignFiled = lowToHignFiled;
        this.rFactor = sweepwidth * pulseLength * Math.pow(10, -6);
        epgSmoothedChirp(size, pulseLength, sweepwidth, percentageToBeSmoothed);

        calcGamaB1maxByMethod1(pulseLength, sweepwidth);
        super.process(pulseLength, rFactor, isSpecReverse);
    }

    public void multipleProcess(double size, double pulseLength, double rotationAngle, double sweepwidth,
                                double percentageToBeSmoothed, boolean lowToHignFiled,
                                double[] frequencies, double[] phases, double[] scaling,
                                int alignment, boolean isSpecReverse) {
        this.lowToHignFiled = lowToHignFiled;
        this.rFactor = sweepwidth * pulseLength * Math.pow(10, -6);

        epgSmoothedChirp(size, pulseLength, sweepwidth, percentageToBeSmoothed);

        double[] initialphase = calcMultiplePhaseModulationInitialphase(pulseLength, frequencies, scaling,
                alignment, isSpecReverse);

        super.adiabaticMultipleProcess("smoothedchirp", pulseLength, rotationAngle, rFactor, frequencies, phases, scaling,
                initialphase, isSpecReverse);
    }


    public void singleProcess(double size, double pulseLength, double rotationAngle, double sweepwidth,
                              double percentageToBeSmoothed, boolean lowToHignFiled,
                              double offsetHz,
                              double offset_phase_alignment, double initialOffsetPhase,
                              boolean isSpecReverse) {

        this.lowToHignFiled = lowToHignFiled;
        this.rFactor = sweepwidth * pulseLength * Math.pow(10, -6);

        epgSmoothedChirp(size, pulseLength, sweepwidth, percentageToBeSmoothed);

        super.adiabaticSingleProcess("smoothedchirp", pulseLength, rotationAngle, rFactor, offsetHz, offset_phase_alignment,
                initialOffsetPhase, isSpecReverse);
    }

    private void epgSmoothedChirp(double size, double pulseLength, double sweepwidth,
                                  double percentageToBeSmoothed) {

        // This time grid is normalised to run from 0 to 1 rather than over the pulse length.
        double[] time = CommonAlgorithm.getDoubleArr(0, 1, 1 / (size - 1));

        double[] b1t = new double[(int) size]; // 前面是smoothing，中间是1，后面也是smoothing
        // Ramp length in samples: size 1000 with percentageToBeSmoothed 10 gives smoothSize 100 at
        // each end.
        int smoothSize = (int) Math.round(size * percentageToBeSmoothed / 100);

        // Steps of π/(2*smoothSize - 1) from 0 to π aim at 2*smoothSize points on one half sine
        // shared by both ramps; with smoothSize 100 the step is π/199.
        double[] setStep = CommonAlgorithm.getDoubleArr(0, Math.PI, Math.PI / (2 * smoothSize - 1));

        double[] functionSmooth = new double[setStep.length];
        for (int i = 0; i < functionSmooth.length; i++) {
            functionSmooth[i] = Math.sin(setStep[i]);
        }


        // index starts at the half sine's midpoint so the trailing ramp takes its falling half.
        int index = smoothSize;
        for (int i = 0; i < b1t.length; i++) {
            if (i < smoothSize) {
                b1t[i] = functionSmooth[i];

            } else if (i >= b1t.length - smoothSize) {
                // For size 1000 and smoothSize 100, samples 900 to 999 read functionSmooth[100]
                // through functionSmooth[199].
                b1t[i] = functionSmooth[index];
                index++;
            } else {
                b1t[i] = 1;
            }
        }


        // Recomputed here, so calcIntegration, which sets no rFactor itself, still gets the value
        // its sweepwidth and pulseLength imply.
        rFactor = sweepwidth * pulseLength * Math.pow(10, -6);
        double[] pht = new double[time.length];
        Complex[] b1tu = new Complex[pht.length];

        for (int i = 0; i < pht.length; i++) {
            // The phase π*rFactor*(t - 0.5)^2 is 0 at the centre and π*rFactor/4 at both ends. Its
            // slope 2π*rFactor*(t - 0.5) is a linear frequency sweep that spans rFactor cycles
            // over the pulse, which is sweepwidth over tp. For example, sweepwidth 50000 and
            // pulseLength 500 give rFactor 25 and an end phase of about 19.6 rad.
            pht[i] = (Math.PI * rFactor * Math.pow((time[i] - 0.5), 2));
            b1tu[i] = new Complex(b1t[i]).multiply(new Complex(-1).sqrt().multiply(pht[i]).exp());
        }

        double[] absb1t = getComplexAbs(b1tu);
        for (int i = 0; i < b1tu.length; i++) {
            // The modulus is kept and only the phase sign is chosen: true uses exp(i*pht) and
            // false uses exp(-i*pht), which mirrors the sweep direction.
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
        double integralFactor = CommonAlgorithm.getSum(b1tu) / (CommonAlgorithm.getAbsMaxValue(b1tu) * b1t.length);
        setIntegralFactor(integralFactor);
    }


    public void calcGamaB1maxByMethod1(double pulseLength, double sweepwidth) {
        // Example: sweepwidth 50000 and pulseLength 500 give sqrt(50000 / 2π / 500 * 1e6) ≈ 3989
        // for Rb1. This is the SinCos formula without its 1.2546 factor.
        double r_b1_max_q = Math.sqrt(sweepwidth / 2 / Math.PI / pulseLength * Math.pow(10, 6));
        double q0 = 5;
        // gammaB1 is Rb1 * sqrt(5), about 8921, and the square-pulse value stored is 2.5e5 / 8921
        // ≈ 28.0.
        double r_b1_max2pi = r_b1_max_q * Math.sqrt(q0);

        setRb1(r_b1_max_q);
        setGammaB1(r_b1_max2pi);
        setCorresp_90_square_pulse(2.5 * Math.pow(10, 5) / getGammaB1());
    }

    /**
     * size arrives as an int here and widens to double for epgSmoothedChirp.
     */
    public void calcIntegration(int size, double pulseLength, double rotationAngle, double sweepwidth,
                                double percentageToBeSmoothed, double hardPulseLength_90) {

        epgSmoothedChirp(size, pulseLength, sweepwidth, percentageToBeSmoothed);
        calcGamaB1maxByMethod1(pulseLength, sweepwidth);
        super.calcIntegration(pulseLength, hardPulseLength_90, rotationAngle);
    }
}
