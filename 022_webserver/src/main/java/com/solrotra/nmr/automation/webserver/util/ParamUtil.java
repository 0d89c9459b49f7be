package com.solrotra.nmr.automation.webserver.util;

/**
 * Reads the values the experiment pages post. A checkbox is posted only when it is checked, and
 * the page's checkboxes carry their own name as value (see HtmlUtil).
 */
public class ParamUtil {

	public static boolean isChecked(String value) {
		return value != null && !value.isEmpty();
	}

	public static boolean isChecked(String value, String name) {
		return name.equals(value);
	}

	/**
	 * A slot number is an integer; an experiment code (32 hex digits) is not.
	 */
	public static boolean isInteger(String value) {
		try {
			Integer.parseInt(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
