/*
 * Pairs a real and an imaginary float array of equal length as one trace, returned separately or
 * stacked as a [2][N] array.
 */
package com.solrotra.nmr.consolecomm.data;

public class Trace {
	private float[] realData;
	private float[] imagData;

	public Trace() {

	}

	public Trace(float[] realData, float[] imagData) {
		// The boolean result is ignored, so arrays of unequal length leave both fields null.
		this.setTraceData(realData, imagData);
	}

	public float[] getImagData() {
		return imagData;
	}

	public float[] getRealData() {
		return realData;
	}

	public float[][] getTraceData() {
		float[][] traceData = new float[2][realData.length];
		// The rows are the stored arrays themselves, so callers share and can change this trace's
		// data.
		traceData[0] = this.realData;
		traceData[1] = this.imagData;
		return traceData;
	}

	/**
	 * 设置数据曲线数据，以实部和虚部数组形式传入。
	 * 
	 * @param realData
	 *            表示实部数组
	 * @param imagData
	 *            表示虚部数组
	 * @return boolean true：表示设置成功 false：表示设置失败
	 * */
	public boolean setTraceData(float[] realData, float[] imagData) {
		// A null array throws here, and on a length mismatch the previous data is kept.
		if (realData.length != imagData.length) {
			return false;
		}
		this.realData = realData;
		this.imagData = imagData;
		return true;
	}

	/**
	 * 该函数是fid数据转化为数组的函数。 输入：Trace对象 输出：float[2][N]的数组 N表示数据曲线的长度
	 * 
	 * @return float[2][N]数组
	 * */
	public float[][] toArray() {
		float[][] traceData = new float[2][realData.length];
		traceData[0] = this.realData;
		traceData[1] = this.imagData;
		return traceData;
	}
}
