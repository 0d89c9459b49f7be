/*
 * Carries a drag's geometry from the tool to the edit parts: the press point, the previous and
 * current pointer points, and the size of the dragged diagram. All four fields start null and are
 * only set and read through the accessors.
 */
package com.solrotra.nmr.process.diagram.requests;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.Request;

/**
 * 拖动请求: press location (default), previous and current pointer locations, and the size of the
 * dragged diagram.
 */
public class DPMoveRequest extends Request {

	private Point defaultLocation;
	private Point startLocation;
	private Point currentLocation;
	private Dimension size;

	public Point getDefaultLocation() {
		return defaultLocation;
	}

	public void setDefaultLocation(Point defaultLocation) {
		this.defaultLocation = defaultLocation;
	}

	public Point getStartLocation() {
		return startLocation;
	}

	public void setStartLocation(Point startLocation) {
		this.startLocation = startLocation;
	}

	public Point getCurrentLocation() {
		return currentLocation;
	}

	public void setCurrentLocation(Point currentLocation) {
		this.currentLocation = currentLocation;
	}

	public Dimension getSize() {
		return size;
	}

	public void setSize(Dimension size) {
		this.size = size;
	}
}
