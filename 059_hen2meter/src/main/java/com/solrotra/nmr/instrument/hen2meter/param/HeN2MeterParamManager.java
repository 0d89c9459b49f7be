/*
 * Keeps the helium and nitrogen meter parameters, their level history and the fill log in one
 * process-wide instance. initParams loads the parameter set from the magnets directory, copying a
 * bundled default when needed, and mirrors it into the activeParam string map; init then loads the
 * He and N2 record CSV files into a date-to-level map and a HeN2Record list per type. Console
 * replies arrive through handleHeParam and handleN2Param, which copy reported values into the
 * parameter set and activeParam, append level readings to the CSV through saveRecord, raise
 * per-operation receive flags, notify PropertyChangeListeners and rewrite the parameter file. Only
 * getInstance is synchronized; the shared maps and lists are plain collections.
 */
package com.solrotra.nmr.instrument.hen2meter.param;

import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecomm.params.HeCorParam;
import com.solrotra.nmr.consolecomm.params.HeParam;
import com.solrotra.nmr.consolecomm.params.N2Param;
import com.solrotra.nmr.consolecomm.status.SpectrometerStatus;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.hen2meter.Activator;
import com.solrotra.nmr.instrument.hen2meter.manager.HeN2MeterManager;
import com.solrotra.nmr.instrument.hen2meter.status.HeN2MeterStatus;
import com.solrotra.nmr.io.datainout.commonwrite.WNMRParamWriter;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sysparameter.manage.SysParameters;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.slf4j.Logger;

public class HeN2MeterParamManager {
	
	private static Logger log = LoggerFactory.getLogger(HeN2MeterParamManager.class);
	
	/**
	 * Created lazily by getInstance; the private constructor keeps this the only instance.
	 */
	private static HeN2MeterParamManager instance = null;
	/**
	 * String form of each parameter keyed by its name, filled from hen2Param by
	 * loadActiveParamFromParameters; values staged with saveToActiveParam live only here until a
	 * device reply copies them into hen2Param or a failed reply reloads the map.
	 */
	private Map<String, String> activeParam = new HashMap<String, String>();
	
	/**
	 * Static and read from the file by initParams; while it is null, getNonGlobalParamsSet retries
	 * the load.
	 */
	private static ParameterSet hen2Param = null;
	
	// Record queue, key = date , value = level
	private Map<Date, String> heLevelRecords = new LinkedHashMap<Date, String>();
	/**
	 * Insertion-ordered, so iteration follows file order and then save order; two readings in the
	 * same second share one Date key, so the map keeps the later level while the record lists keep
	 * both.
	 */
	private Map<Date, String> n2LevelRecords = new LinkedHashMap<Date, String>();
	
	/**
	 * Full records per type, including the He resistance and current arrays; getRecordListDesc
	 * reverses this append order.
	 */
	private List<HeN2Record> heRecords = new LinkedList<HeN2Record>();
	private List<HeN2Record> n2Records = new LinkedList<HeN2Record>();

	/**
	 * Only read and written through isSendHeMonitorData and setSendHeMeasureDataFlag in this
	 * class.
	 */
	private boolean sendHeMonitorDataFlag = true;
	/**
	 * Holds two paired lists, heMonitorResData and heMonitorCurData, created in init;
	 * addHeMonitorCurData grows them together and the next He saveRecord writes them into the CSV
	 * line and clears them.
	 */
	Map<String, List<String>> heMonitorData = new LinkedHashMap<String, List<String>>();
	/**
	 * Per-operation flags set to true when the matching device reply is handled; a name never set
	 * reads as false.
	 */
	Map<String, Boolean> heN2RecvDataFlag = new LinkedHashMap<String, Boolean>();
	
	// Property change listeners for param changed
	protected PropertyChangeSupport listeners = new PropertyChangeSupport(this);
	
	// last Record
	private String lastHeRecordTime = "";
	/**
	 * Placeholder returned until a He record is loaded or saved.
	 */
	private String lastHeRecordLevel ="-.-";
	private String lastHeParam = "";
	private String lastN2RecordTime = "";
	private String lastN2RecordLevel ="-.-";
	private String lastN2Param = "";
	
	/**
	 * Empty until initParams resolves the file; while it is empty the handlers skip writing the
	 * parameter file.
	 */
	private String paramFilePath = "";
	
	// flag true=reading false=reading finished
	private boolean readingHelevelFlag = false;
	
	/**
	 * Only stored and returned through setHeParam and getHeParam here.
	 */
	private HeParam heParam = null;

	/**
	 * Holds the last level-read reply as either a HeParam or a HeCorParam; getHeParamRes turns it
	 * into a HeCorParam.
	 */
	private Object heParamRes = null;
	
	/**
	 * When true, the next He record is written with an &auto suffix and the flag is cleared.
	 */
	private boolean autoReading = false;
	
	/**
	 * Set from the file by loadRecords to the time of the last line carrying the &auto suffix.
	 */
	private String lastAutoReadTime = "";
	
	// record file max size
	private int maxRecordSize = 5*1024*1024; //5M
	
	// keep record file max size
	private int keepRecordSize = 1*1024*1024; //1M
	
	/**
	 * Singleton
	 */
	private HeN2MeterParamManager() {
	}

	/**
	 * Lazy creation under the class lock, so concurrent first calls still get one instance.
	 */
	public static synchronized HeN2MeterParamManager getInstance() {
		if (instance == null) {
			instance = new HeN2MeterParamManager();
		}
		return instance;
	}

