/*
 * Tune pulse settings read from a '|'-separated string of 7 fields: base frequency, sweep width,
 * power, gain, points, transmit channel number and phase mode.
 */
package com.solrotra.nmr.consolecomm.params;

public class STMParam extends BaseParam {
	/**
	 * std_pulse_tune_param_pkg
	 */
	public double baseFreq = 500.1234567; // 基准频率（中心频率单位为MHz）

	public double sweepWidth = 10; // 扫宽（单位MHz）

	public short power = 80; // 发射通道功率（单位：dB）

	public short gain = 90; // 接收机增益

	public short points = 100; // 点数

	public int xmtrNo = 1; // 发送通道号

	/** 相位调节模式 */
	public int acqPhaseMode = 0; // acquirer_phase_mode_enm

	/**
	 * Returns null on a wrong field count or on any parse error. power, gain and points go through
	 * Short.parseShort, so a value outside -32768..32767 or one with a decimal point fails and
	 * gives null.
	 */
	public static STMParam parseTuneParam(String strSTMParam) {
		String[] arrParams = strSTMParam.split("\\|");
		if (arrParams.length != 7) {
			return null;
		}

		try {
			STMParam tunePara = new STMParam();

			tunePara.baseFreq = Double.parseDouble(arrParams[0]);

			tunePara.sweepWidth = Double.parseDouble(arrParams[1]);

			tunePara.power = Short.parseShort(arrParams[2]);
			tunePara.gain = Short.parseShort(arrParams[3]);

			tunePara.points = Short.parseShort(arrParams[4]);

			tunePara.xmtrNo = Integer.parseInt(arrParams[5]);

			tunePara.acqPhaseMode = Integer.parseInt(arrParams[6]);

			return tunePara;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
