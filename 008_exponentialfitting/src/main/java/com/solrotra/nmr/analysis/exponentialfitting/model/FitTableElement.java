package com.solrotra.nmr.analysis.exponentialfitting.model;

/**
 * 数据表格元素
 */
public class FitTableElement {
	/**
	 * 数据位于第几副 (target所在的副)
	 */
	private Integer specNum = null;

	/**
	 * X值
	 */
	private Double x = null;

	/**
	 * 原始数据的Y值
	 */
	private Double yReal = null;

	/**
	 * 拟合生成的Y值
	 */
	private Double yFit = null;

	/**
	 * 是否可用 （是否参与拟合运算）
	 */
	private boolean valid = true;
	
	/**
	 * peak 所在 multiplet 的索引
	 */
	private Integer multipletIndex = null;
	
	/**
	 * peak 所在位置
	 */
	private Double peakPosition = null;
	

	/**
	 * 构造元素，带 multiplet 索引
	 * 
	 * @param specNum
	 *            数据所在的副数
	 * @param x
	 *            X 值
	 * @param yReal
	 *            原始数据的Y值
	 * @param yFit
	 *            拟合生成的Y值
	 * @param valid
	 *            是否有效（是否参与拟合）
	 * @param multipletIndex
	 *            peak 所在 multiplet 的索引
	 */
	public FitTableElement(Integer specNum, Double x, Double yReal,
			Double yFit, boolean valid, Integer multipletIndex) {
		// Leaves peakPosition null. Each constructor sets exactly one of multipletIndex and
		// peakPosition.
		this.specNum = specNum;
		this.x = x;
		this.yReal = yReal;
		this.yFit = yFit;
		this.valid = valid;
		this.multipletIndex = multipletIndex;
	}
	
	/**
	 * 构造元素，带峰位置
	 * @param specNum 		峰所在的副数
	 * @param x				X-axis 拟合范围内的 x 坐标
	 * @param yReal			原始数据的y坐标
	 * @param yFit			y坐标拟合生成的y坐标
	 * @param valid			拟合范围内的x坐标是否有效
	 * @param peakPosition  峰所在的位置(X坐标)
	 */
	public FitTableElement(Integer specNum, Double x, Double yReal,
			Double yFit, boolean valid, Double peakPosition) {
		// Leaves multipletIndex null. A bare null as the last argument matches both constructors
		// and will not compile without a cast to Integer or Double.
		this.specNum = specNum;
		this.x = x;
		this.yReal = yReal;
		this.yFit = yFit;
		this.valid = valid;
		this.peakPosition = peakPosition;
	}
	
	// GET 方法实现
	public Integer getSpecNum() {
		return specNum;
	}

	/**
	 * The boxed getters return null when the matching value was passed as null.
	 */
	public Double getX() {
		return x;
	}

	public Double getyReal() {
		return yReal;
	}

	public Double getyFit() {
		return yFit;
	}

	public boolean isValid() {
		return valid;
	}

	public Integer getMultipletIndex() {
		return multipletIndex;
	}

	public Double getPeakPosition() {
		return peakPosition;
	}
}
