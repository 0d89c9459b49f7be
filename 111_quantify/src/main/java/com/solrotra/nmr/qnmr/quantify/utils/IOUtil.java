/*
 * Loads and saves the quantify module's persistent data. This covers the mole ini file in the
 * global config path, the CCF library XML in the quantify path, and the integral rows and report
 * matrices stored under the quantify group of the active NMR data set through WnmrIn and WnmrOut.
 * Caught I/O and parse failures are logged and answered with an empty collection, false or no
 * write. QuantifyParamsManager calls the two library loaders when it is created, and report rows
 * pass through the string-matrix conversion in CalculateUtils.
 */
package com.solrotra.nmr.qnmr.quantify.utils;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecomm.conf.IniConfigIO;
import com.solrotra.nmr.core.datacenter.IntegralData;
import com.solrotra.nmr.core.datacenter.IntegralList;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.QnmrIntegralData;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.qnmr.quantify.Activator;
import com.solrotra.nmr.qnmr.quantify.entity.CCFParam;
import com.solrotra.nmr.qnmr.quantify.entity.ReportParam;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class IOUtil {

	/**
	 * Returns an empty map when the config path is unknown or the file is neither found nor copied
	 * from the bundle's resource/config folder. An existing file is read as it is and is not
	 * replaced by the bundle copy.
	 */
	public static Map<String, String> loadMoleConfigFile() {
		Map<String, String> moleMap = new HashMap<String, String>();
		String fileName = "moleofsample.ini";
		File configFile = SystemPathManager.getGlobalConfigPath();

		// check the config path is correct !
		if (configFile == null) {
			NmrDPLog.proLogger().error("load mole config failed, the config path is not existed.");
		} else {
			// judge the config file exists or not
			File file = new File(configFile, fileName);
			if (file.exists() == false) {
				// don't exist, then copy a ini config file from the bundle to the config path.
				ConfigFileManager.copyFileToSystemPath(Activator.class, "/resource/config/" + fileName, configFile.getAbsolutePath(), false);
			}

			// Checked again because the copy is only attempted here, not confirmed.
			if (file.exists() == false) {
				NmrDPLog.proLogger().error("failed to copy mole config file");
			} else {
				// read config data
				IniConfigIO iniConfigIO = new IniConfigIO();
				moleMap = iniConfigIO.readIniConfig(file.getAbsolutePath());
			}
		}
		return moleMap;
	}

	/**
	 * A missing library file gives an empty list. Each param element needs numeric ccf, ns, gain
	 * and pulseAngle attributes; only DocumentException and SAXException are caught, so a bad
	 * number propagates to the caller.
	 */
	public static List<CCFParam> readCCFParamList() {
		List<CCFParam> list = new ArrayList<CCFParam>();
		File file = new File(SystemPathManager.getQuantifyPath(), "ccflibrary.xml");
		if (!file.exists()) {
			return list;
		}
		SAXReader saxReader = new SAXReader();
		try {
			// refuse DOCTYPE declarations so no external entities get resolved
			saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document document = saxReader.read(file);
			Element root = document.getRootElement();
			Iterator iter = root.elementIterator("param");
			while (iter.hasNext()) {
				Element partElement = (Element) iter.next();
				CCFParam ccfParam = new CCFParam();
				ccfParam.setName(partElement.attributeValue("name"));
				ccfParam.setCcf(Double.valueOf(partElement.attributeValue("ccf")));
				ccfParam.setNs(Integer.valueOf(partElement.attributeValue("ns")));
				ccfParam.setGain(Double.valueOf(partElement.attributeValue("gain")));
				ccfParam.setPulseseq(partElement.attributeValue("pulseseq"));
				ccfParam.setPulseAngle(Float.valueOf(partElement.attributeValue("pulseAngle")));
				list.add(ccfParam);
			}
		} catch (DocumentException | SAXException e) {
			NmrDPLog.proLogger().error(e.getMessage());
		}
		return list;
	}
	
	
	/**
	 * Rewrites the whole file from the list. A null or empty list returns false and leaves the
	 * existing file as it was; true comes only after the document was written and the stream
	 * closed.
	 */
	public static boolean saveCCFParamList(List<CCFParam> list){
		if (list == null || list.isEmpty()) {
			NmrDPLog.proLogger().error("CCFParam list is empty");
			return false;
		}
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("parameters");
		for (CCFParam ccfParam : list) {
			Element param = root.addElement("param");
			param.addAttribute("name", ccfParam.getName());
			param.addAttribute("ccf", String.valueOf(ccfParam.getCcf()));
			param.addAttribute("ns", String.valueOf(ccfParam.getNs()));
			param.addAttribute("gain", String.valueOf(ccfParam.getGain()));
			param.addAttribute("pulseseq", ccfParam.getPulseseq());
			param.addAttribute("pulseAngle", String.valueOf(ccfParam.getPulseAngle()));
		}
		OutputFormat format = OutputFormat.createPrettyPrint(); 
		format.setEncoding("UTF-8");
		File file = new File(SystemPathManager.getQuantifyPath(), "ccflibrary.xml");
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			// Opening the stream truncates the file, so a write that fails part way can leave it
			// incomplete.
			try (FileOutputStream out = new FileOutputStream(file)) {
				XMLWriter writer = new XMLWriter(out,
						format);
				writer.setEscapeText(false);
				writer.write(document);
				writer.close();
			}
			return true;
		} catch (Exception e) {
			NmrDPLog.proLogger().error("save ccfparamlist failed:"+e.getMessage());
			return false;
		}
	}
	
	
	/**
	 * Reads rows from quantify/integrals under the active data set's tree path. A missing data
	 * set, no stored path or an HDF error gives an empty list, and each stored integral is cast to
	 * QnmrIntegralData.
	 */
	public static List<QnmrIntegralData> loadQnmrIntegralDataFromNmrFile() {
		List<QnmrIntegralData> intergrlList = new ArrayList<QnmrIntegralData>();
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		if (id == null) {
			NmrDPLog.proLogger().error("No active workspace.");
			return intergrlList;
		}
		WnmrIn wnmrIn = new WnmrIn();
		IntegralList integralList = null;
		try {
			if (!wnmrIn.exists(new File(id.filePath), id.treePath + "/quantify/" + "integrals")) {
				NmrDPLog.proLogger().debug("No path of /quantify/integrals");
				return intergrlList;
			}
			integralList = wnmrIn.readIntegralListInNmrFile(new File(id.filePath),
					id.treePath + "/quantify/" + "integrals", "", false);
		} catch (HDFException e) {
			NmrDPLog.proLogger().error("read QnmrIntegralList error. " + e.getMessage());
			return intergrlList;
		}
		if (integralList != null) {
			for (IntegralData data : integralList.getIntegrals()) {
				intergrlList.add((QnmrIntegralData)data);
			}
		}else{
			return intergrlList;
		}
		return intergrlList;
	}

	
	/**
	 * Null or empty input writes nothing, so rows stored earlier stay in the file; an HDF error is
	 * only logged.
	 */
	public static void saveQnmrIntegralDataToNmrFile(List<QnmrIntegralData> integralDatas) {
		if (integralDatas == null || integralDatas.isEmpty()) {
			return;
		}
		IntegralList integralList = new IntegralList();
		for (QnmrIntegralData integralData : integralDatas) {
			integralList.addIntegral(integralData);
		}
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		if (id == null) {
			NmrDPLog.proLogger().error("No active workspace.");
			return;
		}
		try {
			WnmrOut wnmrOut = new WnmrOut();
			wnmrOut.writeIntegralListInNmrFile(new File(id.filePath), id.treePath+"/quantify/"+"integrals", integralList, false);
		} catch (HDFException e) {
			NmrDPLog.proLogger().error("Save QnmrIntegralList error. "+e.getMessage());
		}
		
	}
	
	
	/**
	 * Reads the string matrix at quantify/report and parses each row into a ReportParam. A missing
	 * data set, a missing path or an HDF read error returns an empty list.
	 */
	public static List<ReportParam> loadQnmrReportFromNmrFile(){
		List<ReportParam> reportList = new ArrayList<ReportParam>();
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		if (id == null) {
			NmrDPLog.proLogger().error("No active workspace.");
			return reportList;
		}
		WnmrIn wnmrIn = new WnmrIn();
		if (!wnmrIn.exists(new File(id.filePath), id.treePath + "/quantify/" + "report")) {
			NmrDPLog.proLogger().debug("No path of /quantify/report");
			return reportList;
		}
		String[][] data = null;
		try {
			data = wnmrIn.readStrMatrix(new File(id.filePath), id.treePath+"/quantify/"+"report", "", false);
			reportList = CalculateUtils.StringArrayToReportList(data);
			return reportList;
		} catch (HDFException e) {
			NmrDPLog.proLogger().error("read QnmrReport error. " + e.getMessage());
			return reportList;
		}
	}
	
	
	/**
	 * Stores the reports as one string matrix at quantify/report, one row per report. Empty input
	 * writes nothing, and an HDF error is only logged.
	 */
	public static void saveQnmrReportToNmrFile(List<ReportParam> reportList){
		if (reportList == null || reportList.isEmpty()) {
			return;
		}
		String[][] data = CalculateUtils.reportListToStringArray(reportList);
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		if (id == null) {
			NmrDPLog.proLogger().error("No active workspace.");
			return;
		}
		WnmrOut wnmrOut = new WnmrOut();
		try {
			wnmrOut.writeStrMatrix(new File(id.filePath), id.treePath + "/quantify/" + "report", data, "", false);
		} catch (HDFException e) {
			NmrDPLog.proLogger().error("Save QnmrReport error. "+e.getMessage());
		}
	}
}
