/*
 * Builds a real sinc envelope centred on the middle of the pulse, with zero crossings wherever its
 * scaled time is a nonzero integer, and passes it to the Shapes base class. Each public entry
 * point runs epgSinc first to sample, normalise and store the shape and its integral factor.
 * process and calcIntegration then call calcGamaB1max before delegating. Only process stores size
 * and pulseLength in fields.
 */
package com.solrotra.nmr.algorithm.shapekit;

public class Sinc extends Shapes {
    public void process(int size, double pulseLength, double rotationAngle, double numberOfCycles,
                        String type, boolean IsSpecReverse) {

        this.size = size;
        this.pulseLength = pulseLength;
        epgSinc(size, pulseLength, numberOfCycles, rotationAngle);
        calcGamaB1max(pulseLength * Math.pow(10, -6), rotationAngle, pulseLength);

        super.process("Sinc", pulseLength, type, IsSpecReverse);
    }

    public void multipleProcess(int size, double pulseLength, double rotationAngle, double numberOfCycles,
                                double[] frequencies,
                                double[] phases, double[] scaling,
                                String type, int alignment, boolean isSpecReverse) {
        epgSinc(size, pulseLength, numberOfCycles, rotationAngle);

        double[] initialphase = calcMultiplePhaseModulationInitialphase(pulseLength, frequencies, scaling,
                alignment, isSpecReverse);

        super.multipleProcess(pulseLength, rotationAngle, frequencies, phases, scaling, initialphase,
                type, isSpecReverse);
    }

    public void singleProcess(int size, double pulseLength, double rotationAngle, double numberOfCycles,
                              double offsetHz,
                              double offset_phase_alignment,
                              double initialOffsetPhase, String type, boolean IsSpecReverse) {
        epgSinc(size, pulseLength, numberOfCycles, rotationAngle);

        super.singleProcess(pulseLength, rotationAngle, offsetHz, offset_phase_alignment, initialOffsetPhase, type,
                IsSpecReverse);
    }

    public void calcIntegration(int size, double pulseLength, double rotationAngle, double numberOfCycles,
                                double hardPulseLength_90) {
        epgSinc(size, pulseLength, numberOfCycles, rotationAngle);
        calcGamaB1max(pulseLength * Math.pow(10, -6), rotationAngle, pulseLength);

        super.calcIntegration(pulseLength, hardPulseLength_90, rotationAngle);
    }

    private void epgSinc(int size, double pulseLength, double numberOfCycles, double rotationAngle) {
        double tp = pulseLength * Math.pow(10, -6);

        double[] time = CommonAlgorithm.getDoubleArr(0, tp, tp / (size - 1));
        double[] b1t = new double[time.length];

        for (int i = 0; i < b1t.length; i++) {
            // sinc centred at tp/2; the centre point takes the limit value 1
            double num = (time[i] - tp / 2) / (tp / 2 / numberOfCycles);
            // The exact-zero test avoids 0/0 but fires only when a computed sample lands exactly
            // on tp/2; samples merely close to the centre go through the formula.
            if (num == 0) {
                num = 1.0;
                b1t[i] = 1.0;
            } else {
                b1t[i] = Math.sin(Math.PI * num) / (Math.PI * num);
            }
        }

        b1t = CommonAlgorithm.getNormalizedResults(b1t);

        setB1t(b1t);
        // The negative side lobes reduce the sum, so this factor (sum over abs-max times count) is
        // below that of an all-positive shape with the same peak.
        double integralFactor = CommonAlgorithm.getSum(b1t) / (CommonAlgorithm.getAbsMaxValue(b1t) * b1t.length);
        setIntegralFactor(integralFactor);
    }
}
