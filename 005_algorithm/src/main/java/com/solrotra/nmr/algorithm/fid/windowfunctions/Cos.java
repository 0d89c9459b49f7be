/*
 * Computes a cosine window from parameters {sb, sbs}, and the WdwFunction base class multiplies
 * each returned value into the matching data point. Sample i sits at t = i*at/pointNum, so the
 * last sample falls one step short of at.
 */
package com.solrotra.nmr.algorithm.fid.windowfunctions;

public class Cos extends WdwFunction {

    @Override
    protected float[] calWinFunValue(float[] wdwParams, float at, int pointNum) {
        // calculation method 2:
        return calWinFunValue2(wdwParams, at, pointNum);

    }

    private float[] calWinFunValue2(float[] wdwParams, float at, int pointNum) {
        // f(t)=cos((t-sbs)*PI/(2sb_at));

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
        // With sb = 1, sbs = 0, at = 1 and pointNum = 4, factor is PI/2 and the values are 1,
        // 0.924, 0.707, 0.383.
        float factor = (float) Math.PI / 2 / (sb * at);
        float[] value = new float[pointNum];
        for (int i = 0; i < pointNum; i++) {
            value[i] = (float) (Math.cos((currentT - sbs) * factor));
            currentT += tUnit;
        }
        return value;
    }

}
