/*
 * Holds one fit data point as a row: its index, x, measured y, fitted y and a checked flag, all
 * set once in the constructor and only read afterwards.
 */
package com.solrotra.nmr.analysis.fitting.model;

/**
 * 拟合用的数据树（存储用于拟合的数据点） 
 *
 */
public class DataTreeElement {
	/**
	 * Boxed types let a row hold null for any value except checked, so callers must unbox with
	 * care.
	 */
	private Integer index = null;
	private Double x = null;
	private Double yReal = null;
	private Double yFit = null;
	private boolean checked = true;
	
	public DataTreeElement(Integer index, Double x, Double yReal, Double yFit, boolean checked) {
		this.index = index;
		this.x = x;
		this.yReal = yReal;
		this.yFit = yFit;
		this.checked = checked;
	}
	
	public Integer getIndex() {
		return index;
	}

	public Double getX() {
		return x;
	}
	
	public Double getYReal() {
		return yReal;
	}
	
	public Double getYFit() {
		return yFit;
	}
	
	public boolean getChecked() {
		return checked;
	}
}
