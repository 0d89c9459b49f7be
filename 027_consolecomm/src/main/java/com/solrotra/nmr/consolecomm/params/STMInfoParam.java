/*
 * Settings for one tune-and-match run of a nucleus. getString writes 14 '*'-separated values and
 * parseSTMParam reads them back by position, so both must keep the same order, and nucleus must
 * not contain '*'.
 */
package com.solrotra.nmr.consolecomm.params;

import com.solrotra.nmr.consolecomm.util.MathUtil;

public class STMInfoParam {
	public String nucleus = "H1";
	public boolean useDefaultPos = true;
	public boolean useCalPhase = true;
	
	public double tuneFreq = 399.9888;
	public double startFreq = 390;
	public double endFreq = 410;
	public int tunePoints = 200;

	public int tuneMode = 0; //调谐模式
	public int method = 0 ; //校准方法
	
	public int convgMode = 2; //收敛精度

	public boolean isCalibrate = false; //是否校准
	public int calibrateType = 0; //校准类型，自动或手动

	public double calPower = 20; //脉冲功率
	public double calGain = 20; //脉冲增益
	


	// 拼接成实验参数
	public String getString() {
		// Booleans are written as "true" or "false", and frequencies go through
		// MathUtil.Double2String with precision 7.
		String stmInfo = nucleus + "*" + useDefaultPos + "*" + useCalPhase
				+ "*" + MathUtil.Double2String(tuneFreq, 7) + "*"
				+ MathUtil.Double2String(startFreq, 7) + "*"
				+ MathUtil.Double2String(endFreq, 7);
		
		stmInfo += "*" + tunePoints+ "*" + tuneMode + "*" + convgMode;
		stmInfo += "*" + isCalibrate  + "*" + calibrateType; 
		// method is written last, after calGain, even though it is declared before convgMode;
		// parseSTMParam reads it from index 13.
		stmInfo += "*" + MathUtil.Double2String(calPower, 1) + "*"
				+ MathUtil.Double2String(calGain, 1) + "*" + method;
		
		
		return stmInfo;
	}

	/**
	 * A count other than 14 returns null. Boolean.parseBoolean never throws: any text other than a
	 * case-insensitive "true" becomes false. A malformed number is printed and rethrown.
	 */
	public static STMInfoParam parseSTMParam(String strPkg)
			throws Exception {
		try {
			String[] arrParams = strPkg.split("\\*");
			if (arrParams.length != 14) {
				return null;
			}

			STMInfoParam stmParam = new STMInfoParam();

			stmParam.nucleus = arrParams[0];

			stmParam.useDefaultPos = Boolean.parseBoolean(arrParams[1]);
			stmParam.useCalPhase = Boolean.parseBoolean(arrParams[2]);

			stmParam.tuneFreq = Double.parseDouble(arrParams[3]);
			stmParam.startFreq = Double.parseDouble(arrParams[4]);
			stmParam.endFreq = Double.parseDouble(arrParams[5]);

			stmParam.tunePoints = Integer.parseInt(arrParams[6]);

			stmParam.tuneMode = Integer.parseInt(arrParams[7]);
			stmParam.convgMode = Integer.parseInt(arrParams[8]);
			
			stmParam.isCalibrate = Boolean.parseBoolean(arrParams[9]);
			stmParam.calibrateType = Integer.parseInt(arrParams[10]);
			stmParam.calPower = Double.parseDouble(arrParams[11]);
			stmParam.calGain = Double.parseDouble(arrParams[12]);
			stmParam.method = Integer.parseInt(arrParams[13]);

			return stmParam;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
}
