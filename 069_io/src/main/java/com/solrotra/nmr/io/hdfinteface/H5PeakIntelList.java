/*
 * Peak or integral table as a row-major flat array; dim is {rows, columns}.
 */
package com.solrotra.nmr.io.hdfinteface;

/**
 * 谱峰表
 */
class H5PeakIntelList {
	public byte[] name = null;
	public byte[] fileType = null;
	public double[] value = null;
	public int[] dim = new int[2];
}
