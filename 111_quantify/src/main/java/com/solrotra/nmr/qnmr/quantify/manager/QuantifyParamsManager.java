/*
 * Keeps the quantify settings the module shares in one lazily created instance: the first
 * getInstance call loads the mole map and the CCF library from disk through IOUtil, and later
 * calls return the same object. Getters hand out the held collections themselves and setters only
 * swap references, so nothing in this class writes changes back to disk.
 */
package com.solrotra.nmr.qnmr.quantify.manager;

import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.qnmr.quantify.entity.CCFParam;
import com.solrotra.nmr.qnmr.quantify.utils.IOUtil;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class QuantifyParamsManager {
	private static Logger logger = LoggerFactory.getLogger(QuantifyParamsManager.class);
	private static QuantifyParamsManager instance = null;

	/**
	 * Mole map <br>
	 * <Key, Value><br>
	 * Name of Sample, MW of Sample 
	 */
	private Map<String,String> moleMap;
	
	/**
	 * CCF param library<br>
	 */
	private List<CCFParam> ccfparamList;
	private boolean showMethodAgain;
	private int reportMethod;
	
	/**
	 * Synchronized so that concurrent first calls cannot build two instances and load the files
	 * twice.
	 */
	public static synchronized QuantifyParamsManager getInstance() {
		if (instance == null) {
			instance = new QuantifyParamsManager();
		}
		return instance;
	}

	private QuantifyParamsManager() {
		moleMap = IOUtil.loadMoleConfigFile();
		ccfparamList = IOUtil.readCCFParamList();
		showMethodAgain = true;
		// CalculateUtils.generateInternalReports treats 8 as the all-weighed assay method, and any
		// other value, this default included, as relative percentages.
		reportMethod = 7;
	}

	public Map<String, String> getMoleMap() {
		return moleMap;
	}

	public void setMoleMap(Map<String, String> moleMap) {
		this.moleMap = moleMap;
	}

	public List<CCFParam> getCcfparamList() {
		return ccfparamList;
	}

	public void setCcfparamList(List<CCFParam> ccfparamList) {
		this.ccfparamList = ccfparamList;
	}

	public boolean isShowMethodAgain() {
		return showMethodAgain;
	}

	public void setShowMethodAgain(boolean showMethodAgain) {
		this.showMethodAgain = showMethodAgain;
	}

	public int getReportMethod() {
		return reportMethod;
	}

	public void setReportMethod(int reportMethod) {
		this.reportMethod = reportMethod;
	}
	
}
