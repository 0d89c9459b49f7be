/*
 * Holds the string keys used for SpinStudio data: the base names of the acquisition and processing
 * parameter files, acquisition keys, per-channel keys, processing keys and contour settings. Every
 * member is a public static final String, so the class carries no state and is only read. Several
 * keys contain spaces or lowercase letters, and a few share their text with BrukerParaName, such
 * as BYTORDP and SI.
 */
package com.solrotra.nmr.io.bsdatain.common;

/**
 * 常量类，用于定义SpinStudio的参数名称
 */

public class SpinStudioParaName {

	// 参数文件名
	public final static String FILE_ACQUPARA = "acqpar";
	public final static String FILE_PROCPARA = "procpar";

	// acqpar文件参数
	public final static String PARA_ACQUNUM = "ACQUNUM";
	/**
	 * Keys with spaces, such as this one and ACQUISITION TIME, match only when the space is kept
	 * as part of the key.
	 */
	public final static String PARA_SAMPLE = "SAMPLE DESCRIPTION";
	public final static String PARA_SOLVENT = "SOLVENT NAME";
	public final static String PARA_INSTRUMENT = "INSTRUMENTAL PARAMETERS";

	public final static String PARA_DATE = "LONGDATE";
	public final static String PARA_PULSESEQ = "PULSE SEQUENCE";
	public final static String PARA_PSTYPE = "PSTYPE";
	public final static String PARA_ACQMODE = "ACQUMODE";
	public final static String PARA_FNMODE = "FNMODE";
	public final static String PARA_NS = "NS";										//标记一个数据包中的FID个数
	public final static String PARA_CURRSCANNUM = "CS";								//当前要读取到的数据包的序数（在用户看来，加上CS作为参数，只有1D时，默认是一个；2D时默认是所有数据）
	public final static String PARA_DUMMYSCAN = "DUMMYSCANS";
	public final static String PARA_SAVEFIDFRQ = "SAVEFREQ";
	public final static String PARA_ARRAY = "ARRAY";
	public final static String PARA_FIDBLOCK = "ARRAY_DIM";
	/**
	 * SpinStudio keeps byte order under DATAORDER, a different text from Bruker's BYTORDA.
	 */
	public final static String PARA_BYTEORDER = "DATAORDER";
	public final static String PARA_ARRAYMODE = "ARRAYMODE";
	public final static String PARA_WHENDONE = "WHENDONE";
	public final static String PARA_BEFORESCAN = "BEFORESCAN";
	public final static String PARA_AFTERSCAN = "AFTERSCAN";
	public final static String PARA_WAITFID = "WAITFID";
	public final static String PARA_DIM = "DIMENSION";
	/**
	 * Lowercase, unlike SW_HZ below; with case-sensitive string comparison, SW_PPM would not match
	 * this key.
	 */
	public final static String PARA_SpecWidthPpm = "sw_ppm";
	public final static String PARA_SpecWidthHz = "SW_HZ";
	public final static String PARA_PREDELAY = "PREDELAY";
	public final static String PARA_DEADTIME = "DEADTIME";
	public final static String PARA_DEADTIME2 = "DEADTIME2";
	public final static String PARA_GXLVL = "GXLEVEL";
	public final static String PARA_GYLVL = "GYLEVEL";
	public final static String PARA_GZLVL = "GZLEVEL";
	public final static String PARA_RXGAIN = "RXGAIN";
	public final static String PARA_2DSCANNUM = "CI";								//当前要显示的2D FID块序号，1D的话是0，2D的话是1到TD1
	public final static String PARA_SHIFTPOINT = "SHIFTPOINTS";

	/**
	 * Start and end values come in pairs: STARTDATE and ENDDATE here, then LOCKVALUE1 and
	 * LOCKVALUE2, then TEMP1 and TEMP2.
	 */
	public final static String PARA_EXPSTARTTIME = "STARTDATE";
	public final static String PARA_EXPENDTIME = "ENDDATE";

	public final static String PARA_STARTLOCKVALE = "LOCKVALUE1";
	public final static String PARA_ENDLOCKVALE = "LOCKVALUE2";

	public final static String PARA_STARTTEMP = "TEMP1";
	public final static String PARA_ENDTEMP = "TEMP2";

