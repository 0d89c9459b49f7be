/*
 * Element with amplitude, shape and duration; it does not extend Gradient.
 */
package com.solrotra.nmr.sequence;

public interface ShapeGradient extends Element {

	String getAmplitude();

	void setAmplitude(String amplitude);

	String getShape();

	void setShape(String shape);

	String getDuration();

	void setDuration(String duration);

}
