/*
 * Process-wide singleton holding the spectrometer's state: sample presence, slot, temperature,
 * spin rate, air flow and helium and nitrogen levels. Most setters compare the new value with the
 * held one and, on a change, rewrite the whole state to spectrometerstatus.ini through
 * saveInfo2File. readInfo2File loads the same file back and has to be called explicitly, because
 * construction reads nothing. Temperature, spin rate and the two levels are held as text, "-.-"
 * until known, so any value read from the file can be shown as it is.
 */
package com.solrotra.nmr.consolecomm.status;

import com.solrotra.nmr.consolecomm.Activator;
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

/**
 * singleton pattern,save the status of spectrometer Attention:some methods are
 * not thread safe!
 */
public class SpectrometerStatus {
	private static Logger logger = LoggerFactory.getLogger(SpectrometerStatus.class);

	/**
	 * getInstance is synchronized, so two threads calling it first at the same time still get a
	 * single instance.
	 */
	private static SpectrometerStatus instance = null;
	/**
	 * Only saveInfo2File takes this lock, so file writes are serialized. readInfo2File and the
	 * setters do not take it.
	 */
	private final Object fileLock = new Object();	

	synchronized public static SpectrometerStatus getInstance() {
		if (null == instance) {
			instance = new SpectrometerStatus();
		}
		return instance;
	}

	private SpectrometerStatus() {
		if (!initialized) {
			initialized = true;
		}
	}

	private boolean initialized = false;
	/**
	 * Each setter sets this flag when its value changes, except setCurrSensorTemp. saveInfo2File
	 * writes whether or not it is set.
	 */
	private boolean isModified = false;
	private boolean isSampleInMagnet = false;
	/**
	 * -1 until a slot is set or loaded. The "-.-" strings below mark values that are not known
	 * yet.
	 */
	private int currSlotNo = -1;
	private String currTemp = "-.-";
	private double currSensorTemp = 0;
	private double currActuatorTemp = 0;
	private String currSpinRate = "-.-";
	private float currAirFlow = 100f;
	private String currHeLevel = "-.-";
	private String currN2Level = "-.-";

	public boolean isSampleInMagnet() {
		return isSampleInMagnet;
	}

	/**
	 * A repeated value writes nothing. Any change rewrites every field, not only this one.
	 */
	public void setSampleInMagnet(boolean isSampleInMagnet) {
		if (this.isSampleInMagnet != isSampleInMagnet) {
			this.isModified = true;
			this.isSampleInMagnet = isSampleInMagnet;
			this.saveInfo2File();
		}
	}

	public int getCurrSlotNo() {
		return currSlotNo;
	}

	public void setCurrSlotNo(int currSlotNo) {
		if (this.currSlotNo != currSlotNo) {
			this.isModified = true;
			this.currSlotNo = currSlotNo;
			this.saveInfo2File();
		}
	}

	/**
	 * True when the stored text is empty, "-.-", not a number, or more than 0.0001 away from v.
	 */
	private static boolean differs(String stored, double v) {
		if (stored.isEmpty() || "-.-".equals(stored)) {
			return true;
		}
		try {
			// For stored "25.0" and v = 25.00005 the gap is 0.00005, so this returns false and no
			// save happens.
			return Math.abs(Double.parseDouble(stored) - v) > 0.0001;
		} catch (NumberFormatException e) {
			return true;
		}
	}

	public String getCurrTemp() {
		return currTemp;
	}

	/**
	 * If currTemp holds text that is not a number, for example one read from the file, it is
	 * treated as a change and the new value is stored. A failure to save is logged.
	 */
	public void setCurrTemp(double currTemp) {
		if (differs(this.currTemp, currTemp)) {
			this.isModified = true;
			this.currTemp = String.valueOf(currTemp);
			try {
				// Only this setter catches a failed save. The other saving setters let the
				// exception reach the caller.
				this.saveInfo2File();
			} catch (Exception e) {
				logger.error("failed to save currTemp", e);
			}
		}
	}

	public double getCurrActuatorTemp() {
		return currActuatorTemp;
	}

	/**
	 * Actuator temperature is never written to the file, so this setter only updates memory.
	 */
	public void setCurrActuatorTemp(double currActuatorTemp) {
		if (Math.abs(this.currActuatorTemp - currActuatorTemp) > 0.0001) {
			this.isModified = true;
			this.currActuatorTemp = currActuatorTemp;
		}
	}

	public String getCurrSpinRate() {
		return currSpinRate;
	}

	/**
	 * Like setCurrTemp, a non-numeric stored value counts as a change and is replaced.
	 */
	public void setCurrSpinRate(double currSpinRate) {
		if (differs(this.currSpinRate, currSpinRate)) {
			this.isModified = true;
			this.currSpinRate = String.valueOf(currSpinRate);
			this.saveInfo2File();
		}
	}

	public float getCurrAirFlow() {
		return currAirFlow;
	}

	public void setCurrAirFlow(float currAirFlow) {
		if (Math.abs(this.currAirFlow - currAirFlow) > 0.0001) {
			this.isModified = true;
			this.currAirFlow = currAirFlow;
			this.saveInfo2File();
		}
	}

	public String getCurrHeLevel() {
		return currHeLevel;
	}