	/**
	 * Init parameters
	 * Load the parameter file from system path
	 */
	public void initParams() {
		// Any exception is only logged; hen2Param may stay null, and the next
		// getNonGlobalParamsSet call then tries again.
		try {
			String instrModel = NMRGlobal.getInstance().getConsoleVersion();
			
			File paramFile = ConfigFileManager.getMagnetsFilePath(instrModel,
					HeN2MeterParamUtil.getFileName());
			
			// Copy default parameter file to system path
			if (paramFile == null) {
				// No file for this console version yet: copy the bundled default into the magnets
				// directory and look it up again.
				ConfigFileManager.copyFileToSystemPath(Activator.class,
						"/resources/params/" + HeN2MeterParamUtil.getFileName(), SystemPathManager.getMagnetsPath(instrModel).getAbsolutePath(), true);
				paramFile = ConfigFileManager.getMagnetsFilePath(instrModel,
						HeN2MeterParamUtil.getFileName());
			}
			
			paramFilePath = paramFile.getAbsolutePath();
			// A null result means the file could not be read as a parameter set.
			hen2Param = SysParameters.getInstance().readParaSetFromFile("hen2", paramFilePath, "HeN2MeterParam.xml");
			if( hen2Param == null) {
				// An unreadable file is deleted and replaced with the bundled default, so its
				// stored values give way to the defaults.
				File file = new File(paramFilePath);
				if(file.exists()) {
					file.delete();
				}
				
				ConfigFileManager.copyFileToSystemPath(Activator.class,
						"/resources/params/" + HeN2MeterParamUtil.getFileName(), SystemPathManager.getMagnetsPath(instrModel).getAbsolutePath(), true);
				hen2Param = SysParameters.getInstance().readParaSetFromFile("hen2", paramFilePath, "HeN2MeterParam.xml");
				if(hen2Param == null) {
					// Still unreadable after the reset: activeParam is left as it was and the
					// group is not registered.
					log.error("HeN2Meter Parameter file does not exist.");
					return;
				}
			}
			// activeParam is filled before the group is registered, so both start from the same
			// file values.
			loadActiveParamFromParameters();
			SysParameters.getInstance().addGroup(hen2Param, paramFilePath, true,true, "HeN2MeterParam.xml");
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error("Failed to init he N2 meter parameters.");
		}		
	}

	/**
	 * Get none global parameter-set
	 * Access status like HeN2MeterParamManager.getInstance().getNonGlobalParamsSet().getParameter("paramName")
	 * @return
	 */
	public ParameterSet getNonGlobalParamsSet() {
		// Loads on demand, so callers need not call initParams first; the result can still be null
		// if loading fails.
		if (hen2Param == null) {
			initParams();
		}
		return hen2Param;
	}

	/**
	 * Register the listeners for parameter changed
	 * @param listener
	 */
	public void addParamListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	/**
	 * UnRegister the listeners for parameter changed
	 * @param listener
	 */
	public void removeParamListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	/**
	 * Handle the He parameters command both sent and set
	 * @param heParam
	 */
	public void handleHeParam(HeParam heParam) {

		// 返回0表示失败
		if(heParam.result==0) {
			// A result of 0 marks a failed operation: reloading activeParam from hen2Param
			// discards values staged on the settings side, and the return skips the parameter-file
			// write.
			log.error("failed to operate he meter("+heParam.result+")");
			//  复位到setting界面修改之前的参数
			loadActiveParamFromParameters();
			return;
		}

		// Each handled operation type raises its own receive flag; every path except 1 falls
		// through to the parameter-file write below.
		switch (heParam.operationType) {
			// He level read result
			case 1:
				// The reply is kept for getHeParamRes; with readingHelevelFlag set it is only
				// stored and saving is left to a later setAndSaveHelevel call. The return skips
				// the final file write because setAndSaveHelevel writes the file itself.
				setHeParamRes(heParam);
				if(!readingHelevelFlag) {
					setAndSaveHelevel(getHeParamRes());
				}

				return;

			// Store the active calibration parameters after He set calibrate
			case 3:
				// The device confirmed the set, so the staged activeParam values become the stored
				// parameters; HeSetCalibration is raised only when helowpercentage could be
				// stored.
				if (hen2Param.contains("hehighresistor")
						&& activeParam.containsKey("hehighresistor")) {
					hen2Param.getParameter("hehighresistor").setValue(
							activeParam.get("hehighresistor"));
				}else{
					log.error("failed to save he level param hehighresistor");
				}
				if (hen2Param.contains("helowresistor")
						&& activeParam.containsKey("helowresistor")) {
					hen2Param.getParameter("helowresistor").setValue(
							activeParam.get("helowresistor"));
				}else{
					log.error("failed to save he level paramhelowresistor");
				}
				if (hen2Param.contains("hehighpercentage")
						&& activeParam.containsKey("hehighpercentage")) {
					hen2Param.getParameter("hehighpercentage").setValue(
							activeParam.get("hehighpercentage"));
				}else{
					log.error("failed to save he level paramhehighpercentage");
				}
				if (hen2Param.contains("helowpercentage")
						&& activeParam.containsKey("helowpercentage")) {
					hen2Param.getParameter("helowpercentage").setValue(
							activeParam.get("helowpercentage"));
					setHeN2RecvDataFlag("HeSetCalibration",true);
				}else{
					log.error("failed to save he level paramhelowpercentage");
				}
			
				break;
			
			// Save the He calibrated parameters
			case 5:
				// Values reported by the device go into both hen2Param and activeParam so the
				// settings view and the file agree.
				if (hen2Param.contains("hehighresistor")) {
					hen2Param.getParameter("hehighresistor").setValue(
							heParam.highResistor);
					activeParam.put("hehighresistor",
							String.valueOf(heParam.highResistor));
				}else{
					log.error("failed to save he level param");
				}
				if (hen2Param.contains("helowresistor")) {
					hen2Param.getParameter("helowresistor").setValue(
							heParam.lowResistor);
					activeParam.put("helowresistor",
							String.valueOf(heParam.lowResistor));
				}else{
					log.error("failed to save he level param");
				}
				if (hen2Param.contains("hehighpercentage")) {
					hen2Param.getParameter("hehighpercentage").setValue(
							heParam.highPercent);
					activeParam.put("hehighpercentage",
							String.valueOf(heParam.highPercent));
				}else{
					log.error("failed to save he level param");
				}
				if (hen2Param.contains("helowpercentage")) {
					hen2Param.getParameter("helowpercentage").setValue(
							heParam.lowPercent);
					activeParam.put("helowpercentage",
							String.valueOf(heParam.lowPercent));
				}else{
					log.error("failed to save he level param");
				}
				// Old value -1 and new value 1 always differ, so PropertyChangeSupport delivers
				// the event on every reply.
				listeners.firePropertyChange("he_get_calibrate", -1, 1);
				setHeN2RecvDataFlag("HeGetCalibration",true);
				break;
			
			// He measure parameters set
			case 7:
				// Only raises the flag; no parameter changes, but the parameter file is still
				// rewritten below.
				setHeN2RecvDataFlag("HeSetMeasureParam",true);

				break;

			case 9:
				// hemaxcurrent and hemaxtime are put into activeParam even when hen2Param lacks
				// them.
				if (hen2Param.contains("hemaxcurrent")) {
					hen2Param.getParameter("hemaxcurrent").setValue(
							heParam.maxCurrent);
				}else{
					log.error("failed to save he level param");
				}
				if (hen2Param.contains("hemaxtime")) {
					hen2Param.getParameter("hemaxtime").setValue(
							heParam.maxMeterTime);
				}else{
					log.error("failed to save he level param");
				}
				//add Active Parameter
				activeParam.put("hemaxtime",String.valueOf(heParam.maxMeterTime));
				activeParam.put("hemaxcurrent",String.valueOf(heParam.maxCurrent));
				listeners.firePropertyChange("he_get_measure", -1, 1);
				setHeN2RecvDataFlag("HeGetMeasureParam",true);

				break;

			// Only raises the flag; the parameter file is still rewritten.
			case 15:

				setHeN2RecvDataFlag("HeSetAlarmValue",true);

				break;

			case 17:
				// The warning level is truncated to an int, e.g. 12.9 becomes 12, and the same
				// integer goes to activeParam.
				if (hen2Param.contains("healertvalue")) {
					hen2Param.getParameter("healertvalue").setValue(
							doubleToInt(heParam.warningLevel));
				}else{
					log.error("failed to save he level param");
				}
				activeParam.put("healertvalue", String.valueOf(doubleToInt(heParam.warningLevel)));
				listeners.firePropertyChange("he_get_warnval", -1, 1);
				setHeN2RecvDataFlag("HeGetAlarmValue",true);
				break;

			// Unlisted types change nothing but still cause the parameter file to be rewritten.
			default:
				break;
		}

		// Write parameter file
		WNMRParamWriter paramWriter = new WNMRParamWriter();
		// Writes the whole parameter set after any successful He reply other than a level read.
		if(paramFilePath.length() > 0) {
			paramWriter.saveParaSet(paramFilePath,hen2Param);
		}
	}

