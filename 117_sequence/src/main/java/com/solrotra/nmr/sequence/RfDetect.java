/*
 * Element combining power, phase, offset, shape and pulsetime with duration and acqpoint. All are
 * Strings, with no parsing or checks done here.
 */
package com.solrotra.nmr.sequence;

public interface RfDetect extends Element {

	String getDuration();

	void setDuration(String duration);

	String getPower();

	void setPower(String power);

	String getPhase();

	void setPhase(String phase);

	String getOffset();

	void setOffset(String offset);

	String getPulsetime();

	void setPulsetime(String pulsetime);

	String getShape();

	void setShape(String shape);

	String getAcqpoint();

	void setAcqpoint(String acqpoint);
}
