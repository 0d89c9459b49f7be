/*
 * Process-wide static switch for whether phase-correction messages go to the UI; it starts true
 * and resetPrintUI restores that value.
 */
package com.solrotra.nmr.process.common.jscommands;

/**
 * 相位校正时是否在界面输出信息的标志
 *
 */
public class PhaseCorrFlag {
	//是否在界面输出信息
	private static boolean infoPrintUI = true;
	
	public static void setPrintUI(boolean isPrint) {
		infoPrintUI = isPrint;
	}
	
	public static boolean getPrintUI() {
		return infoPrintUI;
	}
	
	public static void resetPrintUI() {
		infoPrintUI = true;
	}
}
