/*
 * Copies conversion scripts bundled with the plug-in into the mnova folder under the application
 * data path, with the pair of files chosen by acquisition mode. getInstance returns a single
 * lazily created instance. getConvertPara picks one .qs and one .mnp resource for "tppi" or
 * "states-tppi" and passes each to readConvert, which keeps only the file name and writes the
 * stream there. Any other mode, including null, copies nothing.
 */
package com.solrotra.nmr.process.mnova.convert;

import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.util.FileOperator;
import com.solrotra.nmr.process.mnova.Activator;

import java.io.File;
import java.io.InputStream;

/**
 * This class help manager convert script .
 * */
public class ConvertScriptManager {
	
	private static ConvertScriptManager convertScriptManager = null;
	
	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static ConvertScriptManager getInstance() {
		if (convertScriptManager == null) {
			convertScriptManager = new ConvertScriptManager();
		}
		return convertScriptManager;
	}
	
	private ConvertScriptManager() {
	}
	/**
	 * get convert parameter .
	 * */
	public void getConvertPara(String acqmode1) {
		String convertQSScriptName = "";
		String convertMNPScriptName = "";
		
		// The match is exact and case-sensitive. Calling equals on the literal means a null mode
		// falls through both branches without an exception.
		if("tppi".equals(acqmode1)) {
			convertQSScriptName = "/config/TPPI.qs";
			convertMNPScriptName = "/config/TPPI.mnp";
			
			readConvert(convertQSScriptName);
			readConvert(convertMNPScriptName);
		}
		
		if("states-tppi".equals(acqmode1)) {
			convertQSScriptName = "/config/StatesTPPI.qs";
			convertMNPScriptName = "/config/States-TPPI.mnp";
			
			readConvert(convertQSScriptName);
			readConvert(convertMNPScriptName);
		}
	}
	
	private void readConvert(String relativePath) {
		String destPath = SystemPathManager.getDataPath().getAbsolutePath();
		// The leading slash makes the path absolute from the classpath root of Activator's class,
		// not relative to its package.
		InputStream inputStream = Activator.class.getResourceAsStream(relativePath);
		String fileName = "";
		int index = relativePath.lastIndexOf("/");
		if (index == -1) {
			fileName = relativePath.trim();
		} else {
			// For example, "/config/TPPI.qs" has its last slash at index 7, so fileName becomes
			// "TPPI.qs" and the copy lands at <data>/mnova/TPPI.qs.
			fileName = relativePath.substring(index + 1).trim(); // +1, then filter /
		}

		FileOperator.copyFile(inputStream, new File(destPath, "/mnova/" + fileName), false);
	}
}
