package com.solrotra.nmr.consolecomm.params;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 梯度匀场计算数据
 */
public class GradShim3DInfoParam extends ExpInfoParam {

	/**
	 * // 梯度匀场计算数据
	 */
	public GradShim3DInfoParam() {
		super();
		// Type 10 with user admin. ExpInfoParam.getString and parseParam carry none of the fields
		// below, so an XML round trip yields a plain ExpInfoParam.
		expType = 10;
		user = "admin";
	}

	public int nx = 4;

	public int ny = 4;

	public double fovx = 5;

	public double fovy = 5;

	public double deltaTime = 0;

	public int iterations = 10;

	public int startPos = 90;

	public int endPos = 200;

	/**
	 * Starts as an empty modifiable list, unlike the fixed-size list parseParam builds for search
	 * shim channels.
	 */
	public List<String> channels = new LinkedList<String>();

	/**
	 * // 是否使用XY梯度
	 */
	public boolean useXYGradient = false;

	/**
	 * // 是否使用理论梯度图
	 */
	public boolean useTheoryFieldMap = false;

	/**
	 * // 是否自动优化参数（二维梯度匀场用于正样和负样交替时设成false，其余情况下设成true）
	 */
	public boolean isAutoOptimParams = false;

	/**
	 * // 是否显示梯度图
	 */
	public boolean isShowFieldMap = true;

	// 如果不使用理论梯度图，则使用梯度图数据
	// DataField is 20 columns,each stands for a shim cohant(nn)
	// The rows is points of shim field.
	public List<List<Double[]>> gradMap = new LinkedList<List<Double[]>>();

	/**
	 * // 前两次线性校正的Z1调整步长
	 */
	public Double[] lsfrq = new Double[2];

	// 高阶梯度调整的权重
	public List<Double> weightings = new ArrayList<Double>();

	// 求逆之前的图像(一般不使用)
	public float[][] imBeforeLsfrq = null;
	/**
	 * // 求逆之后的图像(一般不使用)
	 */
	public float[][] imAfterLsfrq = null;
	/**
	 * // 当前数值(一般使用)
	 */
	public float[][] curr3DField = null;
	public String filedMapPath = "";
}
