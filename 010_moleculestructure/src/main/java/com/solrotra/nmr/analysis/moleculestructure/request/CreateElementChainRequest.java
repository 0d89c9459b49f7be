/*
 * Carries an element-chain drag: where it starts and ends, and which element and mass to use. Each
 * value is whatever the setters were last given.
 */
package com.solrotra.nmr.analysis.moleculestructure.request;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.Request;

/**
 * Request of DrawElementChainTool: start and end of the dragged chain, element name and mass.
 */
public class CreateElementChainRequest extends Request {

	private Point startPoint;
	private Point endPoint;
	private String elementName;
	/**
	 * mass starts at -1, and the points and the name stay null until they are set.
	 */
	private int mass = -1;

	public Point getStartPoint() {
		return startPoint;
	}

	public void setStartPoint(Point startPoint) {
		this.startPoint = startPoint;
	}

	public Point getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(Point endPoint) {
		this.endPoint = endPoint;
	}

	public String getElementName() {
		return elementName;
	}

	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	public int getMass() {
		return mass;
	}

	public void setMass(int mass) {
		this.mass = mass;
	}
}
