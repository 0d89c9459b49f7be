/*
 * Holds one liquid-level measurement and calibration record. It can parse the record from a
 * 16-field "|"-separated string and print it. It also converts to and from HeParam: converting
 * from HeParam sets corLevel to -1 and leaves version at its default, while converting back
 * carries neither corLevel nor version. Every parse failure gives null instead of an exception.
 */
package com.solrotra.nmr.consolecomm.params;

import com.solrotra.nmr.consolecomm.data.DataAdapter;

import java.util.Arrays;

/**
 * 液位校准参数
 */
public class HeCorParam extends BaseParam {
	/**
	 * 操作类型：加热/1，量测/0
	 */
	public int operationType = 0;
	/**
	 * 量测结果： SUCCESS/1，FAIL/0， Not include /2
	 */
	public int result = 0;
	/**
	 * 量测液位
	 */
	public float level = 100.f;
	/**
	 * 校准液位
	 */
	public float corLevel = 100.f;
	/**
	 * 量测电流
	 */
	public int current = 100;
	/**
	 * 量测电阻
	 */
	public float resistor = 100.f;
	/**
	 * 液氮校准
	 */
	public float highResistor = 100.f;
	/**
	 * 液氮值的90%
	 */
	public float highPercent = 100.f;
	/**
	 * 空气传感器电阻值
	 */
	public float lowResistor = 0.0f;
	/**
	 * 空气传感器电阻值的110%
	 */
	public float lowPercent = 0.0f;

	/**
	 * 最大加热电流
	 */
	public int maxCurrent = 0;

	/**
	 * 最大加热时间
	 */
	public int maxTime = 0;

	/**
	 * 自动加热最大量测时间
	 */
	public int autoMeterTime = 0;

	/**
	 * 液氮液位警告阈值
	 */
	public float warningLevel = 75.f;

	/**
	 * 错误代码： code_success,
	 */
	public int errorCode = 0;

	/**
	 * 版本号信息
	 */
	byte[] version = { 0x30, 0x31, 0x2e, 0x30, 0x30, 0x2e, 0x30, 0x30 };

	/**
	 * parse string to param
	 * 
	 * @param strHeCorParam
	 * @return
	 */
	public static HeCorParam parseHeCorParam(String strHeCorParam) {
		// The bar is escaped because split takes a regex. Trailing empty fields are dropped by
		// split, so a string whose last field is empty yields 15 parts and returns null.
		String[] arrParams = strHeCorParam.split("\\|");
		if (arrParams.length != 16)
			return null;

		try {
			HeCorParam heCorPara = new HeCorParam();
			heCorPara.operationType = Integer.parseInt(arrParams[0]);
			heCorPara.result = Integer.parseInt(arrParams[1]);
			heCorPara.level = Float.parseFloat(arrParams[2]);
			heCorPara.corLevel = Float.parseFloat(arrParams[3]);
			heCorPara.current = Integer.parseInt(arrParams[4]);
			heCorPara.resistor = Float.parseFloat(arrParams[5]);

			heCorPara.highResistor = Float.parseFloat(arrParams[6]);
			heCorPara.highPercent = Float.parseFloat(arrParams[7]);
			heCorPara.lowResistor = Float.parseFloat(arrParams[8]);
			heCorPara.lowPercent = Float.parseFloat(arrParams[9]);

			heCorPara.maxCurrent = Integer.parseInt(arrParams[10]);
			heCorPara.maxTime = Integer.parseInt(arrParams[11]);
			heCorPara.autoMeterTime = Integer.parseInt(arrParams[12]);

			heCorPara.warningLevel = Float.parseFloat(arrParams[13]);
			heCorPara.errorCode = Integer.parseInt(arrParams[14]);
			// A fresh zeroed 8-byte array replaces the default. A shorter version text leaves its
			// remaining bytes zero, and a longer one is cut to 8 bytes.
			heCorPara.version = new byte[8];
			byte[] temp = arrParams[15].getBytes();
			if (temp.length <= 8) {
				DataAdapter.copyBytes(heCorPara.version, 0, temp, 0,
						temp.length);
			} else {
				DataAdapter.copyBytes(heCorPara.version, 0, temp, 0, 8);
			}

			return heCorPara;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Stores the given array itself, so later changes to it by the caller show up in this object.
	 */
	public void setVersion(byte[] version) {
		this.version = version;
	}

	@Override
	public String toString() {
		// The version is printed as a list of byte numbers, not as text.
		return "HeCorParam [operationType=" + operationType + ", result="
				+ result + ", level=" + level + ", corLevel=" + corLevel
				+ ", current=" + current + ", resistor=" + resistor
				+ ", highResistor=" + highResistor + ", highPercent="
				+ highPercent + ", lowResistor=" + lowResistor
				+ ", lowPercent=" + lowPercent + ", maxCurrent=" + maxCurrent
				+ ", maxTime=" + maxTime + ", autoMeterTime=" + autoMeterTime
				+ ", warningLevel=" + warningLevel + ", errorCode="
				+ errorCode + ", version=" + Arrays.toString(version) + "]";
	}

	/**
	 * 液位参数转换
	 * 
	 * @param heParam
	 * @return
	 */
	public static HeCorParam he2HeCor(HeParam heParam) {
		HeCorParam heCorParam = new HeCorParam();
		heCorParam.operationType = heParam.operationType;
		heCorParam.result = heParam.result;
		heCorParam.level = heParam.level;
		heCorParam.current = heParam.current;
		heCorParam.resistor = heParam.resistor;

		heCorParam.highResistor = heParam.highResistor;
		heCorParam.highPercent = heParam.highPercent;
		heCorParam.lowResistor = heParam.lowResistor;
		heCorParam.lowPercent = heParam.lowPercent;

		heCorParam.maxCurrent = heParam.maxCurrent;
		// HeParam names this field maxMeterTime.
		heCorParam.maxTime = heParam.maxMeterTime;
		heCorParam.autoMeterTime = heParam.autoMeterTime;

		heCorParam.warningLevel = heParam.warningLevel;
		heCorParam.errorCode = heParam.errorCode;
		// Set to -1 instead of keeping the 100 default, since HeParam has no calibrated level to
		// copy.
		heCorParam.corLevel = -1.f;

		return heCorParam;
	}

	/**
	 * 液位参数转换
	 * 
	 * @param heCorParam
	 * @return
	 */
	public static HeParam heCor2He(HeCorParam heCorParam) {
		// Only the fields listed are copied; corLevel and version are dropped.
		HeParam heParam = new HeParam();
		heParam.operationType = heCorParam.operationType;
		heParam.result = heCorParam.result;
		heParam.level = heCorParam.level;
		heParam.current = heCorParam.current;
		heParam.resistor = heCorParam.resistor;

		heParam.highResistor = heCorParam.highResistor;
		heParam.highPercent = heCorParam.highPercent;
		heParam.lowResistor = heCorParam.lowResistor;
		heParam.lowPercent = heCorParam.lowPercent;

		heParam.maxCurrent = heCorParam.maxCurrent;
		heParam.maxMeterTime = heCorParam.maxTime;
		heParam.autoMeterTime = heCorParam.autoMeterTime;

		heParam.warningLevel = heCorParam.warningLevel;
		heParam.errorCode = heCorParam.errorCode;

		return heParam;
	}
}
