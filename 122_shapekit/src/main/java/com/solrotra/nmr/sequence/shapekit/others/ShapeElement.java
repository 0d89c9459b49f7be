package com.solrotra.nmr.sequence.shapekit.others;

/**
 * One shape file of the shape library, known by its file name.
 */
public class ShapeElement {

	private String name;

	public ShapeElement(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
