package com.solrotra.nmr.algorithm.shapekit;

/**
 * name : Hermite
 * describe : Hermite 开关波形子类，对外提供spec、mps、spse、integration和fid五中功能的实现
 */
public class Hermite extends Shapes {
    /**
     * Run the algorithm to calculate fid and spec
     *
     * @param size           The points
     * @param pulseLength    (unit is us)
     * @param rotationAngle  The rotation angle
     * @param truncationLevel    节段始末点的数值，用于计算波形系数
     * @param coeffOfQuadraticTerm Quadratic term coefficient in the equation
     * @param type           Define the spin axis and calculate whether to invert the spectrum
     * @param isSpecReverse   The operator button of spectral reversal
     */
    public void process(int size, double pulseLength, double rotationAngle, double truncationLevel, double coeffOfQuadraticTerm, String type, boolean isSpecReverse){
        this.size = size;
        this.pulseLength = pulseLength;
        // The Hermite shape needs both truncationLevel and coeffOfQuadraticTerm. It is built
        // before calcGamaB1max so that b1t and the integral factor are set.
        epgHermite(size, pulseLength, rotationAngle, truncationLevel, coeffOfQuadraticTerm);
        calcGamaB1max(pulseLength * Math.pow(10, -6), rotationAngle, pulseLength);
        super.process("Hermite", pulseLength, type, isSpecReverse);
    }

    public void multipleProcess(int size, double pulseLength, double rotationAngle, double truncationLevel, double coeffOfQuadraticTerm, double[] frequencies, double[] phases, double[] scaling, String type, int alignment, boolean isSpecReverse) {
        epgHermite(size, pulseLength, rotationAngle, truncationLevel, coeffOfQuadraticTerm);
        double[] initialphase = calcMultiplePhaseModulationInitialphase(pulseLength, frequencies, scaling, alignment, isSpecReverse);
        super.multipleProcess(pulseLength, rotationAngle, frequencies, phases, scaling, initialphase, type, isSpecReverse);
    }

    public void singleProcess(int size, double pulseLength, double rotationAngle, double truncationLevel, double coeffOfQuadraticTerm, double offsetHz, double offset_phase_alignment, double initialOffsetPhase, String type, boolean isSpecReverse) {
        epgHermite(size, pulseLength, rotationAngle, truncationLevel, coeffOfQuadraticTerm);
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
    public void calcIntegration(int size, double pulseLength, double rotationAngle, double truncationLevel, double coeffOfQuadraticTerm, double hardPulseLength_90) {
        epgHermite(size, pulseLength, rotationAngle, truncationLevel, coeffOfQuadraticTerm);
        calcGamaB1max(pulseLength * Math.pow(10, -6), rotationAngle, pulseLength);
        super.calcIntegration(pulseLength, hardPulseLength_90, rotationAngle);
    }

    /*
     * Computes a gauss wave weighted by (1 - coeffOfQuadraticTerm * x^2).
     */
    private void epgHermite(int size, double pulseLength, double rotationAngle, double truncationLevel, double coeffOfQuadraticTerm) {
        double tp = pulseLength * Math.pow(10, -6);

        //Get the abscissa of the pulse wave.
        double[] time = CommonAlgorithm.getDoubleArr(0, tp, tp / (size - 1));

        //Get coefficient: centre of the pulse and width from the truncation level
        double c = tp / 2.0;
        // The exponent in the loop below has no factor 2, and sig is scaled by 1.274. As a result,
        // the Gaussian part at the edges is not truncationLevel percent. For truncationLevel 1,
        // (tp/2/sig)^2 is about 5.67 and the Gaussian part there is about 0.0034.
        double sig = Math.sqrt(-Math.pow((tp / 2), 2) / 2 / Math.log((truncationLevel * 0.01))) * 1.274;

        //Get the waveform data according to the abscissa and coefficient
        double[] b1t = new double[time.length];
        for (int i = 0; i < b1t.length; i++) {
            // At the centre the value is 1. For a positive coeffOfQuadraticTerm, the factor
            // crosses zero where |t - c| = sig/sqrt(coeffOfQuadraticTerm), which produces negative
            // side lobes. A value of 0 gives a plain Gaussian.
            b1t[i] = (1.0 - (coeffOfQuadraticTerm * Math.pow(((time[i] - c) / sig), 2))) * Math.exp(-Math.pow(((time[i] - c) / sig), 2));
        }

        //Amplitude normalization
        b1t = CommonAlgorithm.getNormalizedResults(b1t);

        this.setB1t(b1t);
        // Negative side lobes reduce the sum, so this factor falls as coeffOfQuadraticTerm grows.
        double integralFactor = CommonAlgorithm.getSum(b1t) /
                (CommonAlgorithm.getAbsMaxValue(b1t) * b1t.length);
        this.setIntegralFactor(integralFactor);
    }
}
