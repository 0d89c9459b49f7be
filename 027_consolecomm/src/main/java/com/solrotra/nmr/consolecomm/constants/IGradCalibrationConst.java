/*
 * Holds the names of the gradient calibration files, the worker modes with their display strings,
 * card load and status codes, two DSP PIO channel numbers, and the element and attribute names
 * used in the calibration XML. Modes are numbered 0 to 4, and each has a display string;
 * MODE_ERROR_STR is an extra string with no number of its own.
 */
package com.solrotra.nmr.consolecomm.constants;

public interface IGradCalibrationConst {
	// grad static current file name
	public static final String GRADCALFILENAME = "gradCalibrate.xml";
	/**
	 * The static current values go in a plain text file, apart from the XML calibration file named
	 * above.
	 */
	public static final String GRADSTATICCURRENTFILENAME = "GradStaticCurent.txt";
	// Item ID
	public static final int CARDNo_X = 0;
	public static final int CARDNo_Y = 0;
	public static final int CARDNo_Z = 0;
	// type
	public static final int STATIC_CURRENT_CAL_TYPE = 0;
	// Worker line mode
	public static final int MODE_IDLE = 0;
	/**
	 * Mode values 0 to 4 match the _STR constants below in the same order, starting with MODE_IDLE
	 * and MODE_IDLE_STR.
	 */
	public static final int MODE_AUTO = 1;
	public static final int MODE_REALTIME = 2;
	public static final int MODE_MANUALMEASURE = 3;
	public static final int MODE_MANUALCAL = 4;
	/**
	 * No mode int corresponds to this string.
	 */
	public static final String MODE_ERROR_STR = "Error";
	public static final String MODE_IDLE_STR = "Idel";
	public static final String MODE_AUTOMODE_STR = "AutoMode";
	public static final String MODE_REALTIME_STR = "RealTime";
	public static final String MODE_MANUALMEASURE_STR = "ManualMeasure";
	public static final String MODE_MANUALCAL_STR = "ManualCalibrate";
	// Card Phase
	public static final int BOARD_NOLOAD = 0;
	public static final int BOARD_LOADED = 1;
	// card status
	public static final int STATUS_MONITOR = 0;
	public static final int STATUS_CALIBRATE = 1;
	public static final int STATUS_RESET = 2;
	
	// card calibration status
	public static final int STATUS_MONITORDONE = 0;
	/**
	 * Status and done codes share the values 0 and 1, so STATUS_MONITOR equals STATUS_MONITORDONE
	 * and STATUS_CALIBRATE equals STATUS_CALBRATEDONE; only context tells them apart.
	 */
	public static final int STATUS_CALBRATEDONE = 1;
	
	// DSP PIO Channel
	public static final int CHANNEL_ADJUSTZERO = 0x10;
	/**
	 * In decimal these channel numbers are 16 and 18.
	 */
	public static final int CHANNEL_GRADOUT = 0x12;
	
	// XML Parser Constants
	public final static String XML_PATH_REASURE = "resources";
	/**
	 * XML names are case-sensitive, so these strings must keep their exact casing, such as
	 * StaticCurrent and param.
	 */
	public final static String XML_NODE_PARAMTERS = "parameters";
	public final static String XML_NODE_STATICCURRENT = "StaticCurrent";
	public final static String XML_NODE_AUTOMATEDMODE = "AutomatedMode";
	public final static String XML_NODE_MANUALMODE = "ManualMode";
	public final static String XML_NODE_REALTIME = "RealTime";
	public final static String XML_NODE_PARAM = "param";
	public final static String XML_NODE_CURRENT = "Current";
	public final static String XML_NODE_TIMEMODE = "TimedMode";
	public final static String XML_NODE_MEASUREMODE = "MeasureMode";
	public final static String XML_NODE_CALIBRATEMODE = "CalibrateMode";
	/**
	 * Each attribute name here starts with a capital letter, while the node names mix cases.
	 */
	public final static String XML_ATT_INTERVAL = "Interval";
	public final static String XML_ATT_ENABLE_CAL = "Calibrate";
	public final static String XML_ATT_THRESHOLD = "Threshold";
	public final static String XML_ATT_TIMEOUT = "Timeout";
	public final static String XML_ATT_SLOPE = "Slope";
	public final static String XML_ATT_INTERCEPT = "Intercept";
}
