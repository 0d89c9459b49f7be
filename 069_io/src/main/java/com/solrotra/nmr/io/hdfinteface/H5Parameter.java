/*
 * One parameter as H5Linux writes and reads it; type selects which of value, ivalue, dvalue or
 * lvalue holds data.
 */
package com.solrotra.nmr.io.hdfinteface;

import java.io.UnsupportedEncodingException;

/**
 * 参数
 */
class H5Parameter {
	public byte[] name = null;
	public byte[] fileType = null;
	public byte[] trig = null;
	public byte[] type = null;
	public byte[] value = null;

	/**
	 * Number of fixed-width fields packed in value; 1 for a scalar string.
	 */
	public int value_size = 0;
	public int[] ivalue = null;
	public double[] dvalue = null;
	public long[] lvalue = null;
	
	/**
	 * 0 for a scalar, written from the first element of its value array.
	 */
	public int rank = 0;
	public byte[] rules = null;
	public int rule_size = 0;
	
	public byte[] attName = null;
	public byte[] attValue = null;
	public int att_size = 0;
	
	@Override
	public String toString()
	{
		try {
			return new String(name, 0, name.length,"UTF-8").trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
