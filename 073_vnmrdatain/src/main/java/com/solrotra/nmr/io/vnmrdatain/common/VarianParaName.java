/*
 * Holds the file names of the standard and the _qf Varian parameter files.
 */
package com.solrotra.nmr.io.vnmrdatain.common;

public class VarianParaName {
	/**
	 * 瓦里安参数文件procpar 
	 */
	public static final String FILE_PROCPAR = "procpar";
	/**
	 * 瓦里安参数文件procpar_qf(for 2D quantitive)
	 */
	public static final String FILE_PROCPAR_QF = "procpar_qf";
}
