/*
 * Element whose only own attribute is a duration kept as a String.
 */
package com.solrotra.nmr.sequence;

public interface Delay extends Element {

	String getDuration();

	void setDuration(String duration);

}
