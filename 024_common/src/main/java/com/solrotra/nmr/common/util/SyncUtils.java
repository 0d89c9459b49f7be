/*
 * Copies server-side configuration and data files into local system folders. The UI variants read
 * from system/config or system/data under the given project path, and both write to the global
 * config path. The experiment-control variants read from an nmrexpctrl folder beside that project
 * path and write to config or data under the experiment-control system path. convertVersion2Number
 * turns a three-part version string into an integer.
 */
package com.solrotra.nmr.common.util;

import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.system.SystemPathManager;

import java.io.File;

public class SyncUtils {
	/**
	 * 复制ui服务端的控制配置文件到指定路径
	 * @param sourceSPJPath
	 * @param sourceFileName
	 * @return
	 */
	public static boolean copyUIConfigFile(String sourceSPJPath,
			String sourceFileName) {
		// The source is <sourceSPJPath>/system/config/<sourceFileName>; a missing source is logged
		// and reported as false, and no copy is made.
		File sourceFile = new File(sourceSPJPath, "system/config/"
				+ sourceFileName);
		if (!sourceFile.exists()) {
			NmrLog4j.log().error("the UI source file isn't exists: " + sourceFileName);
			return false;
		}
		File desFile = new File(SystemPathManager.getGlobalConfigPath(),
				sourceFileName);
		File result = FileOperator
				.copyPath2(sourceFile, desFile, true);
		if (result != null) {
			return true;
		}
		return false;
	}
	/**
	 * 复制ui服务端的数据存储文件到指定路径
	 * @param sourceSPJPath
	 * @param sourceFileName
	 * @return
	 */
	public static boolean copyUIDataFile(String sourceSPJPath,
			String sourceFileName) {
		File sourceFile = new File(sourceSPJPath, "system/data/"
				+ sourceFileName);
		if (!sourceFile.exists()) {
			NmrLog4j.log().error("the UI source file isn't exists: " + sourceFileName);
			return false;
		}
		// Data files go to the same global config folder as config files, not to a separate data
		// folder.
		File desFile = new File(SystemPathManager.getGlobalConfigPath(),
				sourceFileName);
		File result = FileOperator
				.copyPath2(sourceFile, desFile, true);
		if (result != null) {
			return true;
		}
		return false;
	}

	/**
	 * 复制控制服务端的配置文件到指定路径
	 * @param sourceSPJPath
	 * @param sourceFileName
	 * @return
	 */
	public static boolean copyExpCtrlConfigFile(String sourceSPJPath,
			String sourceFileName) {
		File baseFile=new File(sourceSPJPath);
		// Resolved against the parent of sourceSPJPath, so for /a/ui the source is
		// /a/nmrexpctrl/system/config/<sourceFileName>.
		File sourceExpFile = new File(baseFile.getParentFile(), "nmrexpctrl/system/config/"
				+ sourceFileName);
		if (!sourceExpFile.exists()) {
			NmrLog4j.log().error("the exp ctrl source file isn't exists: " + sourceFileName);
			return false;
		}
		File desFile = new File(SystemPathManager.getExpCtrlSysPath(),
				"config/" + sourceFileName);
		// Success depends only on copyPath2 returning a non-null file.
		File result = FileOperator
				.copyPath2(sourceExpFile, desFile, true);
		if (result != null) {
			return true;
		}
		return false;
	}
	/**
	 * 复制控制服务端的数据存储文件到指定路径
	 * @param sourceSPJPath
	 * @param sourceFileName
	 * @return
	 */
	public static boolean copyExpCtrlDataFile(String sourceSPJPath,
			String sourceFileName) {
		File baseFile=new File(sourceSPJPath);
		File sourceExpFile = new File(baseFile.getParentFile(), "nmrexpctrl/system/data/"
				+ sourceFileName);
		if (!sourceExpFile.exists()) {
			NmrLog4j.log().error("the exp ctrl source file isn't exists: " + sourceFileName);
			return false;
		}
		File desFile = new File(SystemPathManager.getExpCtrlSysPath(), "data/"
				+ sourceFileName);
		File result = FileOperator
				.copyPath2(sourceExpFile, desFile, true);
		if (result != null) {
			return true;
		}
		return false;
	}
	/**
	 * 将版本文本转换为版本号
	 *  algorithm: 版本号为三位数，版号在百位，版本号在十位，个体号在个位
	 *  eg:1.9.9 = 199
	 * @param versionText
	 * @return Integer
	 */
	public static Integer convertVersion2Number(String versionText) {
		if(versionText.isEmpty()){
			NmrLog4j.log().error("versionText is empty");
			return null;
		}
		String[] v=versionText.split("\\.");
		if(v.length!=3){
			NmrLog4j.log().error("versionText format error");
			return null;
		}
		try {
			int firstNu=Integer.parseInt(v[0]);
			int secondNu=Integer.parseInt(v[1]);
			int thirdNu=Integer.parseInt(v[2]);
			// Weights the parts 100, 10 and 1, so "3.2.1" gives 300+20+1 = 321; a non-numeric part
			// throws NumberFormatException, which is caught and yields null.
			return firstNu*100+secondNu*10+thirdNu;
		} catch (Exception e) {
			NmrLog4j.log().error("parase version text error");
		}
		return null;
	}
}
