/*
 * Holds temperature-control defaults and chart display settings, and saves or loads them as one
 * "main" section of controlTempconfig.ini in the global configuration directory. Each field starts
 * with a built-in default. The unit minimum and maximum are instead copied from the temperature
 * control unit when the object is built, and they are not stored in the file. saveInfo2File writes
 * sixteen keys and readInfo2File reads the same sixteen back, overwriting only fields whose key is
 * present. VTgasMin sets the VT gas spinner minimum, and targets below the intermediate
 * temperature make TempDialog require a cooler.
 */
package com.solrotra.nmr.instrument.temperature.exp;

import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecomm.conf.ConfigFileManager;
import com.solrotra.nmr.consolecomm.conf.IniConfigIO;
import com.solrotra.nmr.consolecomm.conf.NMRProperties;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.consolecomm.util.MathUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;

public class TempDefaultParams 
{
	private static Logger logger = LoggerFactory.getLogger(TempDefaultParams.class);

	// The temperature control unit minimum temperature.
	private double tempUnitMin = CompManager.getInstance().getTempCtrlUnit().minTemp; 
	// The temperature control unit maximum temperature.
	private double tempUnitMax = CompManager.getInstance().getTempCtrlUnit().maxTemp; 
	// VTgas flow minimum value, LPM
	private double VTgasMin = 5; 
	// temperature measure error, degree.
	private double tempError = 0.3;
	// temperature stable time
	private double tempStabTime = 10; 
	// Define temperature VT  gas value
	private double targetVTgas = 10.0;
	// Developed to judge heating / cooling intermediate temperature
	private double intermediateTempValue=25;   
	// default temperature
	private double targetTemp = 30;
	//defalut preset sensor temp
	private double targetSensorTemp = 30;
	
	private int durationTime = 120;
	private int timeInterval = 1;
	/**
	 * The show flags, IsVarTemp and IsCooling are stored as "true" or "false" text.
	 */
	private boolean showTargetLine = true;
	private boolean showSampleLine = true;
	private boolean showSensorLine = true;
	private int dataInterruptionTime = 20;
	private int showHistoryTempRange = 600;
	private boolean isVarTemp =false;

	private boolean isCooling = false;
	
	/**
	 * @return temperature unit minimum
	 */
	public double getTempUnitMin()
	{
		// Copied from CompManager once at construction, so that unit must already be available
		// then; later changes there are not seen here.
		return tempUnitMin;
	}

	/**
	 * set temperature unit minimum
	 * 
	 * @param defaultTempUnitMin
	 */
	public void setTempUnitMin(double defaultTempUnitMin)
	{
		// Changes only this copy; TempDialog reads its range straight from CompManager.
		this.tempUnitMin = defaultTempUnitMin;
	}

	/**
	 * @return temperature unit maximum
	 */
	public double getTempUnitMax()
	{
		return tempUnitMax;
	}

	/**
	 * set temperature unit maximum
	 * 
	 * @param defaultTempUnitMax
	 */
	public void setTempUnitMax(double defaultTempUnitMax)
	{
		this.tempUnitMax = defaultTempUnitMax;
	}

	/**
	 * @return vtgas minimum
	 */
	public double getVTgasMin()
	{
		// Used times ten as the VT gas spinner minimum: 5 LPM gives 50 tenths.
		return VTgasMin;
	}

	/**
	 * set vtgas minimum value
	 * 
	 * @param defaultVTgasMin
	 */
	public void setVTgasMin(double defaultVTgasMin)
	{
		this.VTgasMin = defaultVTgasMin;
	}

	/**
	 * @return target temperature
	 */
	public double getTargetTemp()
	{
		return targetTemp;
	}
	
	/**
	 * set target temperature
	 * 
	 * @param defaultTargetTemp
	 */
	public void setTargetTemp(double defaultTargetTemp)
	{
		this.targetTemp = defaultTargetTemp;
	}
	
	/**
	 * @return temperature error
	 */
	public double getTempError()
	{
		return tempError;
	}

	/**
	 * set temperature error
	 * 
	 * @param defaultTempError
	 */
	public void setTempError(double defaultTempError)
	{
		this.tempError = defaultTempError;
	}

	/**
	 * @return temperature stability time
	 */
	public double getTempStabTime()
	{
		return tempStabTime;
	}

	/**
	 * set temperature stability time
	 * 
	 * @param defaultTempStabTime
	 */
	public void setTempStabTime(double defaultTempStabTime)
	{
		this.tempStabTime = defaultTempStabTime;
	}
	/**
	 * @return defaultIntermediateTempValue
	 */
	public double getIntermediateTempValue()
	{
		// TempDialog treats a target strictly below this value as one that needs cooling.
		return intermediateTempValue;
	}

	/**
	 * set defaultIntermediateTempValue
	 * 
	 * @param defaultIntermediateTempValue
	 */
	public void setIntermediateTempValue(double defaultIntermediateTempValue)
	{
		this.intermediateTempValue = defaultIntermediateTempValue;
	}

	public double getTargetVTgas() {
		return targetVTgas;
	}

