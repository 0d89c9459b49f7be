/*
 * Holds the STM file names as shared constants; SYNCFILES gathers four of them and leaves out
 * THIRDMANFILE_CTRL.
 */
package com.solrotra.nmr.instrument.stm.exp;

public interface STMSyncConsts {
	/**
	 * Matches the stm.xml name that STMParamsManager.readSTMConfig reads from the probe path.
	 */
	public static final String STMFILE = "stm.xml";
	public static final String TUNEPARAM = "TuneParam.xml";
	public static final String THIRDMANFILE = "thirdManfSTMConfig.xml";
	public static final String THIRDMANFILE_CTRL = "ThirdManufSTMParam.xml";
	public static final String CALIBRATE = "calibrate";
	public static final String[] SYNCFILES = new String[] { STMFILE,
		TUNEPARAM,THIRDMANFILE,CALIBRATE};
}
