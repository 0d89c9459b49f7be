/*
 * Defines string constants for Bruker parameter handling: the base names of the acquisition and
 * processing parameter files, and the keys looked up in them. Each constant holds the exact key
 * text, so a lookup must match its case and spelling, such as the mixed case of AQ_mod and FnMODE.
 */
package com.solrotra.nmr.io.bsdatain.common;

public class BrukerParaName {

	// 参数文件名
	public final static String FILE_ACQUPARA = "acqu";
	public final static String FILE_PROCPARA = "proc";

	// acqus文件参数
	public final static String PARA_DECIM = "DECIM";
	public final static String PARA_DSPFVS = "DSPFVS";
	public final static String PARA_GRPDLY = "GRPDLY";
	public final static String PARA_DATE = "DATE";
	public final static String PARA_PULSESEQ = "PULPROG";
	public final static String PARA_ACQMODE = "AQ_mod";
	public final static String PARA_DUMMYSCAN = "DS";
	/**
	 * Byte order key of the acquisition group; the processing group uses PARA_BYTORDP, whose key
	 * BYTORDP is a different text.
	 */
	public final static String PARA_BYTEORDER = "BYTORDA";
	public final static String PARA_SPECWIDTHHz = "SW_h";
	public final static String PARA_SPECWIDTHPpm = "SW";
	public final static String PARA_FNMODE = "FnMODE";
	public final static String PARA_PARMODE = "PARMODE";
	public final static String PARA_BASE_FRQBASE = "BF";
	public final static String PARA_BASE_FRQOFFSET = "O";
	public final static String PARA_BASE_FRQCENTER = "SFO";
	public final static String PARA_BASE_NUCLEUS = "NUC";
	public final static String PARA_BASE_POWER = "P";
	public final static String PARA_FIDPOINTS = "TD";
	public final static String PARA_RXGAIN = "RG";

	// procs文件参数
	public final static String PARA_PROC_FNMODE = "MC2";
	public final static String PARA_BYTORDP = "BYTORDP";
	public final static String PARA_PHMODE = "PH_mod";
	public final static String PARA_FTMODE = "FT_mod";
	public final static String PARA_DATMODE = "DATMOD";
	/**
	 * Holds the same text, SI, as SpinStudioParaName.PARA_FFTPOINT, and PARA_BYTORDP likewise
	 * matches its SpinStudio namesake.
	 */
	public final static String PARA_FFTPOINT = "SI";
	public final static String PARA_XDIM = "XDIM";
	public final static String PARA_SF = "SF";
	public final static String PARA_SWHzProc = "SW_p";
	public final static String PARA_PPARMOD = "PPARMOD"; // bruker 1D和2D
	public final static String PARA_BCMOD = "BC_mod"; // bruker 1D和2D
	public final static String PARA_MEMOD = "ME_mod"; // bruker 1D和2D
	public final static String PARA_INTBC = "INTBC"; // bruker 1D和2D
	public final static String PARA_PSIGN = "PSIGN";
	public final static String PARA_PSCAL = "PSCAL";
	public final static String PARA_YMAXP = "YMAX_p";
	public final static String PARA_YMINP = "YMIN_p";

	public final static String PARA_AQSEQ = "AQSEQ";
	public final static String PARA_NC = "NC_proc";

	// 其他参数
	public final static String PARA_DTYPA = "DTYPA";

}
