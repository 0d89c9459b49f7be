/*
 * Holds one status record: operation type, result, level, capasitor and percent values, a measure
 * interval, a warning level, an error code and an 8-byte version. parseN2Param builds it from a
 * '|'-separated string of 12 fields taken in declaration order, and toString prints each of its
 * own fields for logging.
 */
package com.solrotra.nmr.consolecomm.params;

import com.solrotra.nmr.consolecomm.data.DataAdapter;

import java.util.Arrays;

public class N2Param extends BaseParam {
	public int operationType = 0;
	public int result = 0;
	public float level = 100.0f;
	public float capasitor = 100.0f;	
	public float highCapasitor = 100.0f;
	public float highPercent = 100.0f;
	public float lowCapasitor = 0.0f;
	public float lowPercent = 0.0f;
	public int autoMeasureInterval = 0;
	public float warningLevel = 75.0f;

	int errorCode = 0;
	//用固定长度的ASCLL编码，目前约定长度=8
	byte[] version = new byte[]{0x30,0x31,0x2E,0x30,0x30,0x2E,0x30,0x30};

	public static N2Param parseN2Param(String strN2Param) {
		String [] arrParams = strN2Param.split("\\|");
		// Any count other than 12 gives null. String.split drops trailing empty strings, so an
		// empty version field at the end leaves 11 parts and also gives null.
		if (arrParams.length != 12) {
			return null;
		}
		
		// A parse failure is printed and turned into null, so callers never receive a partly
		// filled object.
		try {
			N2Param n2Param = new N2Param();

			n2Param.operationType = Integer.parseInt(arrParams[0]);
			n2Param.result = Integer.parseInt(arrParams[1]);

			n2Param.level = Float.parseFloat(arrParams[2]);
			n2Param.capasitor = Float.parseFloat(arrParams[3]);
			n2Param.highCapasitor = Float.parseFloat(arrParams[4]);
			n2Param.highPercent = Float.parseFloat(arrParams[5]);
			n2Param.lowCapasitor = Float.parseFloat(arrParams[6]);
			n2Param.lowPercent = Float.parseFloat(arrParams[7]);
			n2Param.autoMeasureInterval = Integer.parseInt(arrParams[8]);
			n2Param.warningLevel = Float.parseFloat(arrParams[9]);

			n2Param.errorCode = Integer.parseInt(arrParams[10]);

			// A fresh zero-filled 8-byte array replaces the default, so bytes the copy does not
			// reach stay zero; getBytes uses the platform default charset.
			n2Param.version = new byte[8];
			byte [] temp = arrParams[11].getBytes();
			if(temp.length <= 8){
				DataAdapter.copyBytes(n2Param.version, 0, temp, 0, temp.length);
			} else {
				//如果版本信息比较长，后面部分舍掉，不作处理。
				DataAdapter.copyBytes(n2Param.version, 0, temp, 0, 8);
			}
			
			return n2Param; 
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}		
	}
	
	/**
	 * Stores the caller's array itself, without copying it or checking that it is 8 bytes long.
	 */
	public void setVersion(byte[] version) {
		this.version = version;
	}

	@Override
	public String toString() {
		return "N2Param [operationType=" + operationType + ", result=" + result
				+ ", level=" + level + ", capasitor=" + capasitor
				+ ", highCapasitor=" + highCapasitor + ", highPercent="
				+ highPercent + ", lowCapasitor=" + lowCapasitor
				+ ", lowPercent=" + lowPercent + ", autoMeasureInterval="
				+ autoMeasureInterval + ", warningLevel=" + warningLevel
				+ ", errorCode=" + errorCode + ", version="
				+ Arrays.toString(version) + "]";
	}
}
