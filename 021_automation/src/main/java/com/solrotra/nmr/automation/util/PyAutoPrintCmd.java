/*
 * Implements the print command called from Python. It reads the stored print settings from the
 * database and prints the experiment currently selected in the Python data center to a file, then
 * writes an audit entry. Before printing, the requested output path is given the extension that
 * matches the configured export type.
 */
package com.solrotra.nmr.automation.util;

import com.solrotra.nmr.common.interfaces.py.IPyAutoPrintCmd;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.consolecomm.audit.AuditsysLog;
import com.solrotra.nmr.core.datacenter.PythonDataCenter;
import com.solrotra.nmr.database.H2.bean.automation.AutoPrint;
import com.solrotra.nmr.logging.LoggerFactory;

import org.slf4j.Logger;

public class PyAutoPrintCmd implements IPyAutoPrintCmd {
	private Logger autoLog = LoggerFactory.getLogger("automation");
	
	@Override
	public void autoPrint(String outPath) throws Exception {
		// If no print settings are stored, the method only logs an error and returns, without
		// printing or throwing.
		AutoPrint autoPrint = AutomationDBUtil.getAutoPrintInfo();
		if (autoPrint != null) {
			// The input is always the current data ID's file path, so a current ID must be set
			// before this is called.
			String inPath = PythonDataCenter.getInstance().getCurrID().filePath;
			String outPathNew = checkFileName(outPath, CommonStruct.PrintType.getEnumValue(autoPrint.exportType));
			// Settings are stored as strings and parsed here. The image is grayscale only when the
			// color setting is exactly "Gray".
			boolean isPrintOk = new AutoDataProcess().printToFile(inPath, outPathNew, CommonStruct.PrintType.getEnumValue(autoPrint.exportType), Double.parseDouble(autoPrint.getPointsAccuracy()), Float.parseFloat(autoPrint.getLineWidth1()), Float.parseFloat(autoPrint.getLineWidth2()), Double.parseDouble(autoPrint.getDpi()), autoPrint.getImageColor().equals("Gray"));
			if (!isPrintOk) {
				autoLog.error("Failed to print experiment(" + inPath + ")!");
				AuditsysLog.audit("Failed to print experiment for '" + inPath + "'!");
				// A failed print is logged and audited, then thrown so the Python caller sees it.
				throw new Exception("Failed to print experiment(" + inPath + ")!");
			} else {
				AuditsysLog.audit("Succesed to print experiment for '" + inPath + "'!");
			}
		} else {
			autoLog.error("Failed to get print information from database!");
		}
		
	}
	
	/**
	 * Appends the type's extension unless the path already ends with it. For example, "out" with
	 * PNG gives "out.png", while "out.png" comes back unchanged. A null or empty path becomes "",
	 * and any other type returns the path as given.
	 */
	private String checkFileName(String inPath,CommonStruct.PrintType printType){
		if(inPath==null || inPath.isEmpty()){
			return "";
		}
		switch(printType){
			case PDF:
				return inPath.endsWith(".pdf") ? inPath : inPath+".pdf";
			case SVG:
				return inPath.endsWith(".svg") ? inPath : inPath+".svg";
			case PNG:
				return inPath.endsWith(".png") ? inPath : inPath+".png";
			case JPEG:
				return inPath.endsWith(".jpeg") ? inPath : inPath+".jpeg";
			case BMP:
				return inPath.endsWith(".bmp") ? inPath : inPath+".bmp";
		}
		return inPath;
	}

}
