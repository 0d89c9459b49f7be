/*
 * Element with power, phase, offset and shape Strings but, unlike Pulse, no duration.
 */
package com.solrotra.nmr.sequence;

public interface DecOn extends Element {
	String getPower();

	void setPower(String power);

	String getPhase();

	void setPhase(String phase);

	String getOffset();

	void setOffset(String offset);

	String getShape();

	void setShape(String shape);

}