	/**
	 * 处理helevel参数
	 * @param heCorParam
	 */
	public void handleHeParam(HeCorParam heCorParam) {
		// Only a read result of type 1 is kept; unlike the HeParam path nothing is saved here, so
		// the level reaches the file only through setAndSaveHelevel.
		switch (heCorParam.operationType) { 
			// He level read result
			case 1:
				setHeParamRes(heCorParam);
				break;
		}
	}

	/**
	 * Clamps the level, appends it to the He CSV, copies level, current and resistor into
	 * hen2Param, refreshes the status objects, notifies listeners and rewrites the parameter file.
	 */
	public void setAndSaveHelevel(HeCorParam heCorParam){
		try {
			log.debug("save He record: He level=" + heCorParam.level
					+ " resistor=" + heCorParam.resistor);
			Parameter heParams = hen2Param.getParameter("helevel");
			// A max attribute on helevel overrides the default ceiling of 110; e.g. a reading of
			// 115 with no max attribute becomes 110.
			int maxLevel = 110;
			if( heParams.getAttribute("max") != null) {
				maxLevel = Integer.parseInt(heParams.getAttribute("max"));
			}

			// clamp to max level (default 110)
			if(heCorParam.level > maxLevel) {
				// The clamp changes the passed object, so the CSV line, helevel and any other
				// holder of this object all see the clamped value.
				heCorParam.level = maxLevel;
			}
			// The resistor becomes the third CSV column. Any exception in this block only skips
			// the record; the parameter updates below still run.
			HeN2MeterParamManager.getInstance().saveRecord(
					1,
					String.valueOf(heCorParam.level),
					String.valueOf(heCorParam.resistor));

		} catch (Exception e) {
			log.error("save he record fail!");
		}

		if (hen2Param.contains("helevel")) {
			hen2Param.getParameter("helevel").setValue(
					heCorParam.level);
		}else{
			log.error("failed to save he level param helevel");
		}

		if (hen2Param.contains("hecurrent")) {
			// The current is truncated to an int before it is stored.
			hen2Param.getParameter("hecurrent").setValue(
					doubleToInt(heCorParam.current));
		}else{
			log.error("failed to save he level param hecurrent");
		}

		if (hen2Param.contains("heresistor")) {
			hen2Param.getParameter("heresistor").setValue(
					heCorParam.resistor);
		}else{
			log.error("failed to save he level param heresistor");
		}

		// Update attributes
		HeN2MeterStatus.getInstance().updateStatus();
		HeN2MeterManager.getInstance().updateHeData();

		// Listeners are told only after hen2Param and both status objects are updated.
		listeners.firePropertyChange("he_readlevel_result", -1, 1);

		// Write parameter file
		WNMRParamWriter paramWriter = new WNMRParamWriter();
		if (paramFilePath.length() > 0) {
			paramWriter.saveParaSet(paramFilePath, hen2Param);
		}

	}

