/*
 * Holds the settings of one SILT run as plain mutable fields: spectrum data, a gradient array, two
 * delay times in seconds, a diffusion coefficient range with the grid built from it, a rank limit,
 * an intensity threshold and component settings. Only setDiffusionCoefMinMax does more than store
 * a value: it orders the range and refills the diffusionCoef grid, so that grid holds zeros until
 * it is called.
 */
package com.solrotra.nmr.analysis.exponentialfitting.silt.algorithm;

import java.util.Arrays;

public class SiltParameter {
	/**
	 * Sets both the length of the diffusionCoef grid and the number of steps the range is divided
	 * into.
	 */
	public static final int PointNum = 100;
	private double[][] realSpecDatas = null;
	private double[] gzcal = null;
	private double bigDelta = 0.0; // 单位 秒
	private double smallDelta = 0.0;// 单位 秒
	/**
	 * Index 0 holds the smaller bound and index 1 the larger once the setter has run.
	 */
	private double[] diffusionCoefMinMax = new double[2];// 单位m*m/s
	private double[] diffusionCoef = new double[PointNum];// 单位m*m/s
	private int lowRankConstraint = 3;
	private boolean linerInterplation = false;
	private double intensityThreshold = 5.0;
	private boolean autoSplitComponents = true;
	private int componentCount = 1;

	public SiltParameter() {
	}

	public double[][] getRealSpecDatas() {
		return realSpecDatas;
	}

	public void setRealSpecDatas(double[][] realSpecDatas) {
		this.realSpecDatas = realSpecDatas;
	}

	public double[] getGzcal() {
		return gzcal;
	}

	public void setGzcal(double[] gzcal) {
		this.gzcal = gzcal;
	}

	public double getBigDelta() {
		return bigDelta;
	}

	public void setBigDelta(double bigDelta) {
		this.bigDelta = bigDelta;
	}

	public double getSmallDelta() {
		return smallDelta;
	}

	public void setSmallDelta(double smallDelta) {
		this.smallDelta = smallDelta;
	}

	/**
	 * Returns the internal array itself, so writing into it skips the ordering step and does not
	 * rebuild diffusionCoef.
	 */
	public double[] getDiffusionCoefMinMax() {
		return diffusionCoefMinMax;
	}

	/**
	 * 
	 * 此方法会初始化100个扩散系数
	 * */
	public void setDiffusionCoefMinMax(double[] minMax) {
		//传入一个二元数组代表扩散的范围
		if (minMax[0] > minMax[1]) {//先排序
			// Swapping a reversed pair keeps the stride positive, so the grid always ascends. The
			// input needs at least two entries; equal bounds give a stride of 0 and every entry
			// equals the bound.
			this.diffusionCoefMinMax[0] = minMax[1] ;
			this.diffusionCoefMinMax[1] = minMax[0];
		} else {
			this.diffusionCoefMinMax[0] = minMax[0] ;
			this.diffusionCoefMinMax[1] = minMax[1];
		}
		

		// 计算步进：该范围分为100份，求出每个最小单位
        double stride = (this.diffusionCoefMinMax[1] - this.diffusionCoefMinMax[0]) / PointNum;

        // Entries are min + (i + 1) * stride, so they start one stride above min and the last one
        // equals max, as the map's D axis runs. For example, the range [1, 15] gives stride 0.14
        // and entries 1.14, 1.28, …, 15.
        Arrays.setAll(diffusionCoef, i -> this.diffusionCoefMinMax[0] + (i + 1) * stride);
	}

	/**
	 * Returns the live grid, which a later setDiffusionCoefMinMax call overwrites in place.
	 */
	public double[] getDiffusionCoef() {
		return diffusionCoef;
	}

	public int getLowRankConstraint() {
		return lowRankConstraint;
	}

	public void setLowRankConstraint(int lowRankConstraint) {
		this.lowRankConstraint = lowRankConstraint;
	}

	public boolean isLinerInterplation() {
		return linerInterplation;
	}

	public void setLinerInterplation(boolean linerInterplation) {
		this.linerInterplation = linerInterplation;
	}

	public double getIntensityThreshold() {
		return intensityThreshold;
	}

	public void setIntensityThreshold(double intensityThreshold) {
		this.intensityThreshold = intensityThreshold;
	}

	public boolean isAutoSplitComponents() {
		return autoSplitComponents;
	}

	public void setAutoSplitComponents(boolean autoSplitComponents) {
		this.autoSplitComponents = autoSplitComponents;
	}

	public int getComponentCount() {
		return componentCount;
	}

	public void setComponentCount(int componentCount) {
		this.componentCount = componentCount;
	}
}
