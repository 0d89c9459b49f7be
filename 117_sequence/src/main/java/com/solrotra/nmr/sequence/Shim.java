/*
 * Element with shimchannel, shimvalue and duration Strings, separate from the channel it inherits
 * from Element.
 */
package com.solrotra.nmr.sequence;

public interface Shim extends Element {

	String getShimchannel();

	void setShimchannel(String channel);

	String getShimvalue();

	void setShimvalue(String value);

	String getDuration();

	void setDuration(String duration);

}
