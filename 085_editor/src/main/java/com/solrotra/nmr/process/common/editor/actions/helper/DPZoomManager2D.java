/*
 * Tracks a display level that zoomIn raises and zoomOut lowers, in one of two modes. While added
 * is true, each step adds or subtracts the integer zoomLevel: from the defaults 10 and 1, zoomIn
 * gives 11. After setAdded(false), each step multiplies or divides by 1.25: from 10, zoomIn gives
 * 12.5 and zoomOut returns to 10.
 */
package com.solrotra.nmr.process.common.editor.actions.helper;

/**
 * 记录与视图缩放相关的信息，包括当前的缩放级别等。
 */
public class DPZoomManager2D
{
	/** 缩放增量 */
	private int zoomLevel;
	
	/** 总的缩放比例 */
	private float leveldisplay;
	
	/**
	 * Chooses between additive steps and 1.25-factor steps; it starts true.
	 */
	private boolean added;
	
	public DPZoomManager2D() {
		zoomLevel = 1;
		leveldisplay = 10;
		added = true;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public void setZoomLevel(int zoomLevel) {
		this.zoomLevel = zoomLevel;
	}

	public float getLeveldisplay() {
		return leveldisplay;
	}

	public void setLeveldisplay(float leveldisplay) {
		this.leveldisplay = leveldisplay;
	}
	
	public void setAdded(boolean added) {
		this.added = added;
	}

	/**
	 * 按比例增加放大率
	 */
	public void zoomIn(){
		if(added)
			leveldisplay = leveldisplay + zoomLevel;
		else
			leveldisplay = (float)(leveldisplay*1.25);
	}
	
	/**
	 * 按比例减小放大率
	 */
	public void zoomOut(){
		// Additive steps can take the level to zero or below, while factor steps keep a positive
		// level positive.
		if(added)
			leveldisplay = leveldisplay - zoomLevel;
		else
			leveldisplay = (float)(leveldisplay/1.25);
		
	}	
}
