/*
 * One-dimensional gradient shimming settings as an experiment parameter. The constructor keeps
 * base defaults, then sets type 8 and user admin. It adds a position range, iteration count, field
 * map rows, weightings and option flags. ExpInfoParam's parser does not read these extra fields
 * back.
 */
package com.solrotra.nmr.consolecomm.params;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 梯度匀场计算数据
 */
public class GradShimInfoParam extends ExpInfoParam {

	/**
	 * // 梯度匀场计算数据
	 */
	public GradShimInfoParam() {
		// super() fills the shared defaults first, so only type and user differ from a plain
		// ExpInfoParam.
		super();
		expType = 8;
		user = "admin";
	}

	/**
	 * // 是否自动优化参数（线宽阈值等）
	 */
	public boolean isAutoOptimParams = true;

	public double deltaTime = 0.1;

	/**
	 * // 迭代次数
	 */
	public int iterations = 10;

	/**
	 * // x起始坐标
	 */
	public int startPos = 90;

	/**
	 * // x结束坐标
	 */
	public int endPos = 200;

	public boolean isGradShimAgain = false;

	/**
	 * // 当shim不好的时候是否还需要做梯度匀场
	 */
	public boolean needGradShimAgainWhenShimBad = false;

	/**
	 * // 梯度匀场前是否使用默认匀场值
	 */
	public boolean useDefaultShimValueBeforeGradShim = false;
	/**
	 * 是否加载溶剂匀场值
	 */
	public boolean isLoadSolventShimValue = false;

	// 如果不使用理论梯度图，则使用梯度图数据
	public List<Double[]> gradMap = new LinkedList<Double[]>();

	// 高阶梯度调整的权重
	public List<Double> weightings = new ArrayList<Double>();

	/**
	 * //是否优化一阶补偿（用于代谢组）
	 */
	public boolean optZ1ForMetabonomics = false;
	/**
	 * // 是否交流响应补偿
	 */
	public boolean optConvCompensation = false;
	/**
	 * // 是否使用默认梯度图匀场
	 */
	public boolean isShimmingWithDefaultFieldMap = false;
}
