/*
 * ControlSlice with count and index Strings alongside its nested slices.
 */
package com.solrotra.nmr.sequence;

/**
 * 循环
 *
 */
public interface Loop extends ControlSlice {
	/**
	 * 圈数
	 */
	String getCount();

	void setCount(String count);

	String getIndex();

	void setIndex(String index);

}
