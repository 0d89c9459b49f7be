/*
 * Temperature control experiment settings, type 14, round-tripped through the same seven-field
 * asterisk format as spin control.
 */
package com.solrotra.nmr.consolecomm.params;

public class TempControlExpInfoParam extends ExpInfoParam {
    public boolean isStartOrStop= true;
    public double targetTemp = 27;
    public int maxWaitTime = 500;
    public double thresholdStable = 0.1;
    public int stableTime = 32;

    public TempControlExpInfoParam() {
        super();
        expType = 14;
    }

    @Override
    public String getString() {
        // With expMode 1 the defaults give "1*14*true*27.0*500*0.1*32".
        String tempInfo = this.expMode+ "*"+this.expType + "*" + this.isStartOrStop+ "*" + this.targetTemp+
                "*" + this.maxWaitTime+ "*" + this.thresholdStable + "*" + this.stableTime;
        return tempInfo;
    }

    public static TempControlExpInfoParam parseTempInfo(String tempInfo) {
        // The asterisk is escaped because split takes a regex. An empty string splits into one
        // field and so returns null, while a null string throws NullPointerException.
        String[] tempArr  = tempInfo.split("\\*");
        if(tempArr.length!=7){
            return null;
        }
        TempControlExpInfoParam tempControlExpInfoParam = new TempControlExpInfoParam();
        tempControlExpInfoParam.expMode = Integer.parseInt(tempArr[0]);
        // Unlike the spin parser, this one takes the experiment type from the string, overriding
        // the constructor's 14. Malformed numbers throw NumberFormatException to the caller.
        tempControlExpInfoParam.expType = Integer.parseInt(tempArr[1]);
        tempControlExpInfoParam.isStartOrStop = Boolean.parseBoolean(tempArr[2]);
        tempControlExpInfoParam.targetTemp = Double.parseDouble(tempArr[3]);
        tempControlExpInfoParam.maxWaitTime = Integer.parseInt(tempArr[4]);
        tempControlExpInfoParam.thresholdStable = Double.parseDouble(tempArr[5]);
        tempControlExpInfoParam.stableTime= Integer.parseInt(tempArr[6]);
        return tempControlExpInfoParam;
    }
}
