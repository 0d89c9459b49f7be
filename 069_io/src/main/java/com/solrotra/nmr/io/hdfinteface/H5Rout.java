/*
 * Routings holder: type, check code and the XML text as UTF-8 bytes.
 */
package com.solrotra.nmr.io.hdfinteface;

/**
 * 通道路由
 */
class H5Rout {
	public byte[] name = null;
	public byte[] fileType = null;
	public byte[] md5Code = null; // md5
	public byte[] value = null;
}
