package com.solrotra.nmr.analysis.fitting.model;

/**
 * 保存拟合结果
 *
 */
public class ResultTreeElement {
	
	//峰或积分范围的编号
	private int index;
	
	//拟合范围
	private double[] range;
	
	//拟合结果参数
	private double T;
	
	//拟合误差
	private double err;

}
