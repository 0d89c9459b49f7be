package com.solrotra.nmr.instrument.smartshim.pref;

import com.solrotra.nmr.logging.LoggerFactory;

import java.util.LinkedList;

import org.slf4j.Logger;

/**
 * Converts the persisted smart shim preference strings (groups separated by spaces, e.g.
 * "z1 z1_z2 z1_x1_y1") into the forms the view and the manager use.
 */
public class SmartShimPrefUtil {
	private static final Logger log = LoggerFactory.getLogger(SmartShimPrefUtil.class);

	/**
	 * Splits on runs of spaces. Null or empty input is logged and returns null.
	 */
	public static String[] persist2ModelStr(String str) {
		if (str == null || str.length() == 0) {
			log.error("the parameter is null.");
			return null;
		}
		return str.split("[ ]+");
	}

	/**
	 * The persisted string as a list of groups; null for null or empty input.
	 */
	public static LinkedList<String> changeStringToList(String str) {
		String[] strArray = persist2ModelStr(str);
		if (strArray == null) {
			return null;
		}
		LinkedList<String> list = new LinkedList<String>();
		for (String s : strArray) {
			list.add(s);
		}
		return list;
	}
}
