/*
 * Resolves, and creates on demand, the directory tree rooted at the JVM working directory: system/
 * with global, data and instruments/<console version>/{config, data, probes}, plus logs beside it.
 * Each getter asks its parent getter first and returns null if any level is null or cannot be
 * created, so callers must check for null. Nothing is cached; every call checks the file system
 * again and may create directories as a side effect.
 */
package com.solrotra.nmr.consolecomm.conf;

import com.solrotra.nmr.consolecomm.system.NMRGlobal;

import java.io.File;

public class SystemPathManager {
	
	/**
	 * user.dir is normally set by the JVM; the directory is created if it doesn't exist.
	 */
	public static File getBasePath() {
		String basePath = System.getProperty("user.dir");
		if (basePath == null) {
			return null;
		} else {
			File basePathFile = new File(basePath);
			if (checkAndCreatPath(basePathFile)) {
				return basePathFile;
			}
			return null;
		}
	}
	
	//system\\ directory 
	public static File getSystemPath() {
		File basePath = SystemPathManager.getBasePath();
		if (basePath == null) {
			return null;
		}

		File systemPath = new File(basePath, "system");
		if (checkAndCreatPath(systemPath)) {
			return systemPath;
		}
		return null;

	}

	public static File getPyExamplePath() {

		File dataPath = getDataPath();
		if (dataPath == null) {
			return null;
		}

		// pyexample sits under system/data, not under a console version.
		File psLibPath = new File(dataPath, "pyexample");
		if (checkAndCreatPath(psLibPath)) {
			return psLibPath;
		}
		return null;

	}

	//system\\global directory 
	public static File getGlobalConfigPath() {

		File systemPath = SystemPathManager.getSystemPath();
		if (systemPath == null) {
			return null;
		}

		File configPath = new File(systemPath, "global");
		if (checkAndCreatPath(configPath)) {
			return configPath;
		}

		return null;
	}
	
	//system\\instruments\\console-version\\data\\auto directroy
	public static File getAutoPath(String consoleVersion) {

		// This auto directory is per console version, distinct from system/data/auto returned by
		// getAutoDataPath.
		File dataPath = getConsoleDataPath(consoleVersion);
		
		if (dataPath == null) {
			return null;
		}

		File autoPath = new File(dataPath, "auto");
		if (checkAndCreatPath(autoPath)) {
			return autoPath;
		}

		return null;
	}
	
	//system\\instruments\\instrModel\\magnets directory
	public static File getMagnetsPath(String instrModel) {
		
		File consolePath = getConsolesPath();
		if (consolePath == null) {
			return null;
		}
		
		// instrModel is joined with magnets in one child path, so mkdirs creates both levels at
		// once: model M gives system/instruments/M/magnets.
		File configPath = new File(consolePath, instrModel + File.separator + "magnets");
		if (checkAndCreatPath(configPath)) {
			return configPath;
		}

		return null;
	}
	
	//system\\instruments directory
	public static File getConsolesPath() {

		File systemPath = SystemPathManager.getSystemPath();
		if (systemPath == null) {
			return null;
		}

		File configPath = new File(systemPath, "instruments");
		if (checkAndCreatPath(configPath)) {
			return configPath;
		}

		return null;
	}
	
	//system\\instruments\\console-version\\config directory
	public static File getConsoleConfigPath(String consoleVersion) {

		File consolesPath = SystemPathManager.getConsolesPath();
		if (consolesPath == null) {
			return null;
		}

		// One mkdirs call creates both the console version directory and config; version V
		// resolves to system/instruments/V/config. The data and probes getters below build their
		// paths the same way.
		File configPath = new File(consolesPath, consoleVersion + File.separator + "config");
		if (checkAndCreatPath(configPath)) {
			return configPath;
		}

		return null;
	}
	
	//system\\instruments\\console-version\\data directory
	public static File getConsoleDataPath(String consoleVersion) {

		File consolesPath = SystemPathManager.getConsolesPath();
		if (consolesPath == null) {
			return null;
		}

		File configPath = new File(consolesPath, consoleVersion + File.separator + "data");
		if (checkAndCreatPath(configPath)) {
			return configPath;
		}

		return null;
	}
	
	//system\\instruments\\console-version\\probes directory
	public static File getProbesPath(String consoleVersion) {

		File consolesPath = SystemPathManager.getConsolesPath();
		if (consolesPath == null) {
			return null;
		}

		File configPath = new File(consolesPath, consoleVersion + File.separator + "probes");
		if (checkAndCreatPath(configPath)) {
			return configPath;
		}

		return null;
	}
	
