/*
 * Computes a squared-sine window from parameters {sb, sbs}, sampled at t = i*at/pointNum, for the
 * WdwFunction base class to multiply into the data; squaring keeps each value between 0 and 1.
 */
package com.solrotra.nmr.algorithm.fid.windowfunctions;

public class SquaredSine  extends WdwFunction {

    @Override
    protected float[] calWinFunValue(float[] wdwParams, float at, int pointNum) {
        // calculation method 2:
        return calWinFunValue2(wdwParams, at, pointNum);

    }

    private float[] calWinFunValue2(float[] wdwParams, float at, int pointNum) {
        // f(t)=sin^2((t-sbs)*PI/(2sb_at));

        if (wdwParams.length != 2) {
            throw new IllegalArgumentException("Input wdw params is invalid!.");
        }
        float sb = wdwParams[0];
        float sbs = wdwParams[1];

        if (Float.compare(sb, 0) == 0) {
            throw new IllegalArgumentException("sb can't be 0.");
        }
        float tUnit = at / pointNum;
        float currentT = 0;
        float factor = (float) Math.PI / 2 / (sb * at);
        float[] value = new float[pointNum];
        for (int i = 0; i < pointNum; i++) {
            // The product of the two equal sines is the square; with sb = 1, sbs = 0, at = 1 and
            // pointNum = 4 the values are 0, 0.146, 0.5, 0.854.
            value[i] = (float) (Math.sin((currentT - sbs) * factor) * Math.sin((currentT - sbs) * factor));
            currentT += tUnit;
        }
        return value;
    }

}
