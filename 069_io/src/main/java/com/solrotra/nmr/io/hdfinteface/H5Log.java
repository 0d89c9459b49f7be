/*
 * Log holder: UTF-8 name, type and check code with the raw int8 bytes.
 */
package com.solrotra.nmr.io.hdfinteface;

/**
 * log
 */
class H5Log {
	public byte[] name = null;
	public byte[] fileType = null;
	public byte[] md5Code = null;  //md5
	public byte[] value = null;
}
