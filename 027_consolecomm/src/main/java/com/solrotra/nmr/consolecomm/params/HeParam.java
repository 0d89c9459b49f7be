/*
 * Holds a set of status readings and settings as public fields with defaults, and rebuilds them
 * from a pipe-separated text record. parseHeParam maps fifteen fields by position and returns null
 * rather than a partly filled object when the count or any number is wrong. toString prints every
 * field, with the version shown as an array of byte values.
 */
package com.solrotra.nmr.consolecomm.params;

import com.solrotra.nmr.consolecomm.data.DataAdapter;

import java.util.Arrays;

public class HeParam extends BaseParam{

    public int operationType = 0; // 0停机 ；1充装液氦；2恒氦液位 3停机
    public int result = 0;  //实际运行过程中，是无运行错误 0 无错误 1 错误
    public float level = 100.0f;    //液氦液位
    public int current = 100;       //充装电流
    public float resistor = 100;    //下端温度电阻
    public float highResistor = 100;//上端温度电阻
    public float highPercent = 100; //上端的压水阀开度
    public float lowResistor = 0;   //下端温度电阻 
    public float lowPercent = 0;
    public int maxCurrent = 0;     //最大电流输出 //开机电流 
    public int maxMeterTime = 0;      //最大充装时间
    public int autoMeterTime = 0;     //定时自动充装时间
    public float warningLevel = 75.0f;  //告警液位
    public int errorCode = 0;

    byte[] version = {0x30,0x31,0x2e,0x30,0x30,0x2e,0x30,0x30}; //程序版本号01.00.00

    //反初始化，返回HeParam的实例
    public static HeParam parseHeParam(String strHeParam){
        // String.split drops trailing empty strings, so a record with an empty last field (the
        // version) yields 14 pieces and is rejected. A null argument throws here, before the try.
        String[] arrParams = strHeParam.split("\\|");
        if( arrParams.length != 15){
            return null;
        }
        
        // Any NumberFormatException from the positional parses reaches the catch and gives null.
        // Float.parseFloat tolerates surrounding spaces, but Integer.parseInt does not.
        try{
            HeParam hePara = new HeParam();
            hePara.operationType = Integer.parseInt(arrParams[0]);
            hePara.result = Integer.parseInt(arrParams[1]);
            hePara.level = Float.parseFloat(arrParams[2]);
            hePara.current = Integer.parseInt(arrParams[3]);
            hePara.resistor =  Float.parseFloat(arrParams[4]);
            hePara.highResistor = Float.parseFloat(arrParams[5]);
            hePara.highPercent =  Float.parseFloat(arrParams[6]);
            hePara.lowResistor =  Float.parseFloat(arrParams[7]);
            hePara.lowPercent =  Float.parseFloat(arrParams[8]);
            hePara.maxCurrent =  Integer.parseInt(arrParams[9]);
            hePara.maxMeterTime = Integer.parseInt(arrParams[10]);
            hePara.autoMeterTime =  Integer.parseInt(arrParams[11]); 
            hePara.warningLevel =  Float.parseFloat(arrParams[12]); 
            hePara.errorCode =  Integer.parseInt(arrParams[13]); 

            // A fresh zeroed 8-byte buffer replaces the default version. The copy count is capped
            // at 8, so a 10-byte field passes 8.
            hePara.version = new byte[8];
            byte[] temp = arrParams[14].getBytes();
            if (temp.length <= 8) {
                DataAdapter.copyBytes(hePara.version, 0, temp, 0, temp.length);
            } else {
                DataAdapter.copyBytes(hePara.version, 0, temp, 0, 8);
            }

            return hePara;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Keeps the caller's array reference itself, so later changes by the caller show here. The
     * length is not checked against 8.
     */
    public void setVersion(byte[] version){
        this.version = version;
    }

    @Override
    public String toString() {
        return "HeParam [operationType=" + operationType + ", result="
                + result + ", level=" + level + ", current=" + current
                + ", resistor=" + resistor + ", highResistor=" + highResistor
                + ", highPercent=" + highPercent + ", lowResistor="
                + lowResistor + ", lowPercent=" + lowPercent
                + ", maxCurrent=" + maxCurrent + ", maxTime="
                + maxMeterTime + ", autoMeterTime=" + autoMeterTime
                + ", warningLevel=" + warningLevel + ", errorCode="
                + errorCode + ", version=" + Arrays.toString(version) + "]";
    } 

}
