/*
 * Extends PrintDiagData with its own original x range, which the overridden getters return. It
 * also adds specInfo text with a flag for showing it, and a splited flag. The range fields read 0
 * until setxOriginalRange is called.
 */
package com.solrotra.nmr.process.prints.models;

public class PMultiSpecDiagData extends PrintDiagData {
	
	/**
	 * Store the original x range
	 */
	private float originalStartX;
	private float originalEndX;
	
	private String specInfo;
	private boolean showSpecInfo;
	
    private boolean splited = false;

	
	/**
	 * Set the original x range
	 */
	public void setxOriginalRange(float startX, float endX) {
		// Both values are stored as given. A start greater than the end is neither rejected nor
		// swapped.
		this.originalEndX = endX;
		this.originalStartX = startX;
	}

	/**
	 * Get the original x range
	 */
	@Override
	public float getOriginalStartX() {
		return originalStartX;
	}
	
	@Override
	public float getOriginalEndX() {
		return originalEndX;
	}
	
	public String getSpecInfo() {
		return specInfo;
	}

	public void setSpecInfo(String specInfo) {
		this.specInfo = specInfo;
	}

	public boolean isShowSpecInfo() {
		return showSpecInfo;
	}

	public void setShowSpecInfo(boolean showSpecInfo) {
		this.showSpecInfo = showSpecInfo;
	}	
	
	public boolean isSplited() {
		return splited;
	}

	public void setSplited(boolean splited) {
		this.splited = splited;
	}
}
