/*
 * One shape's text, or under the name md5Code the shape group's check code.
 */
package com.solrotra.nmr.io.hdfinteface;

/**
 * 色谱
 */
class H5Shape {
	public byte[] fileName = null;
	public byte[] value = null;
}
