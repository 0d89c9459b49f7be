/*
 * Paired integer codes and short string tags for FID and spectrum data.
 */
package com.solrotra.nmr.core.datacenter;

/**
 * 一维图谱
 */
public interface IFidSpectrumData {
	int FID_TYPE = 0;
	int SPECTRUM_TYPE = 1;
	
	String FID_STRING = "fid";
	String SPECTRUM_STRING = "spec";
}
