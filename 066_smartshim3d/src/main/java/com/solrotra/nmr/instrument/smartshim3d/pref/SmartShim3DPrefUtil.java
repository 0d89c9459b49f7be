/*
 * Converts preference values between the stored form, a single string whose items are separated by
 * spaces, and the arrays and lists the page edits. A separate joiner uses "_" for the per-coil
 * values inside one item. The space-based converters log an error and return null for null or
 * empty input, while the "_" joiner returns an empty string for null.
 */
package com.solrotra.nmr.instrument.smartshim3d.pref;

import com.solrotra.nmr.logging.LoggerFactory;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;

public class SmartShim3DPrefUtil {
	private static final Logger log = LoggerFactory.getLogger(SmartShim3DPrefUtil.class);

	/**
	 * Splits on runs of spaces, so "A_B  C" gives {A_B, C}; a leading space yields an empty first
	 * element.
	 */
	public static String[] persist2ModelStr(String str) {
		if (str == null || (str != null) && str.length() == 0 ) {
			log.error("the parameter is null.");
			return null;
		}
		return str.split("[ ]+");
	}

	/**
	 * Joins with single spaces and no trailing separator; {A, B} gives "A B".
	 */
	public static String model2PersistStr(String[] strArray) {
		if (strArray == null || strArray.length == 0) {
			log.error("the parameter is null.");
			return null;
		}

		StringBuffer outputStringBuffer = new StringBuffer();
		for (int i = 0; i < strArray.length; i++) {
			outputStringBuffer.append(strArray[i]);
			if (i != strArray.length - 1) {
				outputStringBuffer.append(" ");
			}
		}
		return outputStringBuffer.toString();
	}

	public static String changeListToString(List<String> list) {
		if (list == null || (list != null && list.size() == 0)) {
			log.error("the parameter is null.");
			return null;
		}

		StringBuffer outputStringBuffer = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			outputStringBuffer.append(list.get(i));
			if (i != list.size() - 1) {
				outputStringBuffer.append(" ");
			}
		}
		return outputStringBuffer.toString();

	}

	/**
	 * Builds a fresh LinkedList from persist2ModelStr, and returns null when the stored string is
	 * null or empty.
	 */
	public static LinkedList<String>  changeStringToList(String str) {
		String[] strArray = persist2ModelStr(str);
		if (strArray != null) {
			LinkedList<String> list = new LinkedList<String>();
			for (int i = 0; i < strArray.length; i++) {
				list.add(i, strArray[i]);
			}
			return list;
		}
		return null;
	}

	/**
	 * Joins with "_", so {3, 5} gives "3_5"; null gives "" rather than null.
	 */
	public static String changeStrArrayToString(String[] strArray) {
		if (strArray != null) {
			StringBuffer outputStringBuffer = new StringBuffer();
			for (int i = 0; i < strArray.length; i++) {
				outputStringBuffer.append(strArray[i]);
				if (i != strArray.length - 1) {
					outputStringBuffer.append("_");
				}
			}
			return outputStringBuffer.toString();
		}
		log.error("the parameter is null.");
		return "";
	}
}
