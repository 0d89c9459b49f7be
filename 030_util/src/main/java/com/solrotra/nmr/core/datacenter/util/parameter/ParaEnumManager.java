/*
 * Loads a map from parameter names to enum definitions out of paraenum.xml in the global config
 * directory. Before reading, it copies the bundled "/configure/paraenum.xml" there. The map is
 * static and shared, and it is read when getInstance is called while the map is still null.
 * getParaEnumValueMap hands that map to callers such as ParaJSListener.
 */
package com.solrotra.nmr.core.datacenter.util.parameter;

import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.core.datacenter.util.Activator;

import java.io.File;
import java.util.Map;

/**
 * ParaEnumManager 参数值枚举管理类
 */
public class ParaEnumManager {

	/**
	 * 构造函数
	 */
	private ParaEnumManager() {

	}

	private final static String paraFile = "paraenum.xml";

	private static Map<String, String> enumMap = null;

	private static ParaEnumManager manager = null;

	/**
	 * 获取ParaEnumManager的唯一实例
	 * 
	 * @return manager
	 */
	public static ParaEnumManager getInstance() {

		if (manager == null) {
			manager = new ParaEnumManager();
		}

		if (enumMap == null) {
			// A failed read leaves the map null, so every later getInstance call tries again;
			// callers must treat a null map as "no enum limits".
			enumMap = readParaEnumValueMap();
		}

		return manager;
	}

	private static File getUIConfigFile() {
		String relativePath = "/configure/" + paraFile;
		File configPath = SystemPathManager.getGlobalConfigPath();
		// Copies the resource found through the Activator class into the global config directory;
		// the file is then read from that directory, not from the bundle.
		ConfigFileManager.copyFileToSystemPath(Activator.class, relativePath,
				configPath.getAbsolutePath(), false);
		return new File(configPath, paraFile);
	}

	/**
	 * 读取paraenum.xml文件获取Map
	 * 
	 * @return Map<String, String> paraEnumValue
	 */
	private static Map<String, String> readParaEnumValueMap() {

		try {
			File acquParaFile = getUIConfigFile();

			Map<String, String> paraEnumValue = new ParamCheckReader(
					acquParaFile.getAbsolutePath()).GetParamEnumValueMap();
			return paraEnumValue;
		} catch (Exception e) {
			// Any exception, such as a missing file or a parse error, becomes a null result
			// instead of being thrown.
			return null;
		}

	}

	/**
	 * 获取参数值枚举值的Map
	 * 
	 * @return enumMap
	 */
	public Map<String, String> getParaEnumValueMap() {

		return enumMap;
	}

}
