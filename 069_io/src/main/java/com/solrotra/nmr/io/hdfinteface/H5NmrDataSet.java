/*
 * FID or spectrum holder; value holds traceNum x 2 x realPointNum x 4 bytes, and the counts stay
 * -1 until set.
 */
package com.solrotra.nmr.io.hdfinteface;

/**
 * 一维数据(fid,spec)
 */
class H5NmrDataSet {
	public byte[] name = null;
	public byte[] fileType = null;
    public byte[] dimension = null;
    public byte[] md5Code = null;
    public int realPointNum = -1;
    public int traceNum = -1;
    public int channelNo = 1;
    public byte[] value = null;
}
