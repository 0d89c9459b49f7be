/*
 * ControlSlice whose nested slices are paired with a count String.
 */
package com.solrotra.nmr.sequence;

public interface HardLoop extends ControlSlice {
	String getCount();

	void setCount(String count);
}
