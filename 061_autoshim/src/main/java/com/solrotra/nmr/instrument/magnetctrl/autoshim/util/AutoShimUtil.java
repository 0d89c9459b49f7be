/*
 * Builds a search request from a shim coil group wrapper, and rescales underscore-separated step
 * lists by a factor of 16.
 */
package com.solrotra.nmr.instrument.magnetctrl.autoshim.util;

import com.solrotra.nmr.consolecomm.params.SearchShimParam;
import com.solrotra.nmr.instrument.magnetctrl.autoshim.view.tableview.ShimCoilGroupWrapper;
import com.solrotra.nmr.logging.LoggerFactory;

import org.slf4j.Logger;

public class AutoShimUtil {
	private static Logger logger = LoggerFactory.getLogger(AutoShimUtil.class);
	
	/**
	 * Only coils, shim type and evaluate type are set on the new SearchShimParam.
	 */
	public static SearchShimParam getSearchShimParam(ShimCoilGroupWrapper wrapper) {
		SearchShimParam searchShimParam = new SearchShimParam();
		
		searchShimParam.shimCoils = wrapper.getShimCoils();
		searchShimParam.shimType = wrapper.getShimType();
		searchShimParam.evaluateType = wrapper.getEvaluateType();
		
		return searchShimParam;
	}
	
	public static String calShimStep(String steps, boolean isMult) {
		StringBuffer sBuffer = new StringBuffer();
		if (steps.isEmpty()) {
			logger.error("steps is empty!");
			return "";
		}
		// Each piece is parsed as an int, so a non-numeric piece throws NumberFormatException. For
		// example, "32_50" gives "512_800" when multiplying, and "2_3" when dividing, because
		// integer division drops the remainder.
		String[] stepArr = steps.split("_");
		for (int i = 0; i < stepArr.length; i++) {
			int newStep = 0;
			String step = stepArr[i];
			if (isMult) {
				newStep = Integer.parseInt(step) * 16;
			} else {
				newStep = Integer.parseInt(step) / 16;
			}
			// The last value gets no trailing "_", so the output keeps the input's format.
			if (i == stepArr.length -1)
				sBuffer.append(newStep);
			else 
				sBuffer.append(newStep + "_");
		}
		
		return sBuffer.toString();
	}
}
