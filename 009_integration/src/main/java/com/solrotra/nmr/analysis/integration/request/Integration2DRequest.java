/*
 * Selection request that carries the two corners of a dragged rectangle as data indices.
 * ManualIntegration2DTool fills both corners on mouse release, and either corner is null when it
 * fell outside the spectrum's data.
 */
package com.solrotra.nmr.analysis.integration.request;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.requests.SelectionRequest;

public class Integration2DRequest extends SelectionRequest {
	public static final String ID = "Integration2DRequest";
	private Point startPoint;
	private Point endPoint;

	public Point getStartPoint() {
		return startPoint;
	}

	public void setStartPoint(Point startIndex) {
		this.startPoint = startIndex;
	}

	
	public Point getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(Point endIndex) {
		this.endPoint = endIndex;
	}

}
