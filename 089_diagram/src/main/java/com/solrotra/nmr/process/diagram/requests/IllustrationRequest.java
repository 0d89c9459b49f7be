package com.solrotra.nmr.process.diagram.requests;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.Request;

/**
 * 插图请求: the selected rectangle (start/end corner) inside the given diagram bounds.
 */
public class IllustrationRequest extends Request {

	private Point startLocation;
	private Point endLocation;
	private Rectangle bounds;

	/**
	 * Available once a selection with both corners and the diagram bounds has been made.
	 */
	public boolean isAvailable() {
		return startLocation != null && endLocation != null && bounds != null
				&& bounds.width > 0 && bounds.height > 0;
	}

	public Point getStartLocation() {
		return startLocation;
	}

	public void setStartLocation(Point startLocation) {
		this.startLocation = startLocation;
	}

	public Point getEndLocation() {
		return endLocation;
	}

	public void setEndLocation(Point endLocation) {
		this.endLocation = endLocation;
	}

	public Rectangle getBounds() {
		return bounds;
	}

	public void setBounds(Rectangle bounds) {
		this.bounds = bounds;
	}
}
