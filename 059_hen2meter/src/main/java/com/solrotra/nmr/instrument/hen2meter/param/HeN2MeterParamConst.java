/*
 * Collects the shared constants of the helium/nitrogen meter: integer operation codes for the N2
 * and He boards, He measurement modes, parameter and record file names and directories,
 * parameter-set and parameter names, and string keys for listeners, monitor data and status. The
 * operation codes come in request/result pairs, where each result is its request plus one. The N2
 * and He code ranges overlap from 0, so a code is only meaningful together with the board it
 * refers to.
 */
package com.solrotra.nmr.instrument.hen2meter.param;

public class HeN2MeterParamConst {
	
    /*n2板子读液面值*/
	public static final int N2_READ_LEVEL = 0;
	public static final int N2_READ_LEVEL_RESULT = 1;
	/*n2板子设置校准值*/
	public static final int N2_SET_CALIBRATION_VALUE = 2;
	public static final int N2_SET_CALIBRATION_VALUE_RESULT = 3;
	/*n2板子读取校准值*/
	public static final int N2_GET_CALIBRATION_VALUE = 4;
	public static final int N2_GET_CALIBRATION_VALUE_RESULT = 5;
	/* N2板子设置自动测量间隔 */
	public static final int N2_SET_AUTOMEASURE_INTERVAL = 6;
	public static final int N2_SET_AUTOMEASURE_INTERVAL_RESULT = 7;
	/* N2板子读取自动测量间隔 */
	public static final int N2_GET_AUTOMEASURE_INTERVAL = 8;
	public static final int N2_GET_AUTOMEASURE_INTERVAL_RESULT = 9;
	/*报警值设置属性*/
	public static final int N2_SET_WARNING_LEVEL = 10;
	public static final int N2_SET_WARNING_LEVEL_RESULT = 11;
	/*报警值读取*/
	public static final int N2_GET_WARNING_LEVEL = 12;
	public static final int N2_GET_WARNING_LEVEL_RESULT = 13;
	/* 读取N2版本 */
	public static final int N2_GET_HARDWARE_VERSION = 14;
	public static final int N2_GET_HARDWARE_VERSION_RESULT = 15;
	
	/**
	 * The N2 error code comes right after the last N2 request/result pair (14/15).
	 */
	public static final int N2_HARDWARE_ERROR_CODE = 16;
	
	/*================   Console上的He读写操作   =========================*/

	/* He板子读电阻 */
	public static final int HE_READ_LEVEL = 0;
	public static final int HE_READ_LEVEL_RESULT = 1;
	/*He板子设置校准值*/
	public static final int HE_SET_CALIBRATION_VALUE = 2;
	public static final int HE_SET_CALIBRATION_VALUE_RESULT = 3;
	/*He板子读取校准值*/
	public static final int HE_GET_CALIBRATION_VALUE = 4;
	public static final int HE_GET_CALIBRATION_VALUE_RESULT = 5;
	/* He板子读写测量参数 */
	public static final int HE_SET_MEASURE_PARAM = 6;
	public static final int HE_SET_MEASURE_PARAM_RESULT = 7;
	public static final int HE_GET_MEASURE_PARAM = 8;
	public static final int HE_GET_MEASURE_PARAM_RESULT = 9;
	/* He板子设置自动测量间隔 */
	public static final int HE_SET_AUTOMEASURE_INTERVAL = 10;
	public static final int HE_SET_AUTOMEASURE_INTERVAL_RESULT = 11;
	/* He板子读取自动测量间隔 */
	public static final int HE_GET_AUTOMEASURE_INTERVAL = 12;
	public static final int HE_GET_AUTOMEASURE_INTERVAL_RESULT = 13;
	/*报警值设置属性*/
	public static final int HE_SET_WARNING_LEVEL = 14;
	public static final int HE_SET_WARNING_LEVEL_RESULT = 15;
	/*报警值读取*/
	public static final int HE_GET_WARNING_LEVEL = 16;
	public static final int HE_GET_WARNING_LEVEL_RESULT = 17;
	/* 读取He版本 */
	public static final int HE_GET_HARDWARE_VERSION = 18;
	public static final int HE_GET_HARDWARE_VERSION_RESULT = 19;

	/**
	 * The He error code follows the last He pair (18/19), in the same way as the N2 error code.
	 */
	public static final int HE_HARDWARE_ERROR_CODE = 20;
	
	
	/* He板子测量方式：电阻、电流 */
	public static final int HE_RESISTANCE = 1;
	public static final int HE_CURRENT = 2; 
	
	/* 文件路径参数 */
	public static final String PARAM_FILE_XML_READ_DIR = "/resources/params";
	public static final String PARAM_FILE_INI_READANDWRITE_DIR = "./system";
	/**
	 * HeN2MeterParamUtil.getFilePath appends this name after a directory and '/', so "./system"
	 * gives "./system/HeN2MeterParam.xml".
	 */
	public static final String PARAM_FILE_NAME = "HeN2MeterParam.xml";
	public static final String PARAM_HESETTINGS_FILE_NAME = "HeSettings.xml";
	
	/**
	 * Record selectors for HeN2MeterParamUtil.getRecordName: 1 picks HeRecord.txt and 2 picks
	 * N2Record.txt; any other value makes that method return null.
	 */
	public static final int PARAM_HE_RECORD = 1;
	public static final int PARAM_N2_RECORD = 2;
	
