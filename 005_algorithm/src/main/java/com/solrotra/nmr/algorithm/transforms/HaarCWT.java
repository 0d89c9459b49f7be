/*
 * Computes a continuous wavelet transform of a real signal at a single scale. The signal is moved
 * to the frequency domain with FFT1D, multiplied bin by bin by the wavelet's Fourier transform,
 * transformed back, and scaled by sqrt(k). The result overwrites the input array and keeps only
 * the real part.
 */
package com.solrotra.nmr.algorithm.transforms;

import org.apache.commons.math3.complex.Complex;

public class HaarCWT {

    public static void real(float[] data, float scale) throws IllegalArgumentException {
        // A non-positive scale returns at once and leaves data unchanged.
        if (scale <= 0) {
            return;
        }

        float[][] complex = new float[2][data.length];
        int count = 0;
        for (float element : data) {
            complex[0][count] = element;
            complex[1][count] = 0;
            ++count;
        }

        complex(complex, scale);
        // 只取结果的实部
        for (int i = 0; i < data.length; ++i) {
            data[i] = complex[0][i];
        }
    }

    private static void complex(float[][] X, float scale) throws IllegalArgumentException {
        if (X.length != 2 || X[0].length != X[1].length) {
            throw new IllegalArgumentException("The input data is invalid.");
        }

        int pointNum = X[0].length;
        // 时间间隔
        double dt = 1.0 / ((double) pointNum - 1.0);
        // 计算信号中每个小波振荡时的离散数，保证为偶数
        double k = Math.floor(scale / 2.0f) * 2.0;
        if (k < 2.0) {
            k = 2.0;
        }

        //对信号进行逆变换
        FFT1D.transform(X, false);
        // 放大pointNum倍
        for (int i = 0; i < pointNum; ++i) {
            X[0][i] *= pointNum;
            X[1][i] *= pointNum;
        }

        // 计算当前尺度下小波函数的傅里叶频率
        double dCoef = 2 * Math.PI / (pointNum * dt);
        int n1 = pointNum / 2;

        // real 0, imaginary 1
        double[][] vWaveFT = new double[2][pointNum];
        for (int i = 0; i < pointNum; ++i) {
            double wk;
            // Bins up to pointNum/2 get positive angular frequencies and the rest get negative
            // ones; for pointNum=4 the multipliers of dCoef are 0, 1, 2, -1.
            if (i <= n1) {
                wk = dCoef * i;
            } else {
                wk = dCoef * (i - pointNum);
            }

            wk *= k;
            // Bin 0 has wk zero, where the formula would divide by zero, so its wavelet response
            // is set to 0.
            if (wk == 0) {
                vWaveFT[0][i] = 0;
                vWaveFT[1][i] = 0;
            } else {
                // 将傅里叶频率转换到尺度下的小波频率
                double dTmp = Math.sin(0.25 * wk);
                Complex comTemp1 = new Complex(0, -0.5 * wk);
                Complex comTemp2 = new Complex(0, dTmp * dTmp / wk * 4);
                Complex res = comTemp1.exp();
                res = res.multiply(comTemp2);
                vWaveFT[0][i] = res.getReal();
                // Negating the imaginary part stores the complex conjugate of
                // exp(-i·wk/2)·i·4sin²(wk/4)/wk.
                vWaveFT[1][i] = -res.getImaginary();
            }

        }

        //计算对应尺度下的变换系数(两个频谱复数相乘)
        for (int i = 0; i < pointNum; ++i) {
            double a = X[0][i], b = X[1][i], c = vWaveFT[0][i], d = vWaveFT[1][i];
            X[0][i] = (float) (a * c - b * d);
            X[1][i] = (float) (b * c + a * d);
        }

        //对结果进行正变换
        FFT1D.transform(X, true);
        // 按尺度开方缩放
        double a = Math.sqrt(k);
        for (int i = 0; i < pointNum; ++i) {
            X[0][i] *= a;
            X[1][i] *= a;
        }
    }
}
