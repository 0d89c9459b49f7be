/*
 * Turns spectrum data into a Haar wavelet response for later processing. The complex path splits
 * interleaved real/imaginary pairs, transforms each part, and returns the per-point modulus. The
 * real path transforms a copy and returns absolute values. Both convert the relative scale into
 * points by multiplying by the point count. Both read the result back from the arrays they pass
 * in, relying on the transform writing in place.
 */
package com.solrotra.nmr.algorithm.spectrum;

import com.solrotra.nmr.algorithm.transforms.HaarCWT;

/**
 * 对谱数据进行Harr小波变换
 */
public class HarrProcess {
    /**
     * 对谱数据进行Harr小波变换取模
     * @param data 一栏谱数据(实部虚部交替存放)
     * @param scale 小波尺度系数(相对于点数)
     * @return 小波变换后的模
     */
    public static float[] preProcessByCWT(float[] data, float scale) {
        return preProcessByCWT2(data, scale);
    }

    /**
     * 对谱数据进行Harr小波变换取模
     * @param data 一栏谱数据(实部虚部交替存放)
     * @param scale 小波尺度系数(相对于点数)
     * @return 小波变换后的模
     */
    private static float[] preProcessByCWT2(float[] data, float scale) {
        // Pairs are real then imaginary, so an odd trailing value is ignored.
        int pointNum = data.length / 2;
        float[] real = new float[pointNum];
        float[] imag = new float[pointNum];

        int count = 0;
        for (int i = 0; i < pointNum; ++i) {
            real[i] = data[count++];
            imag[i] = data[count++];
        }

        // The scale is a fraction of the point count. For example, 0.01 with 1024 points passes
        // 10.24 points.
        HaarCWT.real(real, scale * pointNum);
        HaarCWT.real(imag, scale * pointNum);
        float[] result = new float[pointNum];
        for (int i = 0; i < result.length; i++) {
            // Modulus of the transformed pair, which does not depend on the phase of the complex
            // data.
            result[i] = (float) Math.sqrt(real[i] * real[i] + imag[i] * imag[i]);
        }
        return result;
    }

    /**
     * 对实谱数据进行Harr小波变换
     * @param data 一栏谱数据
     * @param scale 小波尺度系数(相对于点数)
     * @return 小波变换后结果的绝对值
     */
    public static float[] preProcessByRealCWT(float[] data, float scale) {
        return preProcessByRealCWT2(data, scale);
    }

    /**
     * 对实谱数据进行Harr小波变换
     * @param data 一栏谱数据
     * @param scale 小波尺度系数(相对于点数)
     * @return 小波变换后结果的绝对值
     */
    private static float[] preProcessByRealCWT2(float[] data, float scale) {
        int pointNum = data.length;
        float[] processedData = new float[pointNum];
        // Copying first keeps the caller's array unchanged while the transform overwrites
        // processedData.
        for(int i = 0; i < pointNum; ++i){
            processedData[i] = data[i];
        }
        HaarCWT.real(processedData, scale * pointNum);
        float[] result = new float[pointNum];
        for (int i = 0; i < result.length; i++) {
            // Taking the absolute value makes negative and positive responses of equal size score
            // the same.
            result[i] = Math.abs(processedData[i]);
        }
        return result;
    }

}