	/**
	 * Handle the N2 parameters command both sent and set
	 * @param n2Param
	 */
	public void handleN2Param(N2Param n2Param) {

		// Same failure handling as for He: staged activeParam values are reloaded from hen2Param
		// and no file is written.
		if(n2Param.result==0) {
			log.error("failed to operate n2 meter("+n2Param.result+")");
			//  复位到setting界面修改之前的参数
			loadActiveParamFromParameters();
			return;
		}

		switch (n2Param.operationType) {
			// Mirrors the He read path: clamp to the n2level max attribute (default 110), append
			// to the N2 CSV with the capacitor as third column, then store level and capacitor.
			case 1:
				try {
					log.debug("save N2 parameters record level=" + n2Param.level
							+ " capasitor=" + n2Param.capasitor);

					Parameter n2Params = hen2Param.getParameter("n2level");
					int maxLevel = 110;
					if( n2Params.getAttribute("max") != null) {
						maxLevel = Integer.parseInt(n2Params.getAttribute("max"));
					}

					// clamp to max level (default 110)
					if(n2Param.level > maxLevel) {
						n2Param.level = maxLevel;
					}

					HeN2MeterParamManager.getInstance().saveRecord(
							2,
							String.valueOf(n2Param.level),
							String.valueOf(n2Param.capasitor));

				} catch (Exception e) {
					log.error("save n2 record fail!");
				}

				// Save parameter to param file
				if (hen2Param.contains("n2level")) {
					hen2Param.getParameter("n2level").setValue(
							n2Param.level);
				}else{
					log.error("failed to save n2 level param n2level");
				}
				if (hen2Param.contains("n2capasitor")) {
					hen2Param.getParameter("n2capasitor").setValue(
							n2Param.capasitor);
				}else{
					log.error("failed to save n2 level param n2capasitor");
				}

				// Update attributes
				HeN2MeterManager.getInstance().updateN2Data();
				HeN2MeterStatus.getInstance().updateStatus();

				listeners.firePropertyChange("N2_readlevel_result", -1, 1);

				break;

			case 3:
				// Unlike He type 3, staged calibration values are not copied into hen2Param here;
				// only the flag is raised.
				setHeN2RecvDataFlag("N2SetCalibration",true);
				break;

			case 5:

				// Save parameter to param file
				if (hen2Param.contains("n2highcapasitor")) {
					// Device-reported calibration goes into both hen2Param and activeParam, each
					// key only when hen2Param has it.
					hen2Param.getParameter("n2highcapasitor").setValue(
							n2Param.highCapasitor);
					activeParam.put("n2highcapasitor", String.valueOf(n2Param.highCapasitor));
				}else{
					log.error("failed to save n2 level param n2highcapasitor");
				}
				if (hen2Param.contains("n2lowcapasitor")) {
					hen2Param.getParameter("n2lowcapasitor").setValue(
							n2Param.lowCapasitor);
					activeParam.put("n2lowcapasitor",  String.valueOf(n2Param.lowCapasitor));
				}else{
					log.error("failed to save n2 level param n2lowcapasitor");
				}
				if (hen2Param.contains("n2highpercentage")) {
					hen2Param.getParameter("n2highpercentage").setValue(
							n2Param.highPercent);
					activeParam.put("n2highpercentage",  String.valueOf(n2Param.highPercent));
				}else{
					log.error("failed to save n2 level param n2highpercentage");
				}
				if (hen2Param.contains("n2lowpercentage")) {
					hen2Param.getParameter("n2lowpercentage").setValue(
							n2Param.lowPercent);
					activeParam.put("n2lowpercentage",  String.valueOf(n2Param.lowPercent));
				}else{
					log.error("failed to save n2 level param n2lowpercentage");
				}


				listeners.firePropertyChange("N2_get_calibration_result", -1, 1);
				setHeN2RecvDataFlag("N2GetCalibration",true);
				break;

			case 7:
				// The property name is the operation type as text, here "7", rather than a named
				// event.
				listeners.firePropertyChange(
						Integer.toString(n2Param.operationType),
						-1, 1);
				setHeN2RecvDataFlag("N2SetInterValue",true);
				break;

			case 9:
				// Save parameter to param file
				if (hen2Param.contains("n2automeasureinterval")) {
					hen2Param.getParameter("n2automeasureinterval").setValue(
							n2Param.autoMeasureInterval);
				}else{
					log.error("failed to save n2 level param n2automeasureinterval");
				}

				activeParam.put("n2automeasureinterval",String.valueOf(n2Param.autoMeasureInterval));
				listeners.firePropertyChange("N2_get_automeasureinterval", -1, 1);
				setHeN2RecvDataFlag("N2GetInterValue",true);
				break;

			case 11:
				// Fires with property name "11", the operation type as text.
				listeners.firePropertyChange(
						Integer.toString(n2Param.operationType),
						-1, 1);

				setHeN2RecvDataFlag("N2SetAlarmValue",true);
				break;

			case 13:
				// Save parameter to param file
				if (hen2Param.contains("n2alertvalue")) {
					// Truncated to an int, e.g. 30.7 becomes 30, and the same integer goes to
					// activeParam.
					hen2Param.getParameter("n2alertvalue").setValue(
							doubleToInt(n2Param.warningLevel));
				}else{
					log.error("failed to save n2 level param n2alertvalue");
				}
				activeParam.put("n2alertvalue",(String.valueOf(doubleToInt(n2Param.warningLevel))));


				listeners.firePropertyChange("N2_get_warning_result", -1, 1);
				setHeN2RecvDataFlag("N2GetAlarmValue",true);
				break;

			default:
				break;
		}

		// Write parameter file
		WNMRParamWriter paramWriter = new WNMRParamWriter();
		// Written after every successful N2 reply, the level read included.
		if(paramFilePath.length() > 0) {
			paramWriter.saveParaSet(paramFilePath,hen2Param);
		}
	}

	//转换一下
	private int doubleToInt(double data){
		// A Java cast truncates toward zero: 12.9 gives 12 and -0.5 gives 0; values past the int
		// range become Integer.MAX_VALUE or Integer.MIN_VALUE.
		return (int) data;
	}

	public Map<Date, String> getRecord(int recordType) {
		// 1 is He and 2 is N2; any other type gives null, which loadRecords checks for.
		if(recordType == 1) {
			return heLevelRecords;
		}
		if(recordType == 2) {
			return n2LevelRecords;
		}
		
		return null;
	}
	
