/*
 * One calibration entry whose getString and parseSTMCalParam convert between its fields and an
 * eight-part '*'-separated string in the same order.
 */
package com.solrotra.nmr.consolecomm.params;

import com.solrotra.nmr.consolecomm.util.MathUtil;

public class STMCalParam {

	public int probeChannel = 1;
	public double startFreq = 390;
	public double endFreq = 410;
	public int calPoints = 32768; // 点数
	public int calMode = 0; // 校准的模式 点校准 ,不是点校准，
	public int calibrateType = 0; // 校准类型，自动或手动
	public double calPower = 20; // 脉冲功率
	public double calGain = 20; // 脉冲增益


	// 拼接成实验参数
	public String getString() {
		// Output order is probeChannel, startFreq, endFreq, calPoints, calMode, calibrateType,
		// calPower, calGain; frequencies use precision 7 and power and gain precision 1 in
		// MathUtil.Double2String.
		String stmCalInfo = probeChannel + "*" + MathUtil.Double2String(startFreq, 7) + "*"
				+ MathUtil.Double2String(endFreq, 7);

		stmCalInfo += "*" + calPoints;

		stmCalInfo += "*" + calMode + "*" + calibrateType;

		stmCalInfo += "*" + MathUtil.Double2String(calPower, 1) + "*"
				+ MathUtil.Double2String(calGain, 1);

		return stmCalInfo;
	}

	/**
	 * A wrong field count gives null; a parse error is printed and rethrown. The indexes here must
	 * stay in step with getString, or values land in the wrong fields.
	 */
	public static STMCalParam parseSTMCalParam(String strPkg)
			throws Exception {
		try {
			String[] arrParams = strPkg.split("\\*");
			if (arrParams.length != 8) {
				return null;
			}

			STMCalParam stmCalParam = new STMCalParam();

			stmCalParam.probeChannel = Integer.parseInt(arrParams[0]);

			stmCalParam.startFreq = Double.parseDouble(arrParams[1]);
			stmCalParam.endFreq = Double.parseDouble(arrParams[2]);

			stmCalParam.calPoints = Integer.parseInt(arrParams[3]);

			stmCalParam.calMode = Integer.parseInt(arrParams[4]);
			stmCalParam.calibrateType = Integer.parseInt(arrParams[5]);

			stmCalParam.calPower = Double.parseDouble(arrParams[6]);
			stmCalParam.calGain = Double.parseDouble(arrParams[7]);

			return stmCalParam;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
}
