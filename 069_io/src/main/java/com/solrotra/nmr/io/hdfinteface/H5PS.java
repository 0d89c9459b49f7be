/*
 * Pulse sequence holder: UTF-8 name, type, check code and text.
 */
package com.solrotra.nmr.io.hdfinteface;

/**
 * 数据面板
 */
class H5PS {
	public byte[] name = null;
	public byte[] fileType = null;
	public byte[] md5Code = null;
	public byte[] value = null;
}
