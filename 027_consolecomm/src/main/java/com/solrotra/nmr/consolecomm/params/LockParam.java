/*
 * Holds lock settings with defaults and rebuilds them from a seven-field pipe-separated record,
 * returning null on a wrong count or an unparsable value.
 */
package com.solrotra.nmr.consolecomm.params;

public class LockParam extends BaseParam {
    public int unit_info = 0x20071223;  //SW
    public double lockFreq = 76.1234567;    //MHz
    public short lockPwr = 20;  //db
    public short lockGain = 24; //db
    public double lockPhase = 0.0;  //保留
    public short lockPoint = 5; //万分之几
    public short lockSendRate = 3;  //发锁频频率 秒

    //反初始化，返回LockParam的实例
    public static LockParam parseLockParam(String strLockParam){
        String[] arrParams = strLockParam.split("\\|");

        if( arrParams.length != 7){
            return null;
        }
        try {
            LockParam lockPara = new LockParam();
            // Integer.parseInt reads decimal only, so field 0 must not carry a 0x prefix. The
            // short fields fail above 32767, which also gives null.
            lockPara.unit_info = Integer.parseInt(arrParams[0]);
            lockPara.lockFreq = Double.parseDouble(arrParams[1]);
            lockPara.lockPwr = Short.parseShort(arrParams[2]);
            lockPara.lockGain = Short.parseShort(arrParams[3]);
            lockPara.lockPhase = Double.parseDouble(arrParams[4]);
            lockPara.lockPoint = Short.parseShort(arrParams[5]);
            lockPara.lockSendRate = Short.parseShort(arrParams[6]);

            return lockPara;
        }
        catch(Exception e){
            e.printStackTrace();
            return null;
        }

    }
	
}
