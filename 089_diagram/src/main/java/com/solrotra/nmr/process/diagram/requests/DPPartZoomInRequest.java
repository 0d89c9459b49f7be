/*
 * Holds a zoom-in span as two float index values and a direction flag that defaults to
 * left-to-right. startX and endX start at 0 and are never ordered or checked by this class.
 */
package com.solrotra.nmr.process.diagram.requests;

import org.eclipse.gef.Request;

/**
 * 局部放大请求: the selected index range and the drag direction.
 */
public class DPPartZoomInRequest extends Request {

	private float startX;
	private float endX;
	private boolean leftToRight = true;

	public float getStartX() {
		return startX;
	}

	public void setStartX(float startX) {
		this.startX = startX;
	}

	public float getEndX() {
		return endX;
	}

	public void setEndX(float endX) {
		this.endX = endX;
	}

	public boolean isLeftToRight() {
		return leftToRight;
	}

	public void setLeftToRight(boolean leftToRight) {
		this.leftToRight = leftToRight;
	}
}
