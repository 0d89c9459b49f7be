/*
 * Element with amplitude and duration Strings; Gf, Gp, Gs, Gx, Gy and Gz inherit them unchanged.
 */
package com.solrotra.nmr.sequence;

public interface Gradient extends Element {

	String getAmplitude();

	void setAmplitude(String amplitude);

	String getDuration();

	void setDuration(String duration);
}
