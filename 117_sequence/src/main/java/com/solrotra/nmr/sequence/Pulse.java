/*
 * Element with power, phase, offset and duration Strings. Unlike ShapePulse, it has no shape.
 */
package com.solrotra.nmr.sequence;

public interface Pulse extends Element {

	String getPower();

	void setPower(String power);

	String getPhase();

	void setPhase(String phase);

	String getOffset();

	void setOffset(String offset);

	String getDuration();

	void setDuration(String duration);

}