	public final static String PARA_D2 = "D2";
	public final static String PARA_D3 = "D3";
	public final static String PARA_D4 = "D4";

	public final static String PARA_MULTIPLE = "MULT";
	public final static String PARA_LOOPNO = "LOOPNO";
	public final static String PARA_SHPLSCALE = "SPPLSCALE";

	// 通道参数
	public final static String PARA_BASE_FRQBASE = "FREQBASE";
	public final static String PARA_BASE_FRQOFFSET = "FREQOFF";
	public final static String PARA_BASE_FRQCENTER = "FREQS";
	public final static String PARA_BASE_NUCLEUS = "NUCLEUS";
	public final static String PARA_BASE_POWER = "PLVL";
	public final static String PARA_BASE_DECMODE = "DECMODE";
	public final static String PARA_BASE_DECFREQ = "DECFREQ";
	public final static String PARA_BASE_DECSTAGE = "DECSWITCH";
	public final static String PARA_BASE_DECPOWER = "DECPOWER";
	public final static String PARA_BASE_PULSESHAPE = "PULSESHAPE";
	public final static String PARA_BASE_GRADSHAPE = "GRADSHAPE";

	// procpar参数
	public final static String PARA_FIDPOINTS = "FIDPOINTS";
	public final static String PARA_ACQTIME = "ACQUISITION TIME";
	public final static String PARA_ACQFREQ = "ACQFRQ";
	public final static String PARA_BASEFREQ = "FREQBASE1";
	/**
	 * Unlike its neighbours, this is not a channel key plus 1: FREQOFF with 1 appended gives
	 * FREQOFF1, while this key is FREQOFF1HZ.
	 */
	public final static String PARA_OFFSETFREQ = "FREQOFF1HZ";
	public final static String PARA_OBSFREQ = "FREQS1";
	public final static String PARA_OBSNUC = "NUCLEUS1";

	/**
	 * Spelled-out keys kept beside FREQS1 and NUCLEUS1; they are separate strings, so a lookup by
	 * one spelling does not find a value stored under the other.
	 */
	public final static String PARA_OBSFREQ_JCAMPDX = "OBSERVE FREQUENCY";
	public final static String PARA_OBSNUC_JCAMPDX = "OBSERVE NUCLEUS";

	/**
	 * Same text as BrukerParaName.PARA_BYTORDP, and SI below equals BrukerParaName.PARA_FFTPOINT.
	 */
	public final static String PARA_BYTORDP = "BYTORDP";
	public final static String PARA_CALOFFSET = "OFFSET";
	public final static String PARA_NEEDAUTOCAL = "NEEDAUTOCALIB";

	public final static String PARA_HZ0PPM = "hz0ppmHZ0PPM";
	public final static String PARA_FFTPOINT = "SI";
	public final static String PARA_FFTSHIFTPOINT = "PKNL";
	public final static String PARA_FFTREVERSE = "REVERSE";
	public final static String PARA_FFTFACTOR = "FCOR";
	public final static String PARA_PHC0 = "PHC0";
	public final static String PARA_PHC1 = "PHC1";
	public final static String PARA_PIVOLT = "PIVOT";
	public final static String PARA_WINTYPE = "WDW";

	public final static String PARA_LB = "LB";
	public final static String PARA_GF = "GF";
	public final static String PARA_GFS = "GFS";
	public final static String PARA_SB = "SF";
	public final static String PARA_SBS = "SBS";

	// 等值线参数
	public final static String PARA_CONTMETHOD = "CONTMETHOD";
	/**
	 * PBASELEVEL and PINCREMENT pair with NBASELEVEL and NINCREMENT below; each pair is a base
	 * level and an increment, one prefixed P and one N.
	 */
	public final static String PARA_PBASELEVEL = "PBASELEVEL";
	public final static String PARA_PINCREMENT = "PINCREMENT";
	//谱图参数
	public final static String PARA_NBASELEVEL = "NBASELEVEL";
	public final static String PARA_NINCREMENT = "NINCREMENT";
	public final static String PARA_NUMLEVEL = "NUMLEVEL";
	//谱图显示方法(正负)
	public final static String PARA_CONTSIGN = "CONTSIGN";
}
