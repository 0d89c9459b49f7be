/*
 * Holds the literal key strings for acquisition and processing parameters, the default parameter
 * file names, and static helpers that build a dimension- or channel-specific key by appending a
 * numeric suffix to a base key. For dimensions the suffix is none for 1D, "1" for 2D and "2" for
 * 3D. getAcquParaOfFidRelated also numbers extra receive channels in 1D, and getParaNameByFn maps
 * a 1-based index onto the same suffixes. The class keeps no state, so the helpers can be called
 * in any order.
 */
package com.solrotra.nmr.common.param;

import com.solrotra.nmr.common.struct.CommonStruct;

/**
 * WNMR中参数名称
 */
public class WNMRParaName
{
  /**
   * 默认采集参数文件
   */
  public static final String FILE_ACQUPARA = "wnmracqu";
  /**
   * 默认处理参数
   */
  public static final String FILE_PROCPARA = "wnmrproc";
  
  /**
   * 样品名称
   */
  public static final String PARA_SAMPLE = "sample";
  /**
   * Each value is the exact key text, and the identifier does not always match it:
   * PARA_SAMPLEDRATE is "samplingrate", PARA_GRADFAILING is "gradfalling" and PARA_LAYOUT is
   * "template". Go by the value.
   */
  public static final String PARA_SOLVENT = "solvent";
  public static final String PARA_USERNAME = "username";
  public static final String PARA_MAGNET = "magnet";
  public static final String PARA_MULT = "mult";
  public static final String PARA_CONSOLE = "console";
  public static final String PARA_PROBE = "probe";
  public static final String PARA_DUMMYSCAN = "dummyscan";
  public static final String PARA_NP = "np";
  public static final String PARA_NQF = "nqf";
  public static final String PARA_TIMESUBMIT = "timesubmit";
  public static final String PARA_TIMESTART = "timestart";
  public static final String PARA_TIMEFINISH = "timefinish";
  public static final String PARA_PULSESEQ = "pulseseq";
  
  public static final String PARA_TEMPSTART = "tempstart";
  public static final String PARA_TEMPFINISH = "tempfinish";
  public static final String PARA_SPINSTART = "spinstart";
  public static final String PARA_SPINFINISH = "spinfinish";
  
  
  public static final String PARA_GAIN = "gain";
  public static final String PARA_DEADTIME = "deadtime";
  public static final String PARA_ACQFRQ = "acqfrq";
  public static final String PARA_ACQTIME = "acqtime";
  public static final String PARA_FIDRES = "fidres";
  public static final String PARA_SWHZ = "swhz";
  public static final String PARA_SW = "sw";
  public static final String PARA_FRQB = "frqb";
  public static final String PARA_FRQO = "frqo";
  public static final String PARA_FRQOHZ = "frqohz";
  public static final String PARA_SFRQ = "sfrq";
  public static final String PARA_NUC = "nuc";
  public static final String PARA_CS = "cs";
  public static final String PARA_NS = "ns";
  public static final String PARA_CI = "ci";
  public static final String PARA_ARRAY = "array";
  
  /**
   * The 1 and 2 are part of these literal keys and match the helpers' suffixes, so
   * getParaNameByDim("acqmode", D2) gives the same text as PARA_ACQMODE1.
   */
  public static final String PARA_ACQMODE = "acqmode";
  public static final String PARA_ACQMODE1 = "acqmode1";
  public static final String PARA_ACQMODE2 = "acqmode2";
  public static final String PARA_ARRAYMODE = "arraymode";
  public static final String PARA_DIMENSION = "dimension";
  public static final String PARA_LOCKFREQ = "lockfreq";
  
  public static final String PARA_DECON = "decon";
  public static final String PARA_DECPW = "decpw";
  public static final String PARA_DECTYPE = "dectype";
  public static final String PARA_DECPLVL = "decplvl";
  public static final String PARA_DECSEQ = "decseq";
  public static final String PARA_BIRDDELAY = "birddelay";
  public static final String PARA_SECHOTIME = "sechotime";
  public static final String PARA_IRTIME = "irtime";
  public static final String PARA_DIFFDELAY = "diffdelay";
  public static final String PARA_ECDELAY = "ecdelay";
  public static final String PARA_WGDELAY = "wgdelay";
  public static final String PARA_PREDELAY = "predelay";
  public static final String PARA_FQ = "fq";
  public static final String PARA_SATDELAY = "satdelay";
  public static final String PARA_SATPLVL = "satplvl";
  public static final String PARA_SATFREQ = "satfreq";
  public static final String PARA_SLPLTOCSY = "slpltocsy";
  public static final String PARA_SLPLROESY = "slplroesy";
  /**
   * The value already ends in 1, so passing PARA_PLVL to a suffix helper adds a second digit, for
   * example "plvl11" for 2D.
   */
  public static final String PARA_PLVL = "plvl1";
  
