/*
 * Element with port0, port1 and duration attributes, each a String.
 */
package com.solrotra.nmr.sequence;

public interface ExternOut extends Element {
	String getPort0();

	String getPort1();

	void setPort0(String port0);

	void setPort1(String port1);

	String getDuration();

	void setDuration(String duration);

}
