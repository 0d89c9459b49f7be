/*
 * Helpers that build the He and N2 board parameter packets and the file paths the meter uses.
 * getHeParam and getN2Param look up named values in the manager's non-global parameter set. They
 * parse those string values into floats or ints and copy them into a new HeParam or N2Param tagged
 * with the caller's operation type. updateHeReadTime and updateN2ReadTime store the current time
 * as text in the last-read-time parameter, but only for read-level operations. secondesBetween
 * measures the seconds from such a stamp until now.
 */
package com.solrotra.nmr.instrument.hen2meter.param;

import com.solrotra.nmr.consolecomm.params.HeParam;
import com.solrotra.nmr.consolecomm.params.N2Param;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HeN2MeterParamUtil {
		
	/*
	 * 获取HeParam对象
	 */
	public static HeParam getHePkg() {
		return new HeParam();
	}
	
	/*
	 * 获取N2Param对象
	 */
	public static N2Param getN2Pkg() {
		return new N2Param();
	}
	
	/*
	 * 获取XML参数文件路径
	 */
	public static String getFilePath(String paramDir,String type) {
		// The result is paramDir, then '/', then PARAM_FILE_NAME; it uses a literal '/', unlike
		// getRecordName, which uses File.separatorChar.
		StringBuffer paramFilePath = new StringBuffer();
		paramFilePath.append(paramDir);
		paramFilePath.append('/');
		paramFilePath.append(HeN2MeterParamConst.PARAM_FILE_NAME);
		return paramFilePath.toString();
	}
	
	public static String getFileName(){
		// Returns only PARAM_FILE_NAME, with no directory.
		StringBuffer paramFilePath = new StringBuffer();
		paramFilePath.append(HeN2MeterParamConst.PARAM_FILE_NAME);
		
		return paramFilePath.toString();
	}
	
	/*
	 * 获取Record文件名
	 */
	public static String getRecordName(String paramDir, int type) {
		// Joined with the platform's separator, e.g. dir "./system" with PARAM_N2_RECORD gives
		// "./system/N2Record.txt" on Linux; any type other than PARAM_HE_RECORD or PARAM_N2_RECORD
		// returns null.
		StringBuffer paramFilePath = new StringBuffer();
		paramFilePath.append(paramDir);
		paramFilePath.append(File.separatorChar);
		
		if(type == HeN2MeterParamConst.PARAM_HE_RECORD){
			paramFilePath.append(HeN2MeterParamConst.PARAM_HE_RECORD_FILE);
		}else if(type == HeN2MeterParamConst.PARAM_N2_RECORD){
			paramFilePath.append(HeN2MeterParamConst.PARAM_N2_RECORD_FILE);
		}else{
			return null;
		}
		
		return paramFilePath.toString();
	}		
	
	/**
	 * The current time is formatted and re-parsed with the same pattern as bdate, so it is cut to
	 * whole seconds before subtracting. For example, 10:00:05.900 now against a bdate at 10:00:00
	 * gives 5. A bdate in the future gives a negative result, and text the pattern cannot parse
	 * throws ParseException.
	 */
	public static int secondesBetween(String bdate) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		String smdate = sdf.format(date);
		Calendar cal = Calendar.getInstance();
		cal.setTime(sdf.parse(smdate));
		long time1 = cal.getTimeInMillis();
		cal.setTime(sdf.parse(bdate));
		long time2 = cal.getTimeInMillis();
		long between_secondes = (time1 - time2) / 1000;
		// Converting the long through a string throws NumberFormatException once the gap exceeds
		// the int range of about 68 years in seconds.
		return Integer.parseInt(String.valueOf(between_secondes));
	}
	
	/**
	 * Every stored value is a string parsed here, so a non-numeric or empty value throws
	 * NumberFormatException. maxCurrent and maxMeterTime are parsed as int, so a stored "1.5"
	 * fails for them while the float fields would accept it.
	 */
	public static HeParam getHeParam(int operationType) {
			Parameter heAlertValueParam = HeN2MeterParamManager.getInstance().getNonGlobalParamsSet().getParameter(HeN2MeterParamConst.PARAM_NAME_HE_ALERT_VALUE);
			Parameter heLowResistorParam = HeN2MeterParamManager.getInstance().getNonGlobalParamsSet().getParameter(HeN2MeterParamConst.PARAM_NAME_HE_LOW_RESISTOR);
			Parameter heHighResistorParam = HeN2MeterParamManager.getInstance().getNonGlobalParamsSet().getParameter(HeN2MeterParamConst.PARAM_NAME_HE_HIGH_RESISTOR);
			Parameter heLowPercentageParam = HeN2MeterParamManager.getInstance().getNonGlobalParamsSet().getParameter(HeN2MeterParamConst.PARAM_NAME_HE_LOW_PERCENTAGE);
			Parameter heHighPercentageParam = HeN2MeterParamManager.getInstance().getNonGlobalParamsSet().getParameter(HeN2MeterParamConst.PARAM_NAME_HE_HIGH_PERCENTAGE);
			Parameter heMaxCurrentParam = HeN2MeterParamManager.getInstance().getNonGlobalParamsSet().getParameter(HeN2MeterParamConst.PARAM_NAME_HE_MAX_CURRENT);
			Parameter heMaxTimeParam = HeN2MeterParamManager.getInstance().getNonGlobalParamsSet().getParameter(HeN2MeterParamConst.PARAM_NAME_HE_MAX_TIME);
		
			HeParam heParam = HeN2MeterParamUtil.getHePkg();
			heParam.operationType = operationType;
			heParam.highResistor = Float.parseFloat(heHighResistorParam.getStringValue());
			heParam.highPercent = Float.parseFloat(heHighPercentageParam.getStringValue());
			heParam.lowResistor = Float.parseFloat(heLowResistorParam.getStringValue());
			heParam.lowPercent = Float.parseFloat(heLowPercentageParam.getStringValue());
			heParam.warningLevel = Float.parseFloat(heAlertValueParam.getStringValue());
			heParam.maxCurrent = Integer.parseInt(heMaxCurrentParam.getStringValue());
			heParam.maxMeterTime = Integer.parseInt(heMaxTimeParam.getStringValue());

			return heParam;
	}

	/**
	 * Follows the same pattern as getHeParam: autoMeasureInterval is the only int field, and the
	 * other seven fields, including capasitor and level, are parsed as floats.
	 */
	public static N2Param getN2Param(int operationType) {
			Parameter n2AlertValueParam = HeN2MeterParamManager.getInstance().getNonGlobalParamsSet().getParameter(HeN2MeterParamConst.PARAM_NAME_N2_ALERT_VALUE);
			Parameter n2CapasitorParam = HeN2MeterParamManager.getInstance().getNonGlobalParamsSet().getParameter(HeN2MeterParamConst.PARAM_NAME_N2_CAPASITOR);
			Parameter n2LowCapasitorParam = HeN2MeterParamManager.getInstance().getNonGlobalParamsSet().getParameter(HeN2MeterParamConst.PARAM_NAME_N2_LOW_CAPASITOR);
			Parameter n2HighCapsitorParam = HeN2MeterParamManager.getInstance().getNonGlobalParamsSet().getParameter(HeN2MeterParamConst.PARAM_NAME_N2_HIGH_CAPASITOR);
			Parameter n2LowPercentageParam = HeN2MeterParamManager.getInstance().getNonGlobalParamsSet().getParameter(HeN2MeterParamConst.PARAM_NAME_N2_LOW_PERCENTAGE);
			Parameter n2HighPercentageParam = HeN2MeterParamManager.getInstance().getNonGlobalParamsSet().getParameter(HeN2MeterParamConst.PARAM_NAME_N2_HIGH_PERCENTAGE);
			Parameter n2LevelValueParam = HeN2MeterParamManager.getInstance().getNonGlobalParamsSet().getParameter(HeN2MeterParamConst.PARAM_NAME_N2_LEVEL);
			Parameter n2IntervalParam = HeN2MeterParamManager.getInstance().getNonGlobalParamsSet().getParameter(HeN2MeterParamConst.PARAM_NAME_N2_AUTO_MEASURE_INTERVAL);
			
			N2Param n2Param = HeN2MeterParamUtil.getN2Pkg();
			n2Param.operationType = operationType;
			n2Param.highCapasitor = Float.parseFloat(n2HighCapsitorParam.getStringValue());
			n2Param.highPercent = Float.parseFloat(n2HighPercentageParam.getStringValue());
			n2Param.lowCapasitor = Float.parseFloat(n2LowCapasitorParam.getStringValue());
			n2Param.lowPercent = Float.parseFloat(n2LowPercentageParam.getStringValue());
			n2Param.warningLevel = Float.parseFloat(n2AlertValueParam.getStringValue());
			n2Param.autoMeasureInterval = Integer.parseInt(n2IntervalParam.getStringValue());
			n2Param.capasitor = Float.parseFloat(n2CapasitorParam.getStringValue());
			n2Param.level = Float.parseFloat(n2LevelValueParam.getStringValue());
			
			return n2Param;
	}
	
	/**
	 * The timestamp is built before the check, but it is stored only when operationType equals
	 * N2_READ_LEVEL (0); any other code leaves the last-read time unchanged.
	 */
	public static void updateN2ReadTime(int operationType) {
		SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		java.util.Date date = new Date();
		String dateTime = dateFormater.format(date);

		if (operationType == HeN2MeterParamConst.N2_READ_LEVEL) {
			HeN2MeterParamManager.getInstance().getNonGlobalParamsSet().getParameter(HeN2MeterParamConst.PARAM_NAME_N2_LAST_READTIME).setValue(dateTime);
			
		}
	}
	
	/**
	 * Both read-level codes are 0, so the board whose time gets updated is decided by which method
	 * is called, not by the code value.
	 */
	public static void updateHeReadTime(int operationType) {
		SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		java.util.Date date = new Date();
		String dateTime = dateFormater.format(date);

		if (operationType == HeN2MeterParamConst.HE_READ_LEVEL) {
			
			HeN2MeterParamManager.getInstance().getNonGlobalParamsSet().getParameter(HeN2MeterParamConst.PARAM_NAME_HE_LAST_READTIME).setValue(dateTime);
		}
		
	}
	
}
