package com.solrotra.nmr.consolecomm.constants;

/**
 * Section and key names for tempCalibration.ini.
 */
public interface TempCalibrConst {

	/** configfile for TempCalibrSetup */
	public static final String CAL_CONFIG_FILE = "tempCalibration.ini";

	/** default calibration file */
	public static final String CAL_FILE_DEFAULT = "default";

	/** id of ini file node */
	public static final String NODE_MAIN = "Main";
	/**
	 * Key names are case sensitive as written, e.g. "Slope" and "Offset".
	 */
	public static final String NODE_CAL = "Calibration";
	public static final String NODE_CAL_FILE = "CalibrationFile";
	public static final String NODE_PARAM_SLOPE = "Slope";
	public static final String NODE_PARAM_OFFSET = "Offset";

}
