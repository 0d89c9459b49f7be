/*
 * Element whose only own attribute is a String duration, like GradUnBlank.
 */
package com.solrotra.nmr.sequence;

public interface GradBlank extends Element {
	String getDuration();

	void setDuration(String duration);

}
