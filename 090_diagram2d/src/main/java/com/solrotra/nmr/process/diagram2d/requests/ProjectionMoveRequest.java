package com.solrotra.nmr.process.diagram2d.requests;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.requests.SelectionRequest;

/**
 * A selection request that also carries the drag geometry for moving a projection. The points and
 * size are stored as passed, not copied, so later changes by the caller show up here.
 */
public class ProjectionMoveRequest extends SelectionRequest{
	
	/** The default location of the request */
	private Point defaultLocation;
	
	/** The starting location of the request */
	private Point startLocation;
	
	/** The current location of the request */
	private Point currentLocation;
	
	/** The size of the request */
	private Dimension size;
	
	private int orientType;
	
	/**
	 * The caller supplies the request type, so edit policies must test for that same value.
	 */
	public ProjectionMoveRequest(Object type) {
		setType(type);
	}
	
	/**
	 * Returns the defaultLocation.
	 * @return Point
	 */
	public Point getDefaultLocation() {
		return defaultLocation;
	}

	/**
	 * Sets the defaultLocation.
	 * @param defaultLocation The defaultLocation to set
	 */
	public void setDefaultLocation(Point defaultLocation) {
		this.defaultLocation = defaultLocation;
	}

	/**
	 * Returns the startLocation.
	 * @return Point
	 */
	public Point getStartLocation() {
		return startLocation;
	}

	/**
	 * Sets the startLocation.
	 * @param startLocation The startLocation to set
	 */
	public void setStartLocation(Point startLocation) {
		this.startLocation = startLocation;
	}
	
	public Point getCurrentLocation() {
		return currentLocation;
	}

	/**
	 * Sets the current location for the request.
	 * @param currentLocation The current location to set
	 */
	public void setCurrentLocation(Point currentLocation) {
		this.currentLocation = currentLocation;
	}


	public Dimension getSize() {
		return size;
	}


	public void setSize(Dimension size) {
		this.size = size;
	}

	public int getOrientType() {
		return orientType;
	}

	public void setOrientType(int orientType) {
		this.orientType = orientType;
	}
}