	/**
	 * Load the he or n2 level records from file
	 */
	private void loadRecords(int recordType) throws ParseException {

		// The record path depends on the console version, so each model keeps its own history.
		String instrModel = NMRGlobal.getInstance().getConsoleVersion();
		String recordPath = HeN2MeterParamUtil.getRecordName(
				SystemPathManager.getMagnetsPath(instrModel).getAbsolutePath(), recordType);
		
		if(recordPath == null) {
			log.error("record path is null!");
			return;
		}

		File file = new File(recordPath);
		if (!file.exists()) {
			log.error("record file does not exist!");
			return;
		}

		// Files above maxRecordSize (5 MiB) are split first, so only the newest part is loaded
		// under the original name.
		if(file.length() > maxRecordSize) {
			log.debug("start split file, file name = " + file.getName());
			splitFileForSize(file,recordType);
			file = new File(recordPath);
		}			

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(file.getAbsoluteFile()), "UTF-8"));
			
			String tmpString = null;

			DateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			Map<Date, String> records = getRecord(recordType);
			List<HeN2Record> recordList = getRecordList(recordType);
			HeN2Record heN2Record = null;
			if (records != null && recordList != null) {
				boolean header = true;
				Date date = null;
				String[] tmpParams = null;
				String param = null;


				while ((tmpString = reader.readLine()) != null) {
					// The first line is a header and is skipped.
					if(header) {
						header = false;
						continue;
					}
					tmpParams = tmpString.split(",");

					// Each line is time,level,param with optionally two semicolon lists; the time
					// must match yyyy-MM-dd HH:mm:ss, and a bad line throws into the catch,
					// stopping the load with earlier lines kept.
					date = formater.parse(tmpParams[0]);
					String level = tmpParams[1].trim();
					param = tmpParams[2].trim();
					// saveRecord writes auto readings as the level plus "&auto"; dropping the last
					// five characters removes that suffix, e.g. "78.5&auto" becomes "78.5".
					if(level.contains("&")){
						lastAutoReadTime = tmpParams[0];
						level = level.substring(0,level.length()-5);
					}
					records.put(date, level);
					heN2Record = new HeN2Record();
					heN2Record.setDate(formater.format(date));
					heN2Record.setLevel(level);
					heN2Record.setParam(param);
					// Only lines with exactly five fields carry the He resistance and current
					// lists; shorter lines leave them unset.
					if(tmpParams.length == 5) {
						String item1 = tmpParams[3].trim();
						String item2 = tmpParams[4].trim();
						double[] ds1 = strToList(item1);
						double[] ds2 = strToList(item2);
						heN2Record.setResistance(ds1);
						heN2Record.setCurrent(ds2);
					}
					recordList.add(heN2Record);

				}

				// Uses the last line read, with its raw level; saveLastRecord strips an &auto
				// suffix for He. With only a header line, date is still null, the format call
				// throws into the catch, and the last-record fields keep their defaults.
				saveLastRecord(recordType,formater.format(date),tmpParams[1].trim(), param);

			}else {
				log.error("records is null!");
			}

		}catch (Exception eNewBufferedReader)  {
			log.error("Failed to load N2/He Records.");
		} finally {
			if(reader != null) {
				try {
					reader.close();
				}catch (IOException eCloseReader) {
					eCloseReader.printStackTrace();
				}
			}
		}
	}


	/**
	 * Copies the file line by line into numbered part files, starts a new part whenever the
	 * current one grows past maxRecordSize - keepRecordSize, then replaces the original with the
	 * last part.
	 */
	private void splitFileForSize(File file,int recordType) {

		String fileName = file.getName();  //文件名(带后缀)
		// For a file named name.ext the parts are name_1.ext, name_2.ext and so on.
		String filename_1 = fileName.substring(0, fileName.lastIndexOf(".")); //文件名
		String filename_2 = fileName.substring(fileName.lastIndexOf(".")+1); //文件后缀名

		String fileParentPath = file.getParent(); // 父路径

		BufferedReader reader = null;
		BufferedWriter writer = null;

		try {
			reader = new BufferedReader(new FileReader(file));

			int index = 1;

			// Starts at the first free index, so parts left by earlier splits are not overwritten.
			File newFile = new File(fileParentPath, filename_1+"_"+index+"."+filename_2);
			while(newFile.exists()){
				index++;
				newFile = new File(fileParentPath, filename_1+"_"+index+"."+filename_2);
			}
			writer = new BufferedWriter(new FileWriter(newFile));
			

			String line = "";

			while ((line=reader.readLine()) != null) {
				writer.write(line);
				writer.newLine();


				// The limit is 5 MiB - 1 MiB = 4 MiB; each new part gets a header line so
				// loadRecords can skip it, while the first part inherits the original header as
				// its first copied line.
				if(newFile.length() > (maxRecordSize - keepRecordSize)) {

					writer.close();
					index++;

					newFile = new File(fileParentPath, filename_1+"_"+index+"."+filename_2);
					while(newFile.exists()){
						index++;
						newFile = new File(fileParentPath, filename_1+"_"+index+"."+filename_2);
					}


					writer = new BufferedWriter(new FileWriter(newFile));

					if(recordType == 1) {
						writer.write ("Time, He Level(%), Resistor(OHM)");
					} else if(recordType == 2) {
						writer.write ("Time, N2 Level(%), Resistor(pF)");
					}

					writer.newLine();
				}
			}
			reader.close();
			writer.close();
			// The last part holds the newest lines and takes the original name; the earlier parts
			// stay beside it.
			File lastSpliteFile = new File(fileParentPath, filename_1+"_"+index+"."+filename_2);
			boolean isDeleted =  file.delete();
			if(!isDeleted) {
				log.error("fail to delete file, file name = " + file.getName());
			}

			boolean isRenamed = lastSpliteFile.renameTo(file);
			if (!isRenamed) {
				log.error("fail to rename file, old file name = " + lastSpliteFile.getName() +
						", new file name = " + file.getName());
			}
		}catch(IOException e) {
			log.error("splitFileForSize error"+e.getMessage());
		}
	}


	/**
	 * Each semicolon-separated token must parse as a double; an empty token throws
	 * NumberFormatException.
	 */
	private double[] strToList(String item1) {
		// e.g. 258.854;258.92
		return Arrays.asList(item1.split(";")).stream().mapToDouble(Double::parseDouble).toArray();

	}

	/**
	 * Save the record to record file
	 * @param level
	 */
	private void saveRecord(int recordType, String level, String param) throws ParseException {
		// Create file if it does not exist
		String instrModel = NMRGlobal.getInstance().getConsoleVersion();
		// Appends one timestamped line to the type's CSV and then adds the same reading to the
		// in-memory map, list and last-record fields.
		String recordPath = HeN2MeterParamUtil.getRecordName(
				SystemPathManager.getMagnetsPath(instrModel).getAbsolutePath(), recordType);
		
		if(recordPath == null) {
			log.error("record path is null!");
			return;
		}
		
		File file = new File(recordPath);
		boolean newFile = false;
		// A newly created file needs the header line written before the first record.
		if (!file.exists()) {
			try {
				file.createNewFile();
				newFile = true;
			} catch (Exception e) {
				log.error("create record file fail:" + e.getMessage());
			}
		}

		if (file.exists() && file.isFile()) {
			
			// 5 MiB, the same size as maxRecordSize; at or above it the file is renamed to a
			// numbered backup, and newFile turns true once the path is free, so a fresh file with
			// a header is started.
			long maxM = 1024l * 5 * 1024;
			long fileSize = file.length();
			if(fileSize >= maxM) {
				//备份文件
				renameFile(file);
				newFile = !file.exists();

			}
			
			FileWriter fileWriter;
			try {
				// Opened in append mode, so existing lines are kept.
				fileWriter = new FileWriter(recordPath, true);
				if(newFile) {
					if(recordType == 1) {
						fileWriter.write ("Time, He Level(%), Resistor(OHM)\n");
					}else {
						fileWriter.write("Time,N2 Level(%), capacitor(pF)\n");
					}
				}
				SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = new Date();
				String dateTime = dateFormater.format(date);


				// Write date,level to csv file
				// add a resistor,current for get-recorded,
				if(recordType == 1) {
					// autoReading tags only the next He line and is then cleared, so each
					// setAutoReading(true) marks one record.
					if(autoReading){
						fileWriter.write(dateTime+","+level+"&auto,"+param);
						autoReading = false;

					}
					else{
						fileWriter.write(dateTime+","+level+","+param);
					}
					List<String> resData = heMonitorData.get("heMonitorResData");
					List<String> curData = heMonitorData.get("heMonitorCurData");

					// The monitor lists are written only when both are non-empty, giving the five
					// fields that loadRecords turns back into arrays; otherwise the line has three
					// fields.
					if(resData!= null && resData.size() >0 && curData!= null && curData.size() >0) {
						fileWriter.write("," + String.join(";",resData) + "," + String.join(";",curData));
					}
					setHeN2RecvDataFlag("HeReadLeave",true);
				}
				else{
					fileWriter.write(dateTime+","+level+","+param);
					setHeN2RecvDataFlag("N2ReadLeave",true);

				}
				fileWriter.write("\n");

				
				fileWriter.close();
				
				// Save record to queue
				Map<Date, String> records = getRecord(recordType);
				// The in-memory state changes only after the line has been written and the file
				// closed.
				records.put(date, level);
				saveLastRecord(recordType, dateTime, level, param);


				// Save record to Records
				List<HeN2Record> heN2Records = getRecordList(recordType);
				HeN2Record heN2Record = new HeN2Record();
				heN2Record.setDate(dateTime);
				heN2Record.setLevel(level);
				heN2Record.setParam(param);
				if(recordType == 1) {
					// Requires init to have created both monitor lists; they are emptied here so
					// the next He reading starts collecting afresh.
					heN2Record.setCurrent(heMonitorData.get("heMonitorCurData").stream()
							.mapToDouble(Double::parseDouble).toArray());
					heN2Record.setResistance(heMonitorData.get("heMonitorResData").stream()
							.mapToDouble(Double::parseDouble).toArray());
					heMonitorData.get("heMonitorResData").clear();
					heMonitorData.get("heMonitorCurData").clear();
				}

				heN2Records.add(heN2Record);
			} catch (Exception e) {
				log.error("write record fail:" + e.getMessage());
			}
		} else {
			log.error("File :" + file + " is not exist!");
		}
	}
	



	/**
	 * Init Records
	 */
	public void init() {
		// The monitor lists are created here, so addHeMonitorCurData and a He saveRecord depend on
		// init having run.
		try {
			loadRecords(2);
			loadRecords(1);
			heMonitorData.put("heMonitorCurData", new LinkedList<>());
			heMonitorData.put("heMonitorResData", new LinkedList<>());
		} catch (ParseException e) {
			log.error("parse record file fail:"+e.getMessage());
		}
	}

	/**
	 *  Method to save the active param to He N2 manager
	 * @param name
	 * @param value
	 */
	public void saveToActiveParam(String name, String value) {
		// Stages a value without touching hen2Param; only a He calibration-set reply copies staged
		// values in, and a failed reply discards them by reloading.
		log.info("put param to activeParam (" +name+":"+value+")");
		activeParam.put(name, value);
	}

	/**
	 *  Method to get the active param saved in He N2 manager
	 * @param name
	 * @return
	 */
	public String getActiveParam(String name) {
		// Returns an empty string for an unknown name, whereas getParamValue throws.
		if (activeParam.containsKey(name)) {
			return activeParam.get(name);
		}
		return "";
	}
	
	/**
	 * load all the active params from parameters
	 */
	public void loadActiveParamFromParameters() {
		// Overwrites every key present in hen2Param and leaves keys only set through
		// saveToActiveParam; a value whose string form fails is stored as "0". hen2Param must
		// already be loaded.
		List<Parameter> paramList = hen2Param.getParameters();
		String value = "0";
		for (Parameter param : paramList) {
			try {
				value = param.getStringValue();
			} catch (Exception e) {
				log.error("Can not parse param (" + param.getName() + ":"
						+ param.getValue() + ")");
				value = "0";
			}
			activeParam.put(param.getName(), value);
		}
	}
	
	/**
	 * Save the last Record
	 * @param recordType
	 */
	private void saveLastRecord(int recordType, String date, String level, String param) {
		// A non-empty level is parsed as a float and pushed to SpectrometerStatus; a non-numeric
		// level throws to the caller after the time, level and param fields are already set.
		if(recordType == 1) {
			lastHeRecordTime = date;
			if(level.contains("&"))
				level = level.substring(0,level.length()-5);
			lastHeRecordLevel = level;
			lastHeParam = param;

			if(!level.isEmpty()){
				SpectrometerStatus.getInstance().setCurrHeLevel(Float.parseFloat(level));

			}
		} else {
			lastN2RecordTime = date;
			lastN2RecordLevel = level;
			lastN2Param = param;
			if(!level.isEmpty()){
				SpectrometerStatus.getInstance().setCurrN2Level(Float.parseFloat(level));

			}
		}
 	}

 	/**
 	 * Any type other than 1 is treated as N2, here and in getLastRecordLevel.
 	 */
 	public String getLastRecordTime(int recordType) {
 		if(recordType == 1) {
 			return lastHeRecordTime;
 		}else {
 			return lastN2RecordTime;
 		}
 	}

 	public String getLastRecordLevel(int recordType) {
 		if(recordType == 1) {
 			return lastHeRecordLevel;
 		}else {
 			return lastN2RecordLevel;
 		}
 	}

 	/**
	 * Get the parameter value
	 * @param param
	 * @return
	 * @throws Exception
	 */
 	public String getParamValue(String param) throws Exception {
 		// Looks only in activeParam, so staged values are returned even before a device reply
 		// confirms them.
 		if(activeParam.containsKey(param)) {
 			return activeParam.get(param);
 		}
 		else throw new Exception("No Param");
 	}

	/**
	 *  Get the last He Record Level
	 * @return
	 */
	public String getLastHeRecordLevel() {
		return lastHeRecordLevel;
	}

	/**
	 *  Get the last He Record Time
	 * @return
	 */
	public String getLastHeRecordTime() {
		return lastHeRecordTime;
	}
	
	/**
	 * Get N2 measure interval time
	 */
	public int getN2IntervalTime() {
		// Goes through getNonGlobalParamsSet so the parameter file loads on demand; -1 signals
		// that n2automeasureinterval is missing, and the value must be held as an Integer for the
		// cast.
		Parameter n2IntervalParam = HeN2MeterParamManager.getInstance().getNonGlobalParamsSet().getParameter("n2automeasureinterval");
		if(n2IntervalParam == null){
			return -1;
		}
		return (Integer)n2IntervalParam.getValue();
	}
	
	/**
	 * Add the filling record to the fill record excel file
	 * 	 Write Filling record to excel
	 * @param data
	 * @param recordType
	 * @return
	 */
	public boolean addFillRecord2Excel(String[] data, int recordType) {
		
		// Only types 1 (He) and 2 (N2) have a sheet.
		if(data == null || recordType< 1 ||recordType > 2) {
			return false;
		}
		
		String instrModel = NMRGlobal.getInstance().getConsoleVersion();
		// One workbook per console model holds the He and N2 fill logs.
		String recordPath = SystemPathManager.getMagnetsPath(instrModel).getAbsolutePath()+"/Fill_Record.xls";
		
		File file = new File(recordPath);
		
			WritableWorkbook wwb = null;
			Workbook wb=null;
		try {
			// Create Fill Record file if not exist
			if (!file.exists()) {
					// A new workbook gets a He sheet at index 0 with a header row and column
					// widths, and a copy for N2 at index 1, so recordType - 1 picks the sheet.
					file.createNewFile();
				    wwb = Workbook.createWorkbook(file);

				    WritableSheet sheet = wwb.createSheet("He Fill Record", 0);
					Label liquid = new Label(0, 0, "Liquid");
					Label date = new Label(1, 0, "Date");
					Label volume = new Label(2, 0, "Volume(L)");
					Label unitPrice = new Label(3, 0, "Unit Price(/L)");
					Label cost = new Label(4, 0, "Cost");
					Label name = new Label(5, 0, "Name");
					Label comment = new Label(6, 0, "Comment");

					sheet.setColumnView(1, 15);
					sheet.setColumnView(2, 10);
					sheet.setColumnView(3, 12);
					sheet.setColumnView(4, 13);
					sheet.setColumnView(5, 14);
					sheet.setColumnView(6, 50);
					sheet.setColumnView(6, 50);


					sheet.addCell(liquid);
					sheet.addCell(date);
					sheet.addCell(volume);
					sheet.addCell(unitPrice);
					sheet.addCell(cost);
					sheet.addCell(name);
					sheet.addCell(comment);

					// The copy carries the header row, so both sheets share the same columns.
					wwb.copySheet(0, "N2 Fill Record", 1);

					sheet = wwb.getSheet(1);

					sheet.setColumnView(1, 15);
					sheet.setColumnView(2, 10);
					sheet.setColumnView(3, 12);
					sheet.setColumnView(4, 13);
					sheet.setColumnView(5, 14);
					sheet.setColumnView(6, 50);
					
					wwb.write();
					wwb.close();
			}
			
			// The used rows, header included, give the next free row; a sheet with a header and
			// two entries has 3 rows, so the new row goes at index 3.
			wb = Workbook.getWorkbook(file);
			Sheet sheet = wb.getSheet(recordType - 1);
			int rowNum = sheet.getRows(); 

			// Append records
			wwb = Workbook.createWorkbook(file, wb);
			WritableSheet sheet1 = wwb.getSheet(recordType - 1);
			// data[j] goes to column j, so its order must follow the header: Liquid, Date, Volume,
			// Unit Price, Cost, Name, Comment.
			for (int j = 0; j < data.length; j++) {
				Label label = new Label(j, rowNum, data[j]);
				sheet1.addCell(label);
			}
			
			wwb.write();
			return true;
			
		}catch (java.io.IOException e) {
			// Any IOException is reported as the file being held open.
			log.error("Fill_Record was opened.");
			NMRLog.error("Failed to add filling record,the record file has been opened.");
			return false;
		}catch (Exception e) {
			log.error("the structure of fill record maybe destroyed");
			NMRLog.error("Failed to add filling record.");
			return false;
		}finally {
			try {
				if(wwb != null) {
					wwb.close();
				}
				if(wb != null) {
					wb.close();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the live list, not a copy, so callers see later additions.
	 */
	public List<HeN2Record> getRecordList(int recordType) {
		if(recordType == 1) {
			return heRecords;
		}
		if(recordType == 2) {
			return n2Records;
		}

		return null;
	}

	/**
	 * sort desc
	 * @param recordType
	 * @return
	 */
	public List<HeN2Record> getRecordListDesc(int recordType) {
		// A reversed copy of the append order; changing it leaves the stored list untouched.
		if(recordType == 1) {
			List<HeN2Record> sortHeRecords = new ArrayList<>();
			sortHeRecords.addAll(heRecords);
			Collections.reverse(sortHeRecords);
			return sortHeRecords;
		}
		if(recordType == 2) {
			List<HeN2Record> sortN2cords = new ArrayList<>();
			sortN2cords.addAll(n2Records);
			Collections.reverse(sortN2cords);
			return sortN2cords;
		}

		return null;
	}

	/**
	 * Keeps records younger than the given number of whole days; other types give null.
	 */
	public List<HeN2Record> getRecordListByTime(int recordType,int days) {
		if(recordType == 1) {
			return getRecords(heRecords, days);
		}
		if(recordType == 2) {
			return getRecords(n2Records, days);
		}

		return null;
	}

	private List<HeN2Record> getRecords(List<HeN2Record> heRecords, int days) {
		List<HeN2Record> records = new LinkedList<>();
		for( HeN2Record record:heRecords) {
			if(isOkRecord(record.getDate(),days)) {
				records.add(record);
			}
		}
		return records;
	}

	private boolean isOkRecord(String date,int days) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date recordData = format.parse(date);
			// Elapsed whole days, truncated: a record 36 hours old gives 1, so it passes for days
			// = 2 but not for days = 1.
			int diffDays =(int) ((new Date().getTime() - recordData.getTime()) / (1000 * 60 * 60 * 24));
			if(diffDays < days) {
				return true;
			}else
				return false;
		} catch (ParseException e) {
			// A record whose time cannot be parsed is left out.
			return false;
		}

	}

	public String getLastN2RecordTime() {
		return lastN2RecordTime;
	}

	public String getLastN2RecordLevel() {
		return lastN2RecordLevel;
	}

	public String getLastHeParam() {
		return lastHeParam;
	}

	public String getLastN2Param() {
		return lastN2Param;
	}


	// Rename the full record file to a numbered backup
	private void renameFile(File curentFile) {
		if (curentFile.exists()) {
			File parentFile = curentFile.getParentFile();
			String filename = curentFile.getName();
			// The extension is dropped and a number plus .csv appended, e.g. name.csv becomes
			// name1.csv, or name2.csv when that exists.
			filename = filename.substring(0, filename.lastIndexOf("."));
			String fileType = ".csv";
			// the first numbered backup name not yet taken
			int i = 1;
			String renamePath = parentFile.getAbsolutePath() + "/" + filename + i + fileType;
			while (new File(renamePath).exists()) {
				i++;
				renamePath = parentFile.getAbsolutePath() + "/" + filename + i + fileType;
			}

			// The renameTo result is not checked here; saveRecord decides on a header by testing
			// whether the original path is gone.
			curentFile.renameTo(new File(renamePath)) ;
		}
	}

	/**
	 * Clears only when both lists hold data; if either is empty neither is cleared.
	 */
	public void clearHeMonitorData() {
		List<String> resData = heMonitorData.get("heMonitorResData");
		List<String> curData = heMonitorData.get("heMonitorCurData");

		if(resData!= null && !resData.isEmpty() && curData!= null && !curData.isEmpty()) {
			heMonitorData.get("heMonitorResData").clear();
			heMonitorData.get("heMonitorCurData").clear();
		}
	}

	/**
	 * Adds one resistance and one current value together so the lists stay paired; init must have
	 * created them.
	 */
	public void addHeMonitorCurData(String resData,String curData) {
		heMonitorData.get("heMonitorResData").add(resData);
		heMonitorData.get("heMonitorCurData").add(curData);
	}

	/**
	 * Returns copies of the lists, so callers cannot change the stored data through the result.
	 */
	public Map<String,List<String>> getHeMonitorData() {
		Map<String,List<String>> res = new LinkedHashMap<>();
		Iterator iterator = heMonitorData.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String,List<String>> entry =(Map.Entry)iterator.next();
			List<String> resList = new ArrayList<>();
			resList.addAll(entry.getValue());
			res.put(entry.getKey(),resList);
		}
		return res;
	}

	public boolean isSendHeMonitorData() {
		return sendHeMonitorDataFlag;
	}
	public void setSendHeMeasureDataFlag(boolean flag) {
		sendHeMonitorDataFlag = flag;
	}

	/**
	 * 设置helium和nitrogen recvData 的标志
	 * @param type
	 * @param flag
	 */
	public void setHeN2RecvDataFlag(String type,boolean flag) {
		 // Within this class flags are only ever set to true; setting them back to false is left
		 // to callers.
		 heN2RecvDataFlag.put(type,flag);
	}

	/**
	 * 判断helium和nitrogen 参数数据是否更新
	 * @param type
	 * @return
	 */
	public boolean getHeNeRecvDataFlag(String type) {
		// A type never set reads as false.
		if(heN2RecvDataFlag.containsKey(type)){
			return heN2RecvDataFlag.get(type);
		}else
			return false;
	}

	/**
	 * 获取读helevel标志位
	 * @return
	 */
	public boolean getReadingHelevelFlag() {
		return readingHelevelFlag;
	}

	public void setReadingHelevelFlag(boolean readingFlag) {
		this.readingHelevelFlag = readingFlag;
	}

	public HeParam getHeParam() {
		return this.heParam;
	}

	/**
	 * 更新 he活动状态
	 * @param heParam
	 */
	public void setHeParam(HeParam heParam) {
		this.heParam = heParam;
	}

	public void setAutoReading(boolean autoReading) {
		this.autoReading =autoReading;
	}

	public boolean isAutoReading() {
		return this.autoReading;
	}
	public String getLastAutoReadTime() {
		return lastAutoReadTime;
	}

	public void setLastAutoReadTime(String lastAutoReadTime) {
		this.lastAutoReadTime = lastAutoReadTime;
	}

	/**
	 * A HeParam is converted with HeCorParam.he2HeCor, a HeCorParam is returned as the same object
	 * (so the clamp in setAndSaveHelevel changes it), any other type yields a new empty
	 * HeCorParam, and null gives null.
	 */
	public HeCorParam getHeParamRes() {
		if(heParamRes == null) {
			return null;
		}
		HeCorParam heCorParam = new HeCorParam();
		if(heParamRes instanceof HeParam) {
			heCorParam =  HeCorParam.he2HeCor((HeParam) heParamRes);
		}else if( heParamRes instanceof HeCorParam) {
			heCorParam = (HeCorParam) heParamRes;
		}
		return heCorParam;
	}

	/**
	 * Both handleHeParam overloads store their reply here, as a HeParam or a HeCorParam.
	 */
	public void setHeParamRes(Object heParamRes) {
		this.heParamRes = heParamRes;
	}
}