  public static final String PARA_SP = "sp";
  public static final String PARA_SPLVL = "splvl";
  public static final String PARA_PULSESHAPE = "pulseshape";
  public static final String PARA_GTIME = "gtime";
  public static final String PARA_GZLEVEL = "gzlevel";
  public static final String PARA_GXLEVEL = "gxlevel";
  public static final String PARA_GYLEVEL = "gylevel";
  public static final String PARA_GSHAPE = "gshape";
  public static final String PARA_GSTAB = "gstab";
  public static final String PARA_GRADRISING = "gradrising";
  public static final String PARA_GRADFAILING = "gradfalling";
  public static final String PARA_CURRCHANNEL = "currchannel";
  public static final String PARA_GZCAL = "gzcal";
  public static final String PARA_NUSPT = "nuspt";
  public static final String PARA_SAMPLEDRATE = "samplingrate";
  public static final String PARA_SAMPLING = "sampling";
  
  /**
   * 处理维数
   */
  public static final String PARA_PROCDIM = "procdim";
  public static final String PARA_SPECSTYLE = "specstyle";
  public static final String PARA_SI = "si";
  public static final String PARA_REFFRQ = "reffrq";
  /**
   * This is the only identifier with the Para_ prefix; its value is spelled "referred".
   */
  public static final String Para_REFERED = "referred";
  public static final String PARA_WDW = "wdw";
  public static final String PARA_LB = "lb";
  public static final String PARA_GF = "gf";
  public static final String PARA_GFS = "gfs";
  public static final String PARA_SB = "sb";
  public static final String PARA_SBS = "sbs";
  public static final String PARA_SFIDP = "sfidp";
  public static final String PARA_DRIFTCORR = "driftcorr";
  public static final String PARA_REVERSE = "reverse";
  public static final String PARA_FCOR = "fcor";
  public static final String PARA_ZPH = "zph";
  public static final String PARA_FPH = "fph";
  public static final String PARA_PPFROM = "ppfrom";
  public static final String PARA_PPTO = "ppto";
  public static final String PARA_THRESHOLD = "threshold";
  public static final String PARA_PPTHR = "ppthr";
  public static final String PARA_NOISEFACTOR = "noisefactor";
  public static final String PARA_PPSIGN = "ppsign";
  public static final String PARA_METHOD = "method";
  public static final String PARA_FITTING = "fitting";
  public static final String PARA_DERIVATIVEFATOR = "derivativefactor";
  public static final String PARA_LPMODE = "lpmode";
  public static final String PARA_COEFFNUM = "coeffnum";
  public static final String PARA_EFFSTART = "effstart";
  public static final String PARA_EFFend = "effend";
  public static final String PARA_LPSTART = "lpstart";
  public static final String PARA_LPEND = "lpend";
  public static final String PARA_F1INFO = "f1info";
  public static final String PARA_PEAKTYPE = "peaktype";
  public static final String PARA_LAYOUT = "template";
  
  /**
   * The values are short forms (wdone, wsubmit and werr), so search by value rather than by
   * identifier.
   */
  public static final String PARA_WHENDONE = "wdone";
  public static final String PARA_WHENSUBMIT = "wsubmit";
  public static final String PARA_WHENERROR = "werr";
  
  
  
  /**
   * Builds the key for a receive-channel parameter. In 1D, channel 1 keeps the base name and
   * channel n above 1 gets the suffix 11+(n-2); 2D and 3D get "1" and "2" whatever the channel.
   * Any other dimension, a null dimension, or a 1D channel of 0 or less returns the base name
   * unchanged.
   */
  public static String getAcquParaOfFidRelated(String originName,CommonStruct.Dimension paraDim,int currRecvNo){
	  String paraName = originName;
	  if (paraDim == CommonStruct.Dimension.DIM_1) {// 1D
		if (currRecvNo == 1) {
			return originName;
		} else if(currRecvNo >1){// 后续接收通道的参数名后缀从11开始编号
			// Channel 2 gives 11 and channel 3 gives 12, so "gain" becomes "gain11" and then
			// "gain12". These stay distinct from the 2D and 3D keys gain1 and gain2.
			int no =  11+(currRecvNo -2);
			paraName = originName +  no;
		}
	}else if(paraDim == CommonStruct.Dimension.DIM_2){// 2D
		paraName = originName + "1";
	}else if(paraDim == CommonStruct.Dimension.DIM_3){// 3D
		paraName = originName + "2";
	}
	  return paraName;
  }
  
  /**
   * Appends the suffix from getParaNameFlagByDim, so "sw" gives "sw1" with D2 and "sw2" with D3.
   */
  public static String getParaNameByDim(String originName,CommonStruct.DimensionType paraDim){
		return originName + getParaNameFlagByDim(paraDim);
  }
  
  /**
   * Compares with ==, so any type other than D2 or D3, null included, yields the empty suffix
   * instead of throwing.
   */
  public static String getParaNameFlagByDim(CommonStruct.DimensionType dimensionType ){
	  String dimFlag = "";
		if (dimensionType == CommonStruct.DimensionType.D2) {
			dimFlag = "1";
		}
		if (dimensionType == CommonStruct.DimensionType.D3) {
			dimFlag = "2";
		}
	return dimFlag;
  }

	/**
	 * Treats fn as a 1-based dimension index. An fn of 1 or less keeps the base name, and a larger
	 * fn appends fn-1: fn 2 gives "sw1", fn 3 "sw2" and fn 4 "sw3", with no upper limit.
	 */
	public static String getParaNameByFn(String originName, int fn) {
		String paraName = originName;
		if (fn > 1) {
			paraName = originName + (fn - 1);
		}
		return paraName;
	}
  
  
}
