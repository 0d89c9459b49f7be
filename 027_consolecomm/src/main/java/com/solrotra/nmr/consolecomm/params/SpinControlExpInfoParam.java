/*
 * Spin control experiment settings, type 15, that serialize to and parse from a seven-field string
 * joined by asterisks.
 */
package com.solrotra.nmr.consolecomm.params;

public class SpinControlExpInfoParam extends ExpInfoParam {

    public boolean isStartOrStop = true;
    public double targetSpinRate = 20;
    public int maxWaitTime = 500;
    public double thresholdStable = 0.2;
    public int stableTime = 32;
    public SpinControlExpInfoParam() {
        super();
        expType = 15;
    }

    @Override
    public String getString() {
        // Field order is expMode, expType, start flag, target rate, wait time, threshold, stable
        // time. With expMode 1 the defaults give "1*15*true*20.0*500*0.2*32".
        return this.expMode+"*"+this.expType + "*" + this.isStartOrStop+ "*" + this.targetSpinRate+ "*" + this.maxWaitTime+ "*" + this.thresholdStable + "*" + this.stableTime;
    }

    /**
     * Returns null for an empty string or for a field count other than seven. Because split drops
     * trailing empty fields, an empty last value also yields null. Field 1 is not read, so expType
     * stays 15 from the constructor. Bad numbers throw NumberFormatException, and any flag text
     * other than true reads as false.
     */
    public static SpinControlExpInfoParam parseSpinParams(String pkg) {
        if(pkg.isEmpty()){
            return null;
        }
        String[] spinParamsArr= pkg.split("\\*");
        if(spinParamsArr.length!=7){
            return null;
        }
        SpinControlExpInfoParam spinCtrlExpParam = new SpinControlExpInfoParam();
        spinCtrlExpParam.expMode = Integer.parseInt(spinParamsArr[0]);
        spinCtrlExpParam.isStartOrStop = Boolean.parseBoolean(spinParamsArr[2]);
        spinCtrlExpParam.targetSpinRate = Double.parseDouble(spinParamsArr[3]);
        spinCtrlExpParam.maxWaitTime = Integer.parseInt(spinParamsArr[4]);
        spinCtrlExpParam.thresholdStable = Double.parseDouble(spinParamsArr[5]);
        spinCtrlExpParam.stableTime = Integer.parseInt(spinParamsArr[6]);
        return spinCtrlExpParam;
    }
}
