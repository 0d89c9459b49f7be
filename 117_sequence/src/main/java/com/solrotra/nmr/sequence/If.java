/*
 * ControlSlice whose nested slices are paired with a condition String.
 */
package com.solrotra.nmr.sequence;

public interface If extends ControlSlice {
	String getCondition();

	void setCondition(String condition);

}
