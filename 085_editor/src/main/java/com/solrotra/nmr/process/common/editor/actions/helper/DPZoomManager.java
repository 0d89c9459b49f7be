/*
 * Holds a multiplicative zoom state: zoomIn multiplies totalScale by (1 + zoomLevel) and zoomOut
 * by (1 − zoomLevel). With the defaults 0.2 and 1, one zoomIn gives 1.2 and a following zoomOut
 * gives 0.96, not 1.
 */
package com.solrotra.nmr.process.common.editor.actions.helper;

/**
 * 记录与视图缩放相关的信息，包括当前的缩放级别等。
 */
public class DPZoomManager
{
	/** 缩放增量 */
	private double zoomLevel;
	
	/** 总的缩放比例 */
	private double totalScale;
	
	public DPZoomManager() {
		zoomLevel = 0.2;
		totalScale = 1;
	}

	public double getZoomLevel() {
		return zoomLevel;
	}

	public void setZoomLevel(double zoomLevel) {
		this.zoomLevel = zoomLevel;
	}

	public double getTotalScale() {
		return totalScale;
	}

	public void setTotalScale(double totalScale) {
		this.totalScale = totalScale;
	}
	
	/**
	 * 按比例增加放大率
	 */
	public void zoomIn(){
		totalScale = totalScale * (1+zoomLevel);
	}
	
	/**
	 * 按比例减小放大率
	 */
	public void zoomOut(){
		// totalScale stays positive only while zoomLevel is below 1.
		totalScale = totalScale * (1-zoomLevel);
	}	
}
