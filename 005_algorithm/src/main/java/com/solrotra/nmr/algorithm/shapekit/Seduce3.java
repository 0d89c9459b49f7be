/*
 * Builds a Seduce-3 amplitude envelope, a cubic polynomial under a Gaussian, and passes it to the
 * Shapes base class. Every public entry point calls epgSeduce3 first, which samples the envelope
 * over the pulse, stores it with setB1t and stores its integral factor. process and
 * calcIntegration follow with calcGamaB1max before delegating. Only process also records size and
 * pulseLength in the inherited fields.
 */
package com.solrotra.nmr.algorithm.shapekit;

public class Seduce3 extends Shapes {

    public void process(int size, double pulseLength, double rotationAngle,
                        String type, boolean isSpecReverse) {
        this.size = size;
        this.pulseLength = pulseLength;
        epgSeduce3(size, pulseLength, rotationAngle);
        calcGamaB1max(pulseLength * Math.pow(10, -6), rotationAngle, pulseLength);

        super.process("Seduce-3", pulseLength, type, isSpecReverse);
    }

    public void multipleProcess(int size, double pulseLength, double rotationAngle,
                                double[] frequencies,
                                double[] phases, double[] scaling,
                                String type, int alignment, boolean isSpecReverse) {
        epgSeduce3(size, pulseLength, rotationAngle);

        double[] initialphase = calcMultiplePhaseModulationInitialphase(pulseLength, frequencies, scaling,
                alignment, isSpecReverse);

        super.multipleProcess(pulseLength, rotationAngle, frequencies, phases, scaling, initialphase,
                type, isSpecReverse);
    }


    public void singleProcess(int size, double pulseLength, double rotationAngle, double offsetHz,
                              double offset_phase_alignment, double initialOffsetPhase,
                              String type, boolean isSpecReverse) {
        epgSeduce3(size, pulseLength, rotationAngle);

        super.singleProcess(pulseLength, rotationAngle, offsetHz, offset_phase_alignment, initialOffsetPhase, type,
                isSpecReverse);
    }

    public void calcIntegration(int size, double pulseLength, double rotationAngle, double hardPulseLength_90) {
        epgSeduce3(size, pulseLength, rotationAngle);
        calcGamaB1max(pulseLength * Math.pow(10, -6), rotationAngle, pulseLength);

        super.calcIntegration(pulseLength, hardPulseLength_90, rotationAngle);
    }

    private void epgSeduce3(int size, double pulseLength, double rotationAngle) {

        double tp = pulseLength * Math.pow(10, -6);

        double[] time = CommonAlgorithm.getDoubleArr(0, tp, tp / (size - 1));

        // 这个对应论文中的t
        double[] t = new double[time.length];
        double[] b1t = new double[time.length];


        for (int i = 0; i < t.length; i++) {
            // Maps the pulse onto t from -sqrt(40)/2 to +sqrt(40)/2, about -3.16 to 3.16; at the
            // centre t = 0 and the shape value is 1.
            t[i] = (time[i] / tp - 1 / 2.0) * Math.sqrt(40.0);
            // At the ends exp(-t^2) is exp(-10), about 4.5e-5, so the cubic term (near ±348 at t =
            // ±3.16) leaves edge values near +0.015 and -0.015. The odd powers make the shape
            // asymmetric about the centre.
            b1t[i] = (1 - 7.05 * t[i] - 0.225 * Math.pow(t[i], 2) + 11 * Math.pow(t[i], 3))
                    * Math.exp(-Math.pow(t[i], 2));
        }


        b1t = CommonAlgorithm.getNormalizedResults(b1t);
        setB1t(b1t);
        // The polynomial goes negative on part of the pulse (at t = 0.5 it is about -1.2), and
        // those samples lower the sum and so the factor, which is the sum divided by abs-max times
        // count.
        double integralFactor = CommonAlgorithm.getSum(b1t) / (CommonAlgorithm.getAbsMaxValue(b1t) * b1t.length);
        setIntegralFactor(integralFactor);
    }

}
