package com.solrotra.nmr.algorithm.shapekit;

/**
 * name : Efunc
 * describe : Efunc 开关波形子类，对外提供spec、mps、spse、integration和fid五中功能的实现。
 */
public class Efunc extends Shapes {

    /**
     * Run the algorithm to calculate fid and spec
     *
     * @param size           The points
     * @param pulseLength    (unit is us)
     * @param rotationAngle  The rotation angle
     * @param truncationLevel    节段始末点的数值，用于计算波形系数
     * @param type           Define the spin axis and calculate whether to invert the spectrum
     * @param isSpecReverse   The operator button of spectral reversal
     */
    public void process(int size, double pulseLength, double rotationAngle, double truncationLevel, String type, boolean isSpecReverse) {
        // Every entry point builds the waveform first. The later calls then run after b1t and the
        // integral factor have been set.
        this.size = size;
        this.pulseLength = pulseLength;
        // rotationAngle is passed into epgEfunc, but it does not enter the shape formula there.
        epgEfunc(size, pulseLength, rotationAngle, truncationLevel);
        calcGamaB1max(pulseLength * Math.pow(10, -6), rotationAngle, pulseLength);
        super.process("Efunc", pulseLength, type, isSpecReverse);
    }

    public void multipleProcess(int size, double pulseLength, double rotationAngle, double truncationLevel, double[] frequencies, double[] phases, double[] scaling, String type, int alignment, boolean isSpecReverse) {
        epgEfunc(size, pulseLength, rotationAngle, truncationLevel);
        double[] initialphase = calcMultiplePhaseModulationInitialphase(pulseLength, frequencies, scaling, alignment, isSpecReverse);
        super.multipleProcess(pulseLength, rotationAngle, frequencies, phases, scaling, initialphase, type, isSpecReverse);
    }

    public void singleProcess(int size, double pulseLength, double rotationAngle, double truncationLevel, double offsetHz, double offset_phase_alignment, double initialOffsetPhase, String type, boolean isSpecReverse) {
        epgEfunc(size, pulseLength, rotationAngle, truncationLevel);
        super.singleProcess(pulseLength, rotationAngle, offsetHz, offset_phase_alignment, initialOffsetPhase, type, isSpecReverse);
    }

    /**
     * Run the algorithm to calculate integration
     * @param size           The points
     * @param pulseLength    (unit is us)
     * @param rotationAngle  The rotation angle
     * @param truncationLevel    节段始末点的数值，用于计算波形系数
     * @param hardPulseLength_90    (unit is us)
     */
    public void calcIntegration(int size, double pulseLength, double rotationAngle, double truncationLevel, double hardPulseLength_90) {
        epgEfunc(size, pulseLength, rotationAngle, truncationLevel);
        calcGamaB1max(pulseLength * Math.pow(10, -6), rotationAngle, pulseLength);
        super.calcIntegration(pulseLength, hardPulseLength_90, rotationAngle);
    }

    private void epgEfunc(int size, double pulseLength, double rotationAngle, double truncationLevel) {
        // This converts microseconds to seconds. For example, 200 us becomes 2e-4 s.
        double tp = pulseLength * Math.pow(10, -6);

        //Get the abscissa of the pulse wave.
        double[] time = CommonAlgorithm.getDoubleArr(0, tp, tp / (size - 1));

        //Get coefficient
        double c = -Math.log(truncationLevel / 100.0) / tp;

        //Get the waveform data according to the abscissa and coefficient
        double[] b1t = new double[time.length] ;
        // c is chosen so that exp(-c*tp) equals truncationLevel/100, which makes the last point
        // that fraction of the first. For truncationLevel 1, c = ln(100)/tp, about 4.605/tp. A
        // value of 100 gives c = 0 and a flat shape, and values above 100 make the shape rise.
        for (int i = 0; i < b1t.length; i++) {
            // The decay starts at 1 for t = 0 and falls monotonically when c is positive.
            b1t[i] = Math.exp(-time[i] * c);
        }

        //Amplitude normalization
        b1t = CommonAlgorithm.getNormalizedResults(b1t);

        this.setB1t(b1t);
        // This is the mean over the peak magnitude. A decay that truncates at 1% gives about 0.21
        // for large size.
        double integralFactor = CommonAlgorithm.getSum(b1t) / (CommonAlgorithm.getAbsMaxValue(b1t) * b1t.length);
        this.setIntegralFactor(integralFactor);
    }
}
