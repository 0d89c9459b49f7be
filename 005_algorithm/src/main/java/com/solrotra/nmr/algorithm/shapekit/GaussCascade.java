/*
 * Builds Gaussian-cascade pulse envelopes as a sum of several Gaussians, whose centres, heights
 * and widths come from fixed tables keyed by shapeType, then feeds them to the Shapes base for
 * spectrum, multi-frequency, single-offset and integration calculations. Each public entry first
 * calls epgGaussCascade, which stores the envelope and its integral factor through setB1t and
 * setIntegralFactor, and only then calls the base method. process and calcIntegration also call
 * calcGamaB1max before the base call, and only process sets the inherited size and pulseLength.
 */
package com.solrotra.nmr.algorithm.shapekit;

/**
 * name : GaussCascade
 * describe : GaussCascade 开关波形子类，对外提供spec、mps、spse、integration和fid五中功能的实现
 */
public class GaussCascade extends Shapes {
    /**
     * These four constants hold exactly the strings the switch in epgGaussCascade2 matches;
     * shapeType is compared case-sensitively, with no lowercasing.
     */
    public static String G3 = "gauss_cascade_G3";
    public static String G4 = "gauss_cascade_G4";
    public static String Q3 = "gauss_cascade_Q3";
    public static String Q5 = "gauss_cascade_Q5";

    public void process(String shapeType, int size, double pulseLength, double rotationAngle, String type, boolean isSpecReverse){
        this.size = size;
        this.pulseLength = pulseLength;
        epgGaussCascade(shapeType, size, pulseLength);
        calcGamaB1max(pulseLength * Math.pow(10, -6), rotationAngle, pulseLength);
        super.process(shapeType, pulseLength, type, isSpecReverse);
    }

    public void multipleProcess(String shapeType, int size, double pulseLength, double rotationAngle, double[] frequencies, double[] phases, double[] scaling, String type, int alignment, boolean isSpecReverse) {
        epgGaussCascade(shapeType, size, pulseLength);
        double[] initialphase = calcMultiplePhaseModulationInitialphase(pulseLength, frequencies, scaling, alignment, isSpecReverse);
        super.multipleProcess(pulseLength, rotationAngle, frequencies, phases, scaling, initialphase, type, isSpecReverse);
    }

    public void singleProcess(String shapeType, int size, double pulseLength, double rotationAngle, double offsetHz, double offset_phase_alignment, double initialOffsetPhase, String type, boolean isSpecReverse) {
        epgGaussCascade(shapeType, size, pulseLength);
        super.singleProcess(pulseLength, rotationAngle, offsetHz, offset_phase_alignment, initialOffsetPhase, type, isSpecReverse);
    }

    public void calcIntegration(String shapeType, int size, double pulseLength, double rotationAngle, double hardPulseLength_90) {
        epgGaussCascade(shapeType, size, pulseLength);
        calcGamaB1max(pulseLength * Math.pow(10, -6), rotationAngle, pulseLength);
        super.calcIntegration(pulseLength, hardPulseLength_90, rotationAngle);
    }

    public double[] epgGaussCascade(String shapeType, int size, double pulseLength) {
        double[] b1t = epgGaussCascade2(shapeType, size, pulseLength);
        return b1t;
    }

    private double[] epgGaussCascade2(String shapeType, int size, double pulseLength) {
        // pulseLength arrives in microseconds, so tp is the duration in seconds.
        double tp = pulseLength * 1e-6;

        //Get the abscissa of the pulse wave.
        double[] time = CommonAlgorithm.getDoubleArr(0, tp, tp / (size - 1));

        double[] t_max = null;
        double[] w_max = null;
        double[] halfwidth = null;
        // An unmatched shapeType leaves the three tables null, and the summing loop then throws
        // NullPointerException.
        switch (shapeType) {
            case "gauss_cascade_G3":
                // The tables use percentages of the pulse length: t_max sets each Gaussian's
                // centre, halfwidth its width, and w_max its signed height.
                t_max = new double[]{28.7, 50.8, 79.5};
                w_max = new double[]{-1, 1.37, 0.49};
                halfwidth = new double[]{18.9, 18.3, 24.3};
                break;
            case "gauss_cascade_G4":
                t_max = new double[]{17.7, 49.2, 65.3, 89.2};
                w_max = new double[]{0.62, 0.72, -0.91, -0.33};
                halfwidth = new double[]{17.2, 12.9, 11.9, 13.9};
                break;
            case "gauss_cascade_Q3":
                t_max = new double[]{30.6, 54.5, 80.4};
                w_max = new double[]{-4.39, 4.57, 2.6};
                halfwidth = new double[]{18, 18.3, 24.5};
                break;
            case "gauss_cascade_Q5":
                t_max = new double[]{16.2, 30.7, 49.7, 52.5, 80.3};
                w_max = new double[]{-1.48, -4.34, 7.33, -2.3, 5.66};
                halfwidth = new double[]{18.6, 13.9, 14.3, 29, 13.7};
                break;
        }

        //Get the waveform data according to the abscissa and coefficient
        double ak;
        double[] b1t0 = new double[time.length];
        double[] Bfor = new double[time.length];
        for (int i = 0; i < t_max.length; i++) {
            // Width constant π·ln2 / (halfwidth·tp/100)²: for G3's first term with tp = 0.001 s,
            // the width is 0.000189 s and ak ≈ 2.1776 / 3.5721e-8 ≈ 6.10e7 s⁻².
            ak = Math.PI * Math.log(2) / (Math.pow((halfwidth[i] * tp / 100.0), 2));
            for (int j = 0; j < time.length; j++) {
                // Gaussian i at time[j] peaks at w_max[i] at the centre t_max[i]·tp/100, which is
                // 0.000287 s for G3's first term; the contributions accumulate in b1t0, which
                // starts at zero.
                Bfor[j] = w_max[i] * Math.pow(Math.E, -(ak * Math.pow((time[j] - t_max[i] * tp / 100.0), 2)));
                b1t0[j] += Bfor[j];
            }
        }

        //Amplitude normalization
        double[] b1t = CommonAlgorithm.getNormalizedResults(b1t0);

        this.setB1t(b1t);
        // The summed envelope divided by its peak magnitude times the point count, which is the
        // mean over the peak.
        double integralFactor = CommonAlgorithm.getSum(b1t) / (CommonAlgorithm.getAbsMaxValue(b1t) * b1t.length);
        this.setIntegralFactor(integralFactor);
        return b1t;
    }

}