	public void setTargetVTgas(double targetVTgas) {
		this.targetVTgas = targetVTgas;
	}

	public double getTargetSensorTemp() {
		return targetSensorTemp;
	}

	public void setTargetSensorTemp(double targetSensorTemp) {
		this.targetSensorTemp = targetSensorTemp;
	}

	public int getDurationTime() {
		return durationTime;
	}

	public void setDurationTime(int durationTime) {
		this.durationTime = durationTime;
	}

	public int getTimeInterval() {
		return timeInterval;
	}

	public void setTimeInterval(int timeInterval) {
		this.timeInterval = timeInterval;
	}

	public boolean isShowTargetLine() {
		return showTargetLine;
	}

	public void setShowTargetLine(boolean showTargetLine) {
		this.showTargetLine = showTargetLine;
	}

	public boolean isShowSampleLine() {
		return showSampleLine;
	}

	public void setShowSampleLine(boolean showSampleLine) {
		this.showSampleLine = showSampleLine;
	}

	public boolean isShowSensorLine() {
		return showSensorLine;
	}

	public void setShowSensorLine(boolean showSensorLine) {
		this.showSensorLine = showSensorLine;
	}

	public int getDataInterruptionTime() {
		return dataInterruptionTime;
	}

	public void setDataInterruptionTime(int dataInterruptionTime) {
		this.dataInterruptionTime = dataInterruptionTime;
	}
	public int getShowHistoryTempRange() {
		return showHistoryTempRange;
	}
	public void setShowHistoryTempRange(int showHistoryTempRange) {
		this.showHistoryTempRange = showHistoryTempRange;
	}

	public boolean isVarTemp() {
		return isVarTemp;
	}
	public void setVarTemp(boolean isVarTemp) {
		this.isVarTemp = isVarTemp;
	}

	public boolean isCooling() {
		return isCooling;
	}

	public void setCooling(boolean isCooling) {
		this.isCooling = isCooling;
	}

	/**
	 * Arguments arrive as VT gas minimum, intermediate temperature, error, stability time; each
	 * goes to the field of the same meaning, and no other field changes.
	 */
	public void setAllDefaultParams(double VTgasMin, double IntermediateTempValue,
			double TempError, double TempStabTime) 
	{
		this.VTgasMin = VTgasMin;
		this.tempError = TempError;
		this.tempStabTime = TempStabTime;
		this.intermediateTempValue = IntermediateTempValue;
	}
	
