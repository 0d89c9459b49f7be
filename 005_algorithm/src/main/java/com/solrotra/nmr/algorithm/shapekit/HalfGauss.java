package com.solrotra.nmr.algorithm.shapekit;

/**
 * name : HalfGauss
 * describe : HalfGauss 开关波形子类，对外提供spec、mps、spse、integration和fid五中功能的实现
 */
public class HalfGauss extends Shapes {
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
        this.size = size;
        this.pulseLength = pulseLength;
        // rotationAngle is passed into epgHalfGauss, but the shape does not use it. The waveform
        // must exist before calcGamaB1max runs.
        epgHalfGauss(size, pulseLength, rotationAngle, truncationLevel);
        calcGamaB1max(pulseLength * Math.pow(10, -6), rotationAngle, pulseLength);
        super.process("HalfGauss", pulseLength, type, isSpecReverse);
    }

    public void multipleProcess(int size, double pulseLength, double rotationAngle, double truncationLevel, double[] frequencies, double[] phases, double[] scaling, String type, int alignment, boolean isSpecReverse) {
        epgHalfGauss(size, pulseLength, rotationAngle, truncationLevel);
        double[] initialphase = calcMultiplePhaseModulationInitialphase(pulseLength, frequencies, scaling, alignment, isSpecReverse);
        super.multipleProcess(pulseLength, rotationAngle, frequencies, phases, scaling, initialphase, type, isSpecReverse);
    }

    public void singleProcess(int size, double pulseLength, double rotationAngle, double truncationLevel, double offsetHz, double offset_phase_alignment, double initialOffsetPhase, String type, boolean isSpecReverse) {
        epgHalfGauss(size, pulseLength, rotationAngle, truncationLevel);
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
        epgHalfGauss(size, pulseLength, rotationAngle, truncationLevel);
        calcGamaB1max(pulseLength * Math.pow(10, -6), rotationAngle, pulseLength);
        super.calcIntegration(pulseLength, hardPulseLength_90, rotationAngle);
    }

    /*
     * Computes the rising half of a gauss wave, centred at the end of the pulse.
     */
    private void epgHalfGauss(int size, double pulseLength, double rotationAngle, double truncationLevel) {
        // This converts microseconds to seconds, so 1000 us becomes 1e-3 s.
        double tp = pulseLength * Math.pow(10, -6);

        //Get the abscissa of the pulse wave.
        double[] time = CommonAlgorithm.getDoubleArr(0, tp, tp / (size - 1));

        //Get coefficient
        double c = tp;
        // The centre is at tp, so the full pulse length is the distance to the far edge. sig is
        // set so that the value at t = 0 is truncationLevel percent of the end value. For
        // truncationLevel 1, sig = tp/sqrt(2*ln 100), about 0.33*tp. Values of 100 or more give
        // NaN.
        double sig = Math.sqrt(-Math.pow(tp, 2) / 2 / Math.log((truncationLevel * 0.01)));

        //Get the waveform data according to the abscissa and coefficient
        double[] b1t =  CommonAlgorithm.gaussmf(time, new double[]{sig, c});

        //Amplitude normalization
        b1t = CommonAlgorithm.getNormalizedResults(b1t);

        this.setB1t(b1t);
        // Since only the rising half is kept, this factor is larger than for the full Gauss at the
        // same truncationLevel.
        double integralFactor = CommonAlgorithm.getSum(b1t) / (CommonAlgorithm.getAbsMaxValue(b1t) * b1t.length);
        this.setIntegralFactor(integralFactor);
    }
}
