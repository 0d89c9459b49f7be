/*
 * Names for the shimCalibrate.xml file and its Monitor, Calibrate and Channel nodes and
 * attributes. It also holds integer command and status codes for calibration telegrams, and the
 * type names int and double.
 */
package com.solrotra.nmr.consolecomm.constants;

public interface IShimCalibrationConst {
	
	//cal文件
	public static final String SHIMCALFILENAME = "shimCalibrate.xml";
	//xml
	public static final String XML_PATH_REASURE = "resources";
	public static final String XML_NODE_PARAMTERS = "parameters";
	public static final String XML_NODE_MONITOR = "Monitor";
	public static final String XML_NODE_CALIBRATE = "Calibrate";
	public static final String XML_NODE_CHANNEL = "Channel";
	//xml->Monitor
	public static final String XML_ATT_NAME = "name";
	public static final String XML_ATT_ENABLED = "enabled";
	public static final String XML_ATT_INTERVAL = "Interval";
	public static final String XML_ATT_TIMED = "Timed";
	public static final String XML_ATT_TIMEOUT = "timeout";
	//xml->Calibrate
	public static final String XML_ATT_CHANNEL = "channel";
	public static final String XML_ATT_DIFFTHR = "diffThr";
	public static final String XML_ATT_K = "k";
	public static final String XML_ATT_B = "b";

	//telegram
	public static final int CAL_LINEAR_COFF = 0x01;
	/**
	 * The command codes are not contiguous: 0x03 is not defined, and the last two sit at 0xFA and
	 * 0xFF.
	 */
	public static final int CAL_DCBIAS_COFF = 0x02;
	
	public static final int CAL_DEVIATIONTHRESHOLD = 0x04;
	public static final int CAL_STARTCALIBRATION = 0x05;
	public static final int CAL_CALIBRATIONDONE = 0xFA;
	public static final int CAL_QUERYCALIBRATIONVALE = 0xFF;
	
	/**
	 * Board codes 0 to 2 and calibration-mode codes share values, so 0x01 or 0x02 alone does not
	 * tell which constant was meant, and only the field it is compared with gives the meaning.
	 */
	public static final int WORKSTATUS_BOARDAX1 =  0x00;
	public static final int WORKSTATUS_BOARDTX1 =  0x01;
	public static final int WORKSTATUS_BOARDTX2 =  0x02;
	public static final int WORKSTATUS_AUTOCAL = 0x01;
	public static final int WORKSTATUS_OFFSETCAL =  0x01;
	public static final int WORKSTATUS_GAINCAL = 0x02;
	public static final int WORKSTATUS_OFFSETSECONDCAL =  0x02;
	
	
	public static final String INTEGER = "int";
	public static final String DOUBLE = "double";
	
}
