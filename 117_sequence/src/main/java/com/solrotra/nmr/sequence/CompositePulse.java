/*
 * Element describing a composite pulse by power, phase, offset, shape and duration, all held as
 * Strings.
 */
package com.solrotra.nmr.sequence;

public interface CompositePulse extends Element {
	String getPower();

	void setPower(String power);

	String getPhase();

	void setPhase(String phase);

	String getOffset();

	void setOffset(String offset);

	String getShape();

	void setShape(String shape);

	String getDuration();

	void setDuration(String duration);

}
