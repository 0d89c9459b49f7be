package com.solrotra.nmr.algorithm.shapekit;

/**
 * name : Gauss
 * describe : Gauss 开关波形子类，对外提供spec、mps、spse、integration和fid五中功能的实现
 */
public class Gauss extends Shapes {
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
    public void process(int size, double pulseLength, double rotationAngle, double truncationLevel, String type, boolean isSpecReverse){
        this.size = size;
        this.pulseLength = pulseLength;
        // The waveform must be built before calcGamaB1max and the base process run, because it
        // sets b1t and the integral factor.
        epgGauss(size, pulseLength, truncationLevel);
        calcGamaB1max(pulseLength * Math.pow(10, -6), rotationAngle, pulseLength);
        super.process("Gauss", pulseLength, type, isSpecReverse);
    }

    public void multipleProcess(int size, double pulseLength, double rotationAngle, double truncationLevel, double[] frequencies, double[] phases, double[] scaling, String type, int alignment, boolean isSpecReverse) {
        epgGauss(size, pulseLength, truncationLevel);
        double[] initialphase = calcMultiplePhaseModulationInitialphase(pulseLength, frequencies, scaling, alignment, isSpecReverse);
        super.multipleProcess(pulseLength, rotationAngle, frequencies, phases, scaling, initialphase, type, isSpecReverse);
    }

    public void singleProcess(int size, double pulseLength, double rotationAngle, double truncationLevel, double offsetHz, double offset_phase_alignment, double initialOffsetPhase, String type, boolean isSpecReverse) {
        epgGauss(size, pulseLength, truncationLevel);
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
        epgGauss(size, pulseLength, truncationLevel);
        calcGamaB1max(pulseLength * Math.pow(10, -6), rotationAngle, pulseLength);
        super.calcIntegration(pulseLength, hardPulseLength_90, rotationAngle);
    }

    /**
     * The returned array is the same waveform that epgGauss2 stores on the instance.
     */
    protected double[] epgGauss(int size, double pulseLength, double truncationLevel) {
        double[] b1t = epgGauss2(size, pulseLength, truncationLevel);
        return b1t;
    }

    private double[] epgGauss2(int size, double pulseLength, double truncationLevel) {
        double tp = pulseLength * Math.pow(10, -6);

        //Get the abscissa of the pulse wave.
        double[] time = CommonAlgorithm.getDoubleArr(0, tp, tp / (size - 1));

        //Get coefficient: centre of the pulse and width from the truncation level
        double c = tp / 2.0;
        // sig satisfies exp(-(tp/2)^2/(2*sig^2)) = truncationLevel/100 at both pulse edges. For
        // truncationLevel 1, sig = (tp/2)/sqrt(2*ln 100), about 0.33*(tp/2). Only 0 <
        // truncationLevel < 100 gives a finite positive sig, and 100 or more yields NaN.
        double sig = Math.sqrt(-Math.pow((tp / 2), 2) / 2 / Math.log((truncationLevel * 0.01)));

        //Get the waveform data according to the abscissa and coefficient
        double[] b1t = CommonAlgorithm.gaussmf(time, new double[]{sig, c});

        //Amplitude normalization
        b1t = CommonAlgorithm.getNormalizedResults(b1t);

        this.setB1t(b1t);
        // The ratio is mean amplitude over peak, so a narrower Gaussian gives a smaller factor.
        double integralFactor = CommonAlgorithm.getSum(b1t) /
                (CommonAlgorithm.getAbsMaxValue(b1t) * b1t.length);
        this.setIntegralFactor(integralFactor);
        return b1t;
    }
}
