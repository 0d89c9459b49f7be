/*
 * Names of parameters held in the NMR global settings, grouped around locking and sample handling,
 * plus three integer codes for the solvent suppression mode.
 */
package com.solrotra.nmr.common.constants;

public class NMRGlobalConstants {
	// nmrglobal中参数变量名称
	// 1.Lock params
	public static final String NMRGLOBAL_PARAM_LOCKFREQ = "lockfrqb";
	public static final String NMRGLOBAL_PARAM_LOCKNUC = "locknucleus";
	public static final String NMRGLOBAL_PARAM_ISUI = "isUI";

	// out of lock plugin
	public static final String NMRGLOBAL_PARAM_USEMOC = "useMoc";
	public static final String NMRGLOBAL_PARAM_SAMPLE = "sample";
	public static final String NMRGLOBAL_PARAM_SOLVENT = "solvent";
	public static final String NMRGLOBAL_PARAM_PROCESSONLY = "processOnly";
	// end lock params

	// 值变量
	// nmrglobal 溶剂扣除
	public static final int NMRGLOBAL_PARAM_NO_SOLVENTSUPPRE = 0;
	/**
	 * The NO, INTER and EXTER modes take 0, 1 and 2, so any stored or compared mode outside that
	 * range matches none of them.
	 */
	public static final int NMRGLOBAL_PARAM_INTER_SOLVENTSUPPRE = 1;
	public static final int NMRGLOBAL_PARAM_EXTER_SOLVENTSUPPRE = 2;

}
