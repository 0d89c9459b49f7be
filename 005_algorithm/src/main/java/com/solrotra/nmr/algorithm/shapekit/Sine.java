/*
 * Builds a plain sine waveform, with a chosen number of half-periods and a starting phase given in
 * degrees, and passes it to the Shapes base class. Each public entry point runs epgSinus first,
 * which stores the samples and their integral factor. process and calcIntegration then call
 * calcGamaB1max before the base-class step. Only process stores size and pulseLength in the
 * inherited fields.
 */
package com.solrotra.nmr.algorithm.shapekit;

public class Sine extends Shapes {
    public void process(int size, double pulseLength, double rotationAngle, double numberOfCycles, double phase,
                        String type, boolean IsSpecReverse
    ) {
        this.size = size;
        this.pulseLength = pulseLength;
        epgSinus(size, pulseLength, rotationAngle, numberOfCycles, phase);

        calcGamaB1max(pulseLength * Math.pow(10, -6), rotationAngle, pulseLength);

        super.process("Sine", pulseLength, type, IsSpecReverse);
    }

    public void multipleProcess(int size, double pulseLength, double rotationAngle, double numberOfCycles, double phase,
                                double[] frequencies, double[] phases, double[] scaling, String type,
                                int alignment, boolean IsSpecReverse) {
        epgSinus(size, pulseLength, rotationAngle, numberOfCycles, phase);

        double[] initialphase = calcMultiplePhaseModulationInitialphase(pulseLength, frequencies, scaling,
                alignment, IsSpecReverse);

        super.multipleProcess(pulseLength, rotationAngle, frequencies, phases, scaling, initialphase,
                type, IsSpecReverse);
    }

    public void singleProcess(int size, double pulseLength, double rotationAngle, double numberOfCycles, double phase,
                              double offsetHz, double offset_phase_alignment,
                              double initialOffsetPhase, String type, boolean IsSpecReverse) {

        epgSinus(size, pulseLength, rotationAngle, numberOfCycles, phase);

        super.singleProcess(pulseLength, rotationAngle, offsetHz, offset_phase_alignment, initialOffsetPhase, type,
                IsSpecReverse);


    }

    public void calcIntegration(int size, double pulseLength, double rotationAngle, double numberOfCycles,
                                double phase, double hardPulseLength_90) {
        epgSinus(size, pulseLength, rotationAngle, numberOfCycles, phase);
        calcGamaB1max(pulseLength * Math.pow(10, -6), rotationAngle, pulseLength);
        super.calcIntegration(pulseLength, hardPulseLength_90, rotationAngle);
    }

    private void epgSinus(int size, double pulseLength, double rotationAngle, double numberOfCycles, double phase) {
        double tp = pulseLength * Math.pow(10, -6);

        double[] time = CommonAlgorithm.getDoubleArr(0, tp, tp / (size - 1));
        double[] b1t = new double[time.length];
        for (int i = 0; i < b1t.length; i++) {
//            Sin(t / (tp /u /PI) + phase*PI/180)
            b1t[i] = Math.sin(time[i] / (tp / numberOfCycles / Math.PI) + phase * Math.PI / 180.0);
        }

        // Unlike the Sinc and Seduce shapes, the samples are stored as computed, with no
        // getNormalizedResults pass.
        setB1t(b1t);

        // The sum is taken in absolute value so a mostly negative waveform still gives a positive
        // factor. With numberOfCycles 1 and phase 0, sin runs from 0 to π, its mean is about 2/π,
        // and the factor is near 0.64. With numberOfCycles 2 the halves cancel and the factor is
        // near 0.
        double integralFactor = Math.abs(CommonAlgorithm.getSum(b1t)) / (CommonAlgorithm.getAbsMaxValue(b1t) * b1t.length);
        setIntegralFactor(integralFactor);
    }
}
