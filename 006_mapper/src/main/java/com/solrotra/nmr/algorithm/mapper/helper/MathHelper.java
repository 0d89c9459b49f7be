/*
 * Rounds doubles, alone or across an EJML matrix, to decimals or to powers of ten, and gives
 * floored division and remainder for doubles.
 */
package com.solrotra.nmr.algorithm.mapper.helper;

import java.math.BigDecimal;

import org.ejml.data.DMatrixRMaj;

public class MathHelper {

    public static DMatrixRMaj roundn(DMatrixRMaj matrix, int n){
        double[] datas = matrix.getData();
        double[] result = new double[datas.length];
        for (int i = 0; i < datas.length; i++) {
            double data = datas[i];
            if (n < 0) {
                // A negative n keeps -n decimals: n = -2 gives p = 100, so 3.14159 becomes 314 /
                // 100 = 3.14.
                double p = Math.pow(10, -n);
                result[i] = Math.round(p * data) / p;
            } else if (n > 0){
                // A positive n rounds to a multiple of 10^n: n = 2 turns 1234 into 100 * 12 =
                // 1200.
                double p = Math.pow(10, n);
                result[i] =  p * Math.round(data/p);
            } else {
                result[i] = (double)Math.round(data);
            }
        }
        matrix.setData(result);
        return matrix;
    }

    public static double roundn(double data, int n){
        if (n < 0) {
            double p = Math.pow(10, -n);
            return Math.round(p * data) / p;
        } else if (n > 0){
            double p = Math.pow(10, n);
            return p * Math.round(data/p);
        } else {
            return (double)Math.round(data);
        }
    }

    public static double floorMod(double x, double y)
    {
        BigDecimal bdx = new BigDecimal(Double.toString(x));
        BigDecimal bdy = new BigDecimal(Double.toString(y));
        BigDecimal m = new BigDecimal(floorDiv(x, y));
        return bdx.subtract(m.multiply(bdy)).doubleValue();
    }

    public static int floorDiv(double x, double y)
    {
        int r = (int)(x / y);
        // if the signs are different and modulo not zero, round down
        if (x * y < 0.0 && (r * y != x)) {
            r--;
        }
        return r;
    }
}
