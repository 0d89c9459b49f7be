/*
 * Computes the exponential decay window exp(-lb*PI*t) from the single parameter lb, sampled at t =
 * i*at/pointNum, for the WdwFunction base class to multiply into the data.
 */
package com.solrotra.nmr.algorithm.fid.windowfunctions;

public class Exponential extends WdwFunction {
    @Override
    protected float[] calWinFunValue(float[] wdwParams, float at, int pointNum) {
        // calculation method 2:
        return calWinFunValue2(wdwParams, at, pointNum);
    }

    private float[] calWinFunValue2(float[] wdwParams, float at, int pointNum) {
        // lebp=exp(-t*lbf*PI)
        if (wdwParams.length != 1) {
            throw new IllegalArgumentException("Input wdw params is invalid!.");
        }
        float lb = wdwParams[0];
        float tUnit = at / pointNum;
        float currentT = 0;
        // With lb = 1, at = 1 and pointNum = 2, t is 0 and 0.5, giving 1 and about 0.208; lb = 0
        // gives all ones, and a negative lb makes the values grow.
        float factor = lb * (float) Math.PI;
        float[] value = new float[pointNum];
        for (int i = 0; i < pointNum; i++) {
            value[i] = (float) (Math.exp(-currentT * factor));
            currentT += tUnit;
        }
        return value;
    }
}
