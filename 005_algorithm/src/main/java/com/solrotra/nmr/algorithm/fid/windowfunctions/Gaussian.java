/*
 * Computes a Gaussian window from parameters {gf, gfs}, sampled at t = i*at/pointNum, for the
 * WdwFunction base class to multiply into the data; it peaks at 1 where t equals gfs.
 */
package com.solrotra.nmr.algorithm.fid.windowfunctions;

public class Gaussian extends WdwFunction {
    @Override
    protected float[] calWinFunValue(float[] wdwParams, float at, int pointNum) {
        // calculation method 2:
        return calWinFunValue2(wdwParams, at, pointNum);
    }

    private float[] calWinFunValue2(float[] wdwParams, float at, int pointNum) {
        // gaubp=exp(-(t-gfs)^2/gf^2)
        if (wdwParams.length != 2) {
            throw new IllegalArgumentException("Input wdw params is invalid!.");
        }
        float gf = wdwParams[0];
        float gfs = wdwParams[1];

        if (Float.compare(gf, 0) == 0) {
            throw new IllegalArgumentException("gf can't be 0.");
        }
        float tUnit = at / pointNum;
        float currentT = 0;
        // Because gf is squared, its sign does not matter; with gf = 1, gfs = 0, at = 1 and
        // pointNum = 2 the values are 1 and exp(-0.25), about 0.779.
        float factor = 1 / gf / gf;
        float[] value = new float[pointNum];
        for (int i = 0; i < pointNum; i++) {
            value[i] = (float) (Math.exp(-(currentT - gfs) * (currentT - gfs) * factor));
            currentT += tUnit;
        }
        return value;
    }

}