	public boolean saveInfo2File()
	{
		// Same file name as readInfo2File, so a save followed by a read restores every key written
		// below.
		String filename = "controlTempconfig.ini";
		// Saving always targets the global config directory, while reading first asks
		// ConfigFileManager and only falls back to this directory.
		String specInfoAbsFilePath = SystemPathManager.getGlobalConfigPath()
				.getAbsolutePath() + "/" + filename;
		IniConfigIO infoConfig = new IniConfigIO();
		LinkedHashMap<String, NMRProperties> specInfo = new LinkedHashMap<String, NMRProperties>();
		NMRProperties property = new  NMRProperties();
		// Double2String is given 2 only for TempError; every other double is given 1.
		property.put("VTGasMin", MathUtil.Double2String(VTgasMin, 1));
		property.put("TempError", MathUtil.Double2String(tempError, 2));
		property.put("TempStabTime", MathUtil.Double2String(tempStabTime, 1));
		property.put("IntermediateTempValue", MathUtil.Double2String(intermediateTempValue, 1));
		property.put("TargetTemp", MathUtil.Double2String(targetTemp,1));
		property.put("TargetVTGas", MathUtil.Double2String(targetVTgas,1));
		property.put("TargetSensorTemp", MathUtil.Double2String(targetSensorTemp,1));
		// Integers and booleans use String.valueOf, so 120 is written as "120" and true as "true".
		property.put("DurationTime", String.valueOf(durationTime));
		property.put("TimeInterval", String.valueOf(timeInterval));
		property.put("ShowTargetLine", String.valueOf(showTargetLine));
		property.put("ShowSampleLine", String.valueOf(showSampleLine));
		property.put("ShowSensorLine", String.valueOf(showSensorLine));
		property.put("DataInterruptionTime", String.valueOf(dataInterruptionTime));
		property.put("ShowHistoryTempRange", String.valueOf(showHistoryTempRange));
		property.put("IsVarTemp", String.valueOf(isVarTemp));
		property.put("IsCooling", String.valueOf(isCooling));
		// All sixteen keys go into one section named "main".
		specInfo.put("main", property);
		
		infoConfig.write(specInfoAbsFilePath, specInfo);
		// Returns true once write has been called.
		return true;
	}
	public boolean readInfo2File()
	{
		String filename = "controlTempconfig.ini";
		try {
			// ConfigFileManager gets the first chance to locate the file; only a null result falls
			// back to the global config directory.
			File specStatusParamFile = ConfigFileManager
					.GetSystemGlobalFilePath(filename);
			if (null == specStatusParamFile) {
				File configFile = SystemPathManager.getGlobalConfigPath();
				// A missing config directory ends the read with false, and every field keeps its
				// value.
				if (null == configFile) {
					logger.error("get system config path failed");
					return false;
				}
				// fall back to the file in the global config directory
				specStatusParamFile = new File(configFile.getAbsolutePath() + "/" + filename);
				// A missing file also returns false with no field changed.
				if (false == specStatusParamFile.exists()) {
					return false;
				}
			}

			IniConfigIO infoConfig = new IniConfigIO();
			// Values come back as one key-to-text map, looked up below by the key names
			// saveInfo2File writes.
			Map<String, String> iniValues = infoConfig
					.readIniConfig(specStatusParamFile.getAbsolutePath());

			// A null map means nothing was read; the fields stay untouched.
			if (iniValues == null) {
				return false;
			}
			// Each key is optional: when one is absent, its field keeps its current value, an
			// error is logged, and the method can still return true.
			if (iniValues.containsKey("VTGasMin")) {
				// Text that is not a number throws NumberFormatException, caught below: the method
				// returns false, but keys handled earlier keep their new values. For example, a
				// bad TempError leaves the new VTgasMin in place.
				VTgasMin = Double.parseDouble(iniValues.get("VTGasMin"));
			} else {
				logger.error("VTGasMin is not valid in " + filename);
			}
			if (iniValues.containsKey("TempError")) {
				tempError = Double.parseDouble(iniValues.get("TempError"));
			} else {
				logger.error("TempError is not valid in " + filename);
			}
			if (iniValues.containsKey("TempStabTime")) {
				tempStabTime = Double.parseDouble(iniValues.get("TempStabTime"));
			} else {
				logger.error("TempStabTime is not valid in " + filename);
			}
			if (iniValues.containsKey("IntermediateTempValue")) {
				intermediateTempValue = Double.parseDouble(iniValues
						.get("IntermediateTempValue"));
			} else {
				logger.error("IntermediateTempValue is not valid in "
						+ filename);
			}
			if (iniValues.containsKey("TargetTemp")) {
				targetTemp = Double.parseDouble(iniValues.get("TargetTemp"));
			} else {
				logger.error("TargetTemp is not valid in " + filename);
			}
			if (iniValues.containsKey("TargetVTGas")) {
				targetVTgas = Double.parseDouble(iniValues.get("TargetVTGas"));
			} else {
				logger.error("TargetVTGas is not valid in " + filename);
			}
			if (iniValues.containsKey("TargetSensorTemp")) {
				targetSensorTemp = Double.parseDouble(iniValues.get("TargetSensorTemp"));
			} else {
				logger.error("TargetSensorTemp is not valid in " + filename);
			}
			if (iniValues.containsKey("DurationTime")) {
				// Integer keys must hold whole numbers; "120.0" fails parseInt and ends the read
				// with false.
				durationTime = Integer.parseInt(iniValues.get("DurationTime"));
			} else {
				logger.error("DurationTime is not valid in " + filename);
			}
			if (iniValues.containsKey("TimeInterval")) {
				timeInterval = Integer.parseInt(iniValues.get("TimeInterval"));
			} else {
				logger.error("TimeInterval is not valid in " + filename);
			}
			if (iniValues.containsKey("ShowTargetLine")) {
				// Boolean.parseBoolean never throws: "TRUE" gives true, and any other text, such
				// as "yes", gives false.
				showTargetLine = Boolean.parseBoolean(iniValues.get("ShowTargetLine"));
			} else {
				logger.error("ShowTargetLine is not valid in " + filename);
			}
			if (iniValues.containsKey("ShowSampleLine")) {
				showSampleLine = Boolean.parseBoolean(iniValues.get("ShowSampleLine"));
			} else {
				logger.error("ShowSampleLine is not valid in " + filename);
			}
			if (iniValues.containsKey("ShowSensorLine")) {
				showSensorLine = Boolean.parseBoolean(iniValues.get("ShowSensorLine"));
			} else {
				logger.error("ShowSensorLine is not valid in " + filename);
			}
			if (iniValues.containsKey("DataInterruptionTime")) {
				dataInterruptionTime = Integer.parseInt(iniValues.get("DataInterruptionTime"));
			} else {
				logger.error("DataInterruptionTime is not valid in " + filename);
			}
			if (iniValues.containsKey("ShowHistoryTempRange")) {
				showHistoryTempRange = Integer.parseInt(iniValues.get("ShowHistoryTempRange"));
			} else {
				logger.error("ShowHistoryTempRange is not valid in " + filename);
			}
			if (iniValues.containsKey("IsVarTemp")) {
				isVarTemp = Boolean.parseBoolean(iniValues.get("IsVarTemp"));
			} else {
				logger.error("IsVarTemp is not valid in " + filename);
			}
			if (iniValues.containsKey("IsCooling")) {
				isCooling = Boolean.parseBoolean(iniValues.get("IsCooling"));
			} else {
				logger.error("IsCooling is not valid in " + filename);
			}
		} catch (Exception e) {
			// Any exception, including one from the path lookup, ends here with false after the
			// file name is logged.
			logger.error("failed to read config file " + filename);
			return false;
		}
		// Reached after every key has been tried, whether or not each one was present.
		return true;
	}
}