	public static final String PARAM_HE_RECORD_FILE = "HeRecord.txt";
	public static final String PARAM_N2_RECORD_FILE = "N2Record.txt";
	
	/* 参数集名称 */
	public static final String PARAM_SET_NAME = "hen2";
	public static final String PARAM_SET_NAME_NONGLOBAL = "nonglobal";
	
	/* N2参数名定义 */
	public static final String PARAM_NAME_N2_LEVEL = "n2level";
	public static final String PARAM_NAME_N2_CAPASITOR = "n2capasitor";
	public static final String PARAM_NAME_N2_HIGH_CAPASITOR = "n2highcapasitor";
	public static final String PARAM_NAME_N2_LOW_CAPASITOR = "n2lowcapasitor";
	public static final String PARAM_NAME_N2_HIGH_PERCENTAGE = "n2highpercentage";
	public static final String PARAM_NAME_N2_LOW_PERCENTAGE = "n2lowpercentage";
	public static final String PARAM_NAME_N2_ALERT_VALUE = "n2alertvalue";
	public static final String PARAM_NAME_N2_AUTO_MEASURE_INTERVAL = "n2automeasureinterval";
	/**
	 * updateN2ReadTime stores a "yyyy-MM-dd HH:mm:ss" timestamp under this name, and
	 * secondesBetween can parse that text.
	 */
	public static final String PARAM_NAME_N2_LAST_READTIME = "n2lastreadtime";
	
	/*  He参数名定义  */
	public static final String PARAM_NAME_HE_LEVEL = "helevel";
	public static final String PARAM_NAME_HE_CURRENT = "hecurrent";
	public static final String PARAM_NAME_HE_RESISTOR = "heresistor";
	/**
	 * getHeParam reads the high and low resistor, the high and low percentage, the alert value,
	 * the max current and the max time under these names.
	 */
	public static final String PARAM_NAME_HE_HIGH_RESISTOR = "hehighresistor";
	public static final String PARAM_NAME_HE_LOW_RESISTOR = "helowresistor";
	public static final String PARAM_NAME_HE_HIGH_PERCENTAGE = "hehighpercentage";
	public static final String PARAM_NAME_HE_LOW_PERCENTAGE = "helowpercentage";
	public static final String PARAM_NAME_HE_ALERT_VALUE = "healertvalue";
	public static final String PARAM_NAME_HE_MAX_CURRENT = "hemaxcurrent";
	public static final String PARAM_NAME_HE_MAX_TIME = "hemaxtime";
	public static final String PARAM_NAME_HE_AUTO_MEASURE_INTERVAL = "heautomeasureinterval";
	/**
	 * updateHeReadTime writes the current time here, using the same pattern as the N2 read time.
	 */
	public static final String PARAM_NAME_HE_LAST_READTIME = "helastreadtime";
	
	//监听注册事件
	public static final String LISTENER_N2_READLEVEL_RESULT = "N2_readlevel_result";
	public static final String LISTENER_N2_GET_CALIBRATION_VALUE_RESULT = "N2_get_calibration_result";
	public static final String LISTENER_N2_GET_AUTOMEASURE_INTERVAL_RESULT = "N2_get_automeasureinterval";
	public static final String LISTENER_N2_GET_WARNING_LEVEL_RESULT = "N2_get_warning_result";
	public static final String LISTENER_HE_READLEVEL_RESULT = "he_readlevel_result";

	public static final String LISTENER_HE_GET_WARNINGVAL = "he_get_warnval";

	public static final String LISTENER_HE_GET_CALIBRATE = "he_get_calibrate";

	public static final String LISTENER_HE_GET_MEASURE_PARAM_RESULT = "he_get_measure";
	

	public static final String He_Monitor_CurData = "heMonitorCurData";
	public static final String He_Monitor_ResData = "heMonitorResData";

	/**
	 * Status names are strings, while the two He level statuses at the end of this class are
	 * integers.
	 */
	public static final String STATUS_N2_READN2LEAVE = "N2ReadLeave";
	public static final String STATUS_N2_SETINTERVAL = "N2SetInterValue";
	public static final String STATUS_N2_GETINTERVAL = "N2GetInterValue";
	public static final String STATUS_N2_SETALARMVAL = "N2SetAlarmValue";
	public static final String STATUS_N2_GETALARMVAL = "N2GetAlarmValue";
	public static final String STATUS_N2_SETCALIBRATION = "N2SetCalibration";
	public static final String STATUS_N2_GETCALIBRATION = "N2GetCalibration";
	
	public static final String STATUS_HE_READHELEAVE = "HeReadLeave";
	public static final String STATUS_HE_SETINTERVAL = "HeSetInterValue";

	public static final String STATUS_HE_SETALARMVAL = "HeSetAlarmValue";
	public static final String STATUS_HE_GETALARMVAL = "HeGetAlarmValue";
	public static final String STATUS_HE_SETCALIBRATION = "HeSetCalibration";
	public static final String STATUS_HE_GETCALIBRATION = "HeGetCalibration";
	
	public static final String STATUS_HE_SETMEASUREPARAM = "HeSetMeasureParam";
	public static final String STATUS_HE_GETMEASUREPARAM = "HeGetMeasureParam";

	/**
	 * Integer status kinds that distinguish a plain He level from a corrected one.
	 */
	public static final int STATUS_HE_HELEVEL = 1;
	public static final int STATUS_HE_COR_HELEVEL = 2;


}
