/*
 * Builds BURP-family selective pulse envelopes (reburp, eburp1, eburp2, uburp, iburp1, iburp2) as
 * truncated Fourier series, then hands them to the Shapes base for spectrum, multi-frequency,
 * single-offset and integration calculations. Each public entry first calls epgEBurp, which stores
 * the sampled envelope and its integral factor through setB1t and setIntegralFactor, and only then
 * calls the matching base method, so that order must be kept. process and calcIntegration also
 * call calcGamaB1max between the two steps, and only process records size and pulseLength in the
 * inherited fields.
 */
package com.solrotra.nmr.algorithm.shapekit;

/**
 * name : Eburp1
 * describe : Eburp1 开关波形子类，对外提供spec、mps、spse、integration和fid五中功能的实现
 */
public class Eburp1 extends Shapes {
    public void process(String shapeType, int size, double pulseLength, double rotationAngle, String type, boolean isSpecReverse) {
        this.size = size;
        this.pulseLength = pulseLength;
        epgEBurp(shapeType.toLowerCase(), size, pulseLength);
        // pulseLength is in microseconds, so multiplying by 10^-6 passes the duration in seconds;
        // the raw microsecond value is passed as well.
        calcGamaB1max(pulseLength * Math.pow(10, -6), rotationAngle, pulseLength);
        super.process(shapeType, pulseLength, type, isSpecReverse);
    }

    public void multipleProcess(String shapeType, int size, double pulseLength, double rotationAngle, double[] frequencies, double[] phases, double[] scaling, String type, int alignment, boolean isSpecReverse) {
        epgEBurp(shapeType.toLowerCase(), size, pulseLength);
        double[] initialphase = calcMultiplePhaseModulationInitialphase(pulseLength, frequencies, scaling, alignment, isSpecReverse);
        super.multipleProcess(pulseLength, rotationAngle, frequencies, phases, scaling, initialphase, type, isSpecReverse);
    }

    public void singleProcess(String shapeType, int size, double pulseLength, double rotationAngle, double offsetHz, double offset_phase_alignment, double initialOffsetPhase, String type, boolean isSpecReverse) {
        epgEBurp(shapeType.toLowerCase(), size, pulseLength);
        super.singleProcess(pulseLength, rotationAngle, offsetHz, offset_phase_alignment, initialOffsetPhase, type, isSpecReverse);
    }

    public void calcIntegration(String shapeType, int size, double pulseLength, double rotationAngle, double hardPulseLength_90) {
        epgEBurp(shapeType.toLowerCase(), size, pulseLength);
        calcGamaB1max(pulseLength * Math.pow(10, -6), rotationAngle, pulseLength);
        super.calcIntegration(pulseLength, hardPulseLength_90, rotationAngle);
    }

    /**
     * Public callers lowercase shapeType first, so a direct caller of this protected method must
     * pass one of the lowercase names matched in epgEBurp2.
     */
    protected double[] epgEBurp(String shapeType, int size, double pulseLength) {
        double[] b1t = epgEBurp2(shapeType, size, pulseLength);
        return b1t;
    }

    private double[] epgEBurp2(String shapeType, int size, double pulseLength) {
        double tp = pulseLength * Math.pow(10, -6);

        //Get the abscissa of the pulse wave.
        double[] time = CommonAlgorithm.getDoubleArr(0, tp, tp / (size - 1));

        // Fundamental angular frequency of the series, one full period over the pulse: for
        // pulseLength 1000 µs, tp = 0.001 s and w ≈ 6283.2 rad/s.
        double w = 2 * Math.PI / tp;
        //Get coefficient
        double[] an = null;
        double[] bn = null;
        // A shapeType matching no case leaves an and bn null, and the loop filling b1t0 then
        // throws NullPointerException.
        switch (shapeType) {
            case "reburp":
                an = new double[]{0.490, -1.020, 1.110, -1.570, 0.830, -0.420, 0.260, -0.160, 0.100, -0.070, 0.040, -0.030, 0.010, -0.020, 0, -0.010};
                // bn is all zeros and one entry shorter than an, so reburp (and uburp below) use
                // cosine terms only.
                bn = new double[an.length - 1];
                break;
            case "eburp1":
                an = new double[]{0.230, 0.880, -1.040, -0.240, 0.140, 0.030, 0.040, -0.030, 0.010};
                bn = new double[]{-0.400, -1.420, 0.770, 0.060, 0.030, -0.040, -0.020, 0.010};
                break;
            case "eburp2":
                an = new double[]{0.26, 0.91, 0.29, -1.28, -0.05, 0.04, 0.02, 0.06, 0, -0.02, 0};
                bn = new double[]{-0.16, -1.82, 0.18, 0.42, 0.07, 0.07, -0.01, -0.04, 0, 0};
                break;
            case "uburp":
                an = new double[]{0.27, -1.42, -0.37, -1.84, 4.40, -1.19, 0, -0.37, 0.50, -0.31, 0.18, -0.21, 0.23, -0.12, 0.07, -0.06, 0.06, -0.04, 0.03, -0.02, 0.02};
                bn = new double[an.length - 1];
                break;
            case "iburp1":
                an = new double[]{0.5, 0.7, -0.15, -0.94, 0.11, -0.02, -0.04, 0.01, -0.02, -0.01};
                bn = new double[]{-1.54, 1.01, -0.24, -0.04, 0.08, -0.04, -0.01, 0.01, -0.01};
                break;
            case "iburp2":
                an = new double[]{0.50, 0.81, 0.07, -1.25, -0.24, 0.07, 0.11, 0.05, -0.02, -0.03, -0.02, 0};
                bn = new double[]{-0.68, -1.38, 0.20, 0.45, 0.23, 0.05, -0.04, -0.04, 0, 0.01, 0.01};
                break;
        }

        // pre allocating
        double[] b1t0 = new double[time.length];
        for (int i = 0; i < b1t0.length; i++) {
            b1t0[i] = an[0] * w;
        }
        double[] bfor = new double[time.length];
        for (int i = 0; i < bn.length; i++) {
            for (int j = 0; j < time.length; j++) {
                // Adds harmonic i+1 as an[i+1]·cos((i+1)wt) + bn[i]·sin((i+1)wt), scaled by w like
                // the constant term an[0]; the length of bn sets how many harmonics are summed, so
                // an must hold one more entry than bn.
                bfor[j] = (an[i + 1] * Math.cos((i + 1) * w * time[j]) + bn[i] * Math.sin((i + 1) * w * time[j])) * w;
                b1t0[j] = b1t0[j] + bfor[j];
            }
        }

        double[] b1t = CommonAlgorithm.getNormalizedResults(b1t0);

        this.setB1t(b1t);
        // Mean of the envelope over its peak magnitude: for b1t = {0.5, 1, 0.5}, the sum 2 divided
        // by 1 × 3 gives about 0.667.
        double integralFactor = CommonAlgorithm.getSum(b1t) / (CommonAlgorithm.getAbsMaxValue(b1t) * b1t.length);
        this.setIntegralFactor(integralFactor);

        return b1t;
    }

}
