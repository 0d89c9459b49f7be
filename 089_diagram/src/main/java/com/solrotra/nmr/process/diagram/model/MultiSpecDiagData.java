/*
 * Diagram data for one spectrum in a multi-spectrum grid whose original x bounds are set
 * explicitly instead of covering the whole trace; reset, checkNeedResetX and getXScale use these
 * bounds.
 */
package com.solrotra.nmr.process.diagram.model;

/**
 * multiplot_property中的数据类型
 *
 */
public class MultiSpecDiagData extends DiagData {
	/** 该数据在多谱图浏览模式中在vgrid中的位置信息 */
	private String specInfo;
	
	/** 数据原始开始的索引 */
	private float originalStartX;
	/** 数据原始结束的索引 */
	private float originalEndX;
	
	/**
	 * Both bounds are 0 until this is called.
	 */
	public void setxOriginalRange(float startX, float endX){
		this.originalEndX = endX;
		this.originalStartX = startX;
	}
	
	public float getOriginalStartX() {
		return originalStartX;
	}
	
	public float getOriginalEndX() {
		return originalEndX;
	}

	public String getSpecInfo() {
		return specInfo;
	}

	public void setSpecInfo(String specInfo) {
		this.specInfo = specInfo;
	}
	
	
}