	public void setCurrHeLevel(float currHeLevel) {
		// The float is widened to double. For 0.1f the stored text is "0.1", and the widened value
		// differs from it by about 1.5e-9, below the tolerance, so setting the same level again is
		// not seen as a change.
		if (differs(this.currHeLevel, currHeLevel)) {
			this.isModified = true;
			this.currHeLevel = String.valueOf(currHeLevel);
			this.saveInfo2File();
		}
	}

	public String getCurrN2Level() {
		return currN2Level;
	}

	public void setCurrN2Level(float currN2Level) {
		if (differs(this.currN2Level, currN2Level)) {
			this.isModified = true;
			this.currN2Level = String.valueOf(currN2Level);
			this.saveInfo2File();
		}
	}

	public double getCurrSensorTemp() {
		return currSensorTemp;
	}

	public void setCurrSensorTemp(double currSensorTemp) {
		// Set without comparing and never saved or loaded.
		this.currSensorTemp = currSensorTemp;
	}

	/**
	 * Returns true even when keys are missing: each absent key is logged and keeps its current
	 * value. A parse failure in currSlotNo or currAirFlow jumps to the catch and returns false,
	 * but fields assigned before it keep their new values. Boolean.parseBoolean does not throw;
	 * any text other than "true" in any case gives false.
	 */
	public boolean readInfo2File() {
		final String filename = "spectrometerstatus.ini";
		try {
			File specStatusParamFile = ConfigFileManager.GetSystemGlobalFilePath(filename);
			if (null == specStatusParamFile) {
				File configFile = SystemPathManager.getGlobalConfigPath();
				if (null == configFile) {
					logger.error("get system config path failed");
					return false;
				}
				// With no file in the global config directory, the bundled default is copied there
				// and looked up again. If it is still absent, getAbsolutePath throws and the
				// method returns false.
				ConfigFileManager.copyFileToSystemPath(Activator.class, "/resource/config/" + filename,
						SystemPathManager.getGlobalConfigPath().getAbsolutePath());
				specStatusParamFile = ConfigFileManager.GetSystemGlobalFilePath(filename);
			}
			IniConfigIO infoConfig = new IniConfigIO();
			Map<String, String> iniValues = infoConfig.readIniConfig(specStatusParamFile.getAbsolutePath());
			if (null == iniValues) {
				return false;
			}
			if (iniValues.containsKey("isSampleIn")) {
				isSampleInMagnet = Boolean.parseBoolean(iniValues.get("isSampleIn"));
			} else {
				logger.error("isSampleIn is not valid in " + filename);
			}
			if (iniValues.containsKey("currSlotNo")) {
				currSlotNo = Integer.parseInt(iniValues.get("currSlotNo"));
			} else {
				logger.error("currSlotNo is not valid in " + filename);
			}
			if (iniValues.containsKey("currTemp")) {
				// The text is stored without checking it. A later setter sees non-numeric text as
				// a change and replaces it.
				currTemp = iniValues.get("currTemp");
			} else {
				logger.error("currTemp is not valid in " + filename);
			}
			if (iniValues.containsKey("currSpinRate")) {
				currSpinRate = iniValues.get("currSpinRate");
			} else {
				logger.error("currSpinRate is not valid in " + filename);
			}
			if (iniValues.containsKey("currAirFlow")) {
				currAirFlow = Float.parseFloat(iniValues.get("currAirFlow"));
			} else {
				logger.error("currAirFlow is not valid in " + filename);
			}
			if (iniValues.containsKey("currHeLevel")) {
				currHeLevel = iniValues.get("currHeLevel");
			} else {
				logger.error("currHeLevel is not valid in " + filename);
			}
			if (iniValues.containsKey("currN2Level")) {
				currN2Level = iniValues.get("currN2Level");
			} else {
				logger.error("currN2Level is not valid in " + filename);
			}
			return true;
		} catch (Exception e) {
			logger.error("failed to read config file " + filename);
			return false;
		}
	}

	public boolean saveInfo2File() {
		final String filename = "spectrometerstatus.ini";
		// The path is built from the config directory directly, not resolved through
		// ConfigFileManager as readInfo2File does.
		final String specInfoAbsFilePath = SystemPathManager.getGlobalConfigPath().getAbsolutePath() + "/" + filename;
		final IniConfigIO infoConfig = new IniConfigIO();
		final LinkedHashMap<String, NMRProperties> specInfo = new LinkedHashMap<String, NMRProperties>();
		final NMRProperties property = new NMRProperties();
		property.put("isSampleIn", String.valueOf(isSampleInMagnet));
		property.put("currSlotNo", String.valueOf(currSlotNo));
		property.put("currTemp", currTemp);
		property.put("currSpinRate", currSpinRate);
		// Air flow is the only field passed through MathUtil.Double2String; the other fields are
		// written as held.
		property.put("currAirFlow", MathUtil.Double2String(currAirFlow, 2));
		property.put("currHeLevel", currHeLevel);
		property.put("currN2Level", currN2Level);
		specInfo.put("main", property);
		// Only the write is locked, so the snapshot above can come from fields that another thread
		// is changing.
		synchronized (this.fileLock) {
			infoConfig.write(specInfoAbsFilePath, specInfo);
		}
		// True whenever write returns normally, so callers cannot tell a save from the return
		// value alone.
		return true;
	}
}
