/*
 * Parameter set holder; parameters come in name order when read from a file.
 */
package com.solrotra.nmr.io.hdfinteface;

import java.util.ArrayList;
import java.util.List;

/**
 * 参数集
 */
class H5ParameterSet {
	public byte[] name = null;
	public byte[] fileType = null;
	public byte[] md5Code = null;
	public List<H5Parameter> parameters = new ArrayList<H5Parameter>();
	
}
