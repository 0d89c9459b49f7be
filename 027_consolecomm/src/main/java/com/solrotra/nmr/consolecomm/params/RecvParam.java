/*
 * Plain holder for acquisition settings: device info, observe channel, reference frequency and
 * offset, requested and actual point counts and sweep widths, sampling frequency and receiver
 * gain. The full constructor assigns each argument to the field of the same name; the empty one
 * keeps the declared defaults.
 */
package com.solrotra.nmr.consolecomm.params;

public class RecvParam extends BaseParam {
	/**
	 * 当前采样的几个参数，当前不确认参数都有多少个，先确定比较重要的几个
	 */
	public int unitInfo = 0x20071223;// 设备编号,31(unit)-16-8(console)-0

	public int obsChNo = 1;// 观测通道号（序号从1开始）

	public double refFreqBase = 500.124;// 第0号通道的基准频率(MHz)

	public double refFreqOffset = 0.0;// 当前频率偏移(Hz)

	public int userPoints = 1024;// 当前用户采样点数

	public double userSweepHz = 10000.0;// 当前用户扫宽（Hz）

	public int actualPoints = 1024;// 当前实际采样点数

	public double actualSw = 10000.0;// 当前实际扫宽（Hz）

	public double acquFreq = 10000.0;// 器件实际采样频率（Hz）

	public int rxGain = 40;// 当前采样增益

	/**
	 * Arguments follow the field declaration order.
	 */
	public RecvParam(int unitInfo, int obsChNo, double refFreqBase,
			double refFreqOffset, int userPoints, double userSweepHz,
			int actualPoints, double actualSw, double acquFreq, int rxGain) {
		this.unitInfo = unitInfo;
		this.obsChNo = obsChNo;
		this.refFreqBase = refFreqBase;
		this.refFreqOffset = refFreqOffset;
		this.userPoints = userPoints;
		this.userSweepHz = userSweepHz;
		this.actualPoints = actualPoints;
		this.actualSw = actualSw;
		this.acquFreq = acquFreq;
		this.rxGain = rxGain;
	}

	public RecvParam() {
	}
}
