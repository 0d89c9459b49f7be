/*
 * Distinct int codes 0 through 8, one for each data kind or view named by its constant, usable as
 * switch labels or stored flags.
 */
package com.solrotra.nmr.process.common.others;

/**
 * 数据处理标识符.
 * 
 */
public class DPFlag {
	public final static int Fid = 0;
	public final static int Spec = 1;
	public final static int Real = 2;
	public final static int Imag = 3;
	public final static int Phased = 4;
	public final static int Absolute = 5;
	public final static int Power = 6;
	public final static int Acqu = 7;
	public final static int Proc = 8;
}
