/*
 * Describes one FID: its receiver and FID indexes, trace count and number, point count, save flag
 * and file path, plus real and imaginary sample arrays that start null.
 */
package com.solrotra.nmr.consolecomm.params;

/**
 * Fid对象
 */
public class FidInfoParam extends BaseParam {

	/**
	 * DRX索引
	 */
	public int drxIndex = 0;
	/**
	 * Fid索引
	 */
	public int fidIndex = 0;
	/**
	 * Fid点数
	 */
	public int pointNum = 6000;

	public int traceNum = 1;

	public int traceNo = 0;

	public boolean saveFlag = true;

	/**
	 * Fid文件路径
	 */
	public String fidPath = "";

	/**
	 * 实部数据
	 */
	public float[] realData = null;

	/**
	 * 虚部数据
	 */
	public float[] imagData = null;
}
