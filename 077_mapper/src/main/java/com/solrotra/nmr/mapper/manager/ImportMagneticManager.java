/*
 * Keeps the last chosen import path in memory and stores it in mapper.ini in the mapper directory,
 * under key "path" in section "main". The single shared instance comes from getInstance, which
 * creates it on the first call, and the constructor loads the saved path once. filePath and flag
 * are plain values held for callers.
 */
package com.solrotra.nmr.mapper.manager;

import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecomm.conf.IniConfigIO;
import com.solrotra.nmr.consolecomm.conf.NMRProperties;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImportMagneticManager {
	
	private static ImportMagneticManager manager = null;
	
	private String filePath = null;
	
	private String lastSelectFilePath = null;
	
	private boolean flag = false;
	
	private IniConfigIO infoConfig = new IniConfigIO();
	
	/**
	 * If mapper.ini is missing, or reading it yields a null map, the remembered path stays null.
	 */
	public ImportMagneticManager() {
		File file = new File(SystemPathManager.getMapperPath(),"mapper.ini");
		if(!file.exists()){
			lastSelectFilePath = null;
		}else{
			Map<String, String> map=infoConfig.readIniConfig(file.getAbsolutePath());
			if(map!=null){
				lastSelectFilePath = map.get("path");
			}
		}
	}
	
	public synchronized static ImportMagneticManager getInstance() {
		if (null == manager) {
			manager = new ImportMagneticManager();
		}
		return manager;
	}
	
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public String getLastSelectFilePath() {
		return lastSelectFilePath;
	}

	public void setLastSelectFilePath(String lastSelectFilePath) {
		// A null path or an unchanged path is ignored, so the file is rewritten only when the
		// value really changes.
		if(lastSelectFilePath!=null && !lastSelectFilePath.equals(this.lastSelectFilePath)){
			this.lastSelectFilePath = lastSelectFilePath;
			updateMapperFile(lastSelectFilePath);
		}
	}
	
	private void updateMapperFile(String lastSelectFilePath){
		// The file is created first when absent, so the write below always has a target.
		File file = new File(SystemPathManager.getMapperPath(),"mapper.ini");
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The whole file is rewritten with one "main" section that holds only "path".
		LinkedHashMap<String,NMRProperties> specInfo=new LinkedHashMap<String,NMRProperties>();
		NMRProperties property=new NMRProperties();
		property.put("path", lastSelectFilePath);
		specInfo.put("main", property);
		infoConfig.write(file.getAbsolutePath(), specInfo);
	}
	
}
