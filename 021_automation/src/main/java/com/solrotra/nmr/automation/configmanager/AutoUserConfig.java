/*
 * Holds one user's automation settings: name, role, data directories, default directory, day and
 * night time-limit switches and values, and a status flag per table column. Limits and switches
 * are all kept as strings, so callers must parse them. The two collections start empty rather than
 * null, and their getters return the live objects, so changes made through them alter this object.
 */
package com.solrotra.nmr.automation.configmanager;

import com.solrotra.nmr.database.H2.bean.automation.Directory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoUserConfig {
	private String username;
	private List<Directory> dataDirs = new ArrayList<Directory>();
	private String defaultDir = "";
	private String rolename;
	/**
	 * Both switches default to "0", and the two limits default to "2" and "4", all as strings.
	 */
	private String enableDayTimeLimit = "0";
	private String dayTimeLimit = "2";
	private String enableNightTimeLimit = "0";
	private String nightTimeLimit = "4";
	/**
	 * Keyed by Integer; setTableColumnStatus replaces the whole map rather than merging into it.
	 */
	private Map<Integer, Boolean> tableColumnStatus = new HashMap<Integer, Boolean>();

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public List<Directory> getDataDirs() {
		return dataDirs;
	}

	public void setDataDirs(List<Directory> dataDirs) {
		this.dataDirs = dataDirs;
	}

	public String getRolename() {
		return rolename;
	}

	public void setRolename(String rolename) {
		this.rolename = rolename;
	}

	public String getDefaultDir() {
		return defaultDir;
	}

	public void setDefaultDir(String defaultDir) {
		this.defaultDir = defaultDir;
	}

	public String getEnableDayTimeLimit() {
		return enableDayTimeLimit;
	}

	public void setEnableDayTimeLimit(String enableDayTimeLimit) {
		this.enableDayTimeLimit = enableDayTimeLimit;
	}

	public String getDayTimeLimit() {
		return dayTimeLimit;
	}

	public void setDayTimeLimit(String dayTimeLimit) {
		this.dayTimeLimit = dayTimeLimit;
	}

	public String getEnableNightTimeLimit() {
		return enableNightTimeLimit;
	}

	public void setEnableNightTimeLimit(String enableNightTimeLimit) {
		this.enableNightTimeLimit = enableNightTimeLimit;
	}

	public String getNightTimeLimit() {
		return nightTimeLimit;
	}

	public void setNightTimeLimit(String nightTimeLimit) {
		this.nightTimeLimit = nightTimeLimit;
	}

	public Map<Integer, Boolean> getTableColumnStatus() {
		return tableColumnStatus;
	}

	public void setTableColumnStatus(Map<Integer, Boolean> tableColumnStatus) {
		this.tableColumnStatus = tableColumnStatus;
	}
}
