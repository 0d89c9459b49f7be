/*
 * Panel state holder: UTF-8 name and type with raw int8 bytes, no check code.
 */
package com.solrotra.nmr.io.hdfinteface;

/**
 * 参数面板运行状态
 */
class H5ParaSetUI {
	public byte[] name = null;
	public byte[] fileType = null;
	public byte[] value = null;
}
