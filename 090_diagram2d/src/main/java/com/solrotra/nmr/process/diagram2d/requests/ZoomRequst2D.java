/*
 * A GEF request of fixed type "Req_zoom_2D" that carries two floats, leveldisplay and appendScale,
 * each 0 until set.
 */
package com.solrotra.nmr.process.diagram2d.requests;

import org.eclipse.gef.Request;

/**
 *	2D图形缩放请求
 */
public class ZoomRequst2D extends Request {

	private float leveldisplay;
	
	private float appendScale;

	public ZoomRequst2D() {
		setType("Req_zoom_2D");//$NON-NLS-1$
	}
	
	public float getLeveldisplay() {
		return leveldisplay;
	}

	public void setLeveldisplay(float leveldisplay) {
		this.leveldisplay = leveldisplay;
	}

	public float getAppendScale() {
		return appendScale;
	}

	public void setAppendScale(float appendScale) {
		this.appendScale = appendScale;
	}
}
