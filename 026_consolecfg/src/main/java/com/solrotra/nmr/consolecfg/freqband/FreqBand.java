package com.solrotra.nmr.consolecfg.freqband;

public class FreqBand {
	// 高频带
	public static int highband = 0;
	// 宽频带
	public static int wideband = 1;
	
	// 频率范围最小值
	public double min = 6.0; // MHz
	
	// 频率范围最大值
	public double max = 300.0; // MHz
	
}
