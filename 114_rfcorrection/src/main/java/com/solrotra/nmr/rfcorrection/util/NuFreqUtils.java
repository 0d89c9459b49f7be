/*
 * Maps each nucleus name reported by NMRUtil.getNucFromSystem to the frequency
 * NMRUtil.getNuclearFrq computes from it and the current solvent and lock frequency held by
 * NMRGlobal. It returns null when the nucleus list or the solvent is null. The lock frequency is
 * passed on unchecked. A repeated nucleus name keeps the last frequency computed for it.
 */
package com.solrotra.nmr.rfcorrection.util;

import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.consolecomm.util.NMRUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

public class NuFreqUtils {
	private static Logger logger = LoggerFactory.getLogger(NuFreqUtils.class);

	public static Map<String, Double> getNuFreqMap() {
		String[] nucFromSystem = null;
		String solvent = null;
		Double lockFreq = null;
		Map<String, Double> nuclearFrqMap = null;
		Double frq = null;

		nucFromSystem = NMRUtil.getNucFromSystem();
		if (nucFromSystem == null) {
			logger.info("nucFromSystem is null");
			return null;
		}
		solvent = NMRGlobal.getInstance().getSolvent();
		if (solvent == null) {
			logger.info("solvent is null");
			return null;
		}
		lockFreq = NMRGlobal.getInstance().getLockFreq();
		nuclearFrqMap = new HashMap<String, Double>();
		for (int i = 0; i < nucFromSystem.length; i++) {
			frq = NMRUtil.getNuclearFrq(nucFromSystem[i], solvent, lockFreq);
			nuclearFrqMap.put(nucFromSystem[i], frq);
		}
		return nuclearFrqMap;
	}

}