	//system\\instruments\\console-version\\probes\\probeVersion directory
	public static File getProbePath(String consoleVersion,String probeVersion) {
		
		File probesPath = SystemPathManager.getProbesPath(consoleVersion);
		if (probesPath == null) {
			return null;
		}
		// Any probe name is accepted: an unknown one gets a new empty directory rather than null.
		File configPath = new File(probesPath,probeVersion);
		if(checkAndCreatPath(configPath)) {
			return configPath;
		}
		return null;
	}


	//system\\data directory 
	public static File getDataPath() {

		File systemPath = SystemPathManager.getSystemPath();
		if (systemPath == null) {
			return null;
		}

		File dataPath = new File(systemPath, "data");
		if (checkAndCreatPath(dataPath)) {
			return dataPath;
		}
		return null;

	}
	
	//system\\data\\shapelib directory 
	public static File getShapelibPath() {

		// shapelib is shared under system/data, while pslib lives per console version.
		File dataPath = getDataPath();
		if (dataPath == null) {
			return null;
		}

		File shapeLibPath = new File(dataPath, "shapelib");
		if (checkAndCreatPath(shapeLibPath)) {
			return shapeLibPath;
		}
		return null;

	}
	
	//system\\instruments\\consoleVersion\\data\\temperature directory
	public static File getTemperature(String consoleVersion) {

		// temperature sits under the console data directory for the given version.
		File dataPath = getConsoleDataPath(consoleVersion);
		
		if (dataPath == null) {
			return null;
		}

		File temperaturePath = new File(dataPath, "temperature");
		if (checkAndCreatPath(temperaturePath)) {
			return temperaturePath;
		}

		return null;
	}
	
	//system\\instruments\\consoleVersion\\probes\\probeVersion\\tempCalibration directory
	public static File getTempCalibrationPath(String console,String probe) {

		// Returns null whenever the probe directory can't be resolved or created.
		File probePath = getProbePath(console,probe);
		
		if (probePath == null) {
			return null;
		}

		File calibrationPath = new File(probePath, "tempCalibration");
		if (checkAndCreatPath(calibrationPath)) {
			return calibrationPath;
		}

		return null;
	}

	//system\\instruments\\consoleVersion\\data\\pslib directory
	public static File getPslibPath() {

		// The console version comes from NMRGlobal rather than a parameter, so the result follows
		// whatever version is current at call time.
		File dataPath = getConsoleDataPath(NMRGlobal.getInstance().getConsoleVersion());
		if (dataPath == null) {
			return null;
		}

		File shapeLibPath = new File(dataPath, "pslib");
		if (checkAndCreatPath(shapeLibPath)) {
			return shapeLibPath;
		}
		return null;
	}

	//system\\data\\acqudata directory 
	public static File getAcquDataPath() {

		File dataPath = getDataPath();
		if (dataPath == null) {
			return null;
		}

		File acquDataPath = new File(dataPath, "acqudata");
		if (checkAndCreatPath(acquDataPath)) {
			return acquDataPath;
		}

		return null;

	}
	
	//system\\data\\history directory 
	public static File getHistoryAcquDataPath() {

		// history and acqudata are siblings under system/data.
		File dataPath = getDataPath();
		if (dataPath == null) {
			return null;
		}

		File hisAcquDataPath = new File(dataPath, "history");
		if (checkAndCreatPath(hisAcquDataPath)) {
			return hisAcquDataPath;
		}

		return null;

	}
	
	public static File getAutoDataPath() {

		File dataPath = getDataPath();
		if (dataPath == null) {
			return null;
		}

		File autoDataPath = new File(dataPath, "auto");
		if (checkAndCreatPath(autoDataPath)) {
			return autoDataPath;
		}
		return null;

	}
	
	//system\\instruments\\consoleVersion\\data\\solvents directroy
	public static File getSolventsPath(String consoleVersion) {

		// ConfigFileManager builds the per-solvent paths on top of this directory.
		File dataPath = getConsoleDataPath(consoleVersion);
		
		if (dataPath == null) {
			return null;
		}

		File solventsPath = new File(dataPath, "solvents");
		if (checkAndCreatPath(solventsPath)) {
			return solventsPath;
		}

		return null;
	}

	//logs directory under the base path
	public static File getLogsPath() {

		// logs sits beside system under the base path, not inside it.
		File basePath = SystemPathManager.getBasePath();
		if (basePath == null) {
			return null;
		}

		File logsPath = new File(basePath, "logs");
		if (checkAndCreatPath(logsPath)) {
			return logsPath;
		}

		return null;
	}

	/**
	 * Returns true for any existing path, even a plain file, without checking that it is a
	 * directory; otherwise returns what mkdirs reports, which is false when any level can't be
	 * created.
	 */
	private static boolean checkAndCreatPath(File file) {
		if (file.exists()) {
			return true;
		}

		return file.mkdirs();
	}

}
