/*
 * Reads and writes the Python installation directory, kept as a PythonHome entry in pyconfig.ini
 * under the global config path. Each read or write first calls getPyConfigFile, which copies the
 * bundled default into that path and returns its location, or an empty string when the file is
 * still absent. checkPyHome tests a candidate directory for the interpreter executable, and a
 * static flag holds a validity result that callers set.
 */
package com.solrotra.nmr.core.python.py4j.util;

import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.core.python.py4j.Activator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class PyUtil {
	private static final String key = "PythonHome";
	private static final String pyConfigFile = "pyconfig.ini";
	/**
	 * Only changed through setPyHomeValid; nothing in this class sets it from checkPyHome.
	 */
	private static boolean pyHomeValid = false;
	
	public static String getPyConfigFile() {
		String relativePath = "/config/pyconfig.ini";
		String destPath = SystemPathManager.getGlobalConfigPath().getAbsolutePath();
		// Makes sure the bundled config is in the system config path before it is looked up below.
		ConfigFileManager.copyFileToSystemPath(Activator.class, relativePath, destPath, false);
		
		File destFile = new File(destPath, pyConfigFile);
		if (!destFile.exists()) {
			NmrLog4j.log().error("pyconfig.ini can't be found in system config path!");
			return "";
		}
		return destFile.getAbsolutePath();
	}
	
	public static String getPythonHome() {
		FileReader fReader = null;
		BufferedReader bReader = null;
		File destFile = new File(getPyConfigFile());
		if (!destFile.exists()) {
			NmrLog4j.log().error("pyconfig.ini can't be found in system config path!");
			return "";
		}
		try {
			fReader = new FileReader(destFile);
			bReader = new BufferedReader(fReader);
			String value = "";
			String str = bReader.readLine();
			while (str != null) {
				// This is a prefix match, so the first line starting with the key wins. A line
				// such as "PythonHome=/opt/py" gives "/opt/py", and any text after a second "=" is
				// dropped.
				if (str.startsWith(key)) {
					String[] strs = str.split("=");
					if (strs.length < 2) {
						return "";
					}
					value = str.split("=")[1].trim();
					break;
				}
				str = bReader.readLine();
			}
			// Turns each doubled backslash into a slash; single backslashes stay.
			value = value.replace("\\\\", "/");
			return value;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (bReader != null) {
				try {
					bReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static String savePythonHome(String pyhome) {
		File destFile = new File(getPyConfigFile());
		if (!destFile.exists()) {
			NmrLog4j.log().error("pyconfig.ini can't be found in system config path!");
			return "";
		}
		
		pyhome = pyhome.replace("\\\\", "/");
		
		BufferedWriter bufferWritter = null;
		try {
			// Overwrites the whole file, so any other entries in it are lost.
			bufferWritter = new BufferedWriter(new FileWriter(destFile, false));
			bufferWritter.write(key + "=" + pyhome);
			bufferWritter.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bufferWritter != null) {
				try {
					bufferWritter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return "";
	}
	
	public static boolean checkPyHome(String pyhome) {
		if (pyhome == null || pyhome.isEmpty()) {
			return false;
		}
		
		File file = new File(pyhome);
		if (!file.exists()) {
			return false;
		}
		
		// Linux expects bin/python3.6 inside the directory; every other OS expects python.exe at
		// its top level.
		boolean isLinux = System.getProperty("os.name").toLowerCase().contains("linux");
		if (isLinux) {
			if (!new File(file, "bin/python3.6").exists()) {
				return false;
			}
		} else {
			if (!new File(file, "python.exe").exists()) {
				return false;
			}
		}
		return true;
	}
	
	public static boolean isPyHomeValid() {
		return pyHomeValid;
	}

	public static void setPyHomeValid(boolean pyHomeValid) {
		PyUtil.pyHomeValid = pyHomeValid;
	}

}
