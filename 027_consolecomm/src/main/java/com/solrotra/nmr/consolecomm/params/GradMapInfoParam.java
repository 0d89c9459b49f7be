/*
 * Gradient field map settings as an experiment parameter. The constructor keeps the base defaults,
 * then sets type 7 and user admin. ExpInfoParam's parser builds a plain ExpInfoParam for type 7,
 * so these extra flags are not read back from XML.
 */
package com.solrotra.nmr.consolecomm.params;

/**
 * 梯度图计算数据
 */
public class GradMapInfoParam extends ExpInfoParam {

	/**
	 * constructed function
	 */
	public GradMapInfoParam() {
		super();
		expType = 7;
		user = "admin";
	}

	/**
	 * // 是否自动优化参数（线宽阈值等）
	 */
	public boolean isAutoOptimParams = true;
	
	/**
	 * // 迭代次数
	 */
	public int iterations = 8;
	
	/**
	 * // 当shim不好的时候是否还需要做梯度匀场
	 */
	public boolean needGradShimAgainWhenShimBad = false;

	/**
	 * //是否优化一阶补偿（用于代谢组）
	 */
	public boolean optZ1ForMetabonomics = false;

	/**
	 * // 是否交流响应补偿
	 */
	public boolean optConvCompensation = false;

	/**
	 * // 梯度匀场前是否使用默认匀场值
	 */
	public boolean useDefaultShimValueBeforeGradShim = false;

	/**
	 * 是否加载溶剂匀场值
	 */
	public boolean isLoadSolventShimValue = false;
}
