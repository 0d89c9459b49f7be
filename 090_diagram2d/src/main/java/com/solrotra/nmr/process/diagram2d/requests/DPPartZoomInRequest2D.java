package com.solrotra.nmr.process.diagram2d.requests;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.Request;

/**
 * 二维局部放大请求: the selected rectangle's corners in pixels relative to the diagram.
 */
public class DPPartZoomInRequest2D extends Request {

	private Point start;
	private Point end;

	public Point getStart() {
		return start;
	}

	public void setStart(Point start) {
		this.start = start;
	}

	public Point getEnd() {
		return end;
	}

	public void setEnd(Point end) {
		this.end = end;
	}
}
