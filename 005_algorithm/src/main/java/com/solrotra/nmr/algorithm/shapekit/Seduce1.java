/*
 * Builds a Seduce-1 amplitude envelope and hands it to the Shapes base class for single-shape,
 * multi-frequency, single-offset or integration processing. Each public entry point first runs
 * epgSeduce1, which samples the envelope over the pulse, stores it with setB1t and stores its
 * integral factor. process and calcIntegration then call calcGamaB1max before the base-class step.
 * Only process also copies size and pulseLength into the inherited fields.
 */
package com.solrotra.nmr.algorithm.shapekit;

public class Seduce1 extends Shapes {
    public void process(int size, double pulseLength, double rotationAngle, String type, boolean isSpecReverse) {
        this.size = size;
        this.pulseLength = pulseLength;

        epgSeduce1(size, pulseLength, rotationAngle);
        calcGamaB1max(pulseLength * Math.pow(10, -6), rotationAngle, pulseLength);

        super.process("Seduce-1", pulseLength, type, isSpecReverse);
    }


    public void multipleProcess(int size, double pulseLength, double rotationAngle,
                                double[] frequencies, double[] phases, double[] scaling,
                                String type, int alignment, boolean isSpecReverse) {
        epgSeduce1(size, pulseLength, rotationAngle);

        double[] initialphase = calcMultiplePhaseModulationInitialphase(pulseLength, frequencies, scaling,
                alignment, isSpecReverse);

        super.multipleProcess(pulseLength, rotationAngle, frequencies, phases, scaling, initialphase,
                type, isSpecReverse);

    }

    public void singleProcess(int size, double pulseLength, double rotationAngle, double offsetHz,
                              double offset_phase_alignment, double initialOffsetPhase,
                              String type, boolean isSpecReverse) {

        epgSeduce1(size, pulseLength, rotationAngle);

        super.singleProcess(pulseLength, rotationAngle, offsetHz, offset_phase_alignment, initialOffsetPhase, type,
                isSpecReverse);
    }


    public void calcIntegration(int size, double pulseLength, double rotationAngle, double hardPulseLength_90) {
        epgSeduce1(size, pulseLength, rotationAngle);
        calcGamaB1max(pulseLength * Math.pow(10, -6), rotationAngle, pulseLength);
        super.calcIntegration(pulseLength, hardPulseLength_90, rotationAngle);
    }

    private void epgSeduce1(int size, double pulseLength, double rotationAngle) {

        // pulseLength is scaled by 1e-6 into tp, the span the time grid covers.
        double tp = pulseLength * Math.pow(10, -6);

        double[] time = CommonAlgorithm.getDoubleArr(0, tp, tp / (size - 1));
        double[] tt = new double[time.length];
        double[] ct = new double[time.length];
        double[] b1t = new double[time.length];

        for (int i = 0; i < tt.length; i++) {
            // tt runs from -0.5 at the start to 0.5 at the end, so the envelope is symmetric about
            // the pulse centre.
            tt[i] = time[i] / tp - 0.5;

            // ct is 0 at the centre and grows toward the edges; at tt = 0.5 it is 10*tanh(0.04)^2,
            // about 0.016, which makes the cosh argument 500*0.5*0.016 = 4.
            ct[i] = 10.0 * Math.pow(Math.tanh(0.08 * Math.abs(tt[i])), 2);

//            B1(t)是射频的幅度调整函数。
            b1t[i] = Math.pow(Math.sin(Math.PI * (tt[i] + 0.5)), 2) / Math.cosh(500.0 * tt[i] * ct[i]);
        }


        b1t = CommonAlgorithm.getNormalizedResults(b1t);

        setB1t(b1t);
        // The factor is the sample sum divided by abs-max times sample count, so a shape held flat
        // at its peak gives 1. At tt = 0 the sin^2 term is 1 and cosh(0) is 1, so the centre
        // sample is the peak.
        double integralFactor = CommonAlgorithm.getSum(b1t) / (CommonAlgorithm.getAbsMaxValue(b1t) * b1t.length);
        setIntegralFactor(integralFactor);

    }
}
