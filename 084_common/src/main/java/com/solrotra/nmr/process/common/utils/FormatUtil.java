/*
 * Formats doubles as text, either with a fixed number of decimals or with a caller-supplied
 * DecimalFormat pattern.
 */
package com.solrotra.nmr.process.common.utils;

import java.text.DecimalFormat;

public class FormatUtil {
	public static String doubleToString(Double dou, int afterDecimal) {

		DecimalFormat del_T = new DecimalFormat();
		del_T.setMaximumFractionDigits(afterDecimal);
		del_T.setMinimumFractionDigits(afterDecimal);
		// Without grouping, 1234.5 with 2 decimals gives "1234.50" rather than "1,234.50" in an
		// English locale.
		del_T.setGroupingUsed(false);
		String str = del_T.format(dou);

		return str;
	}
	public static String doubleToString(Double dou, String format) {

		DecimalFormat del_T = new DecimalFormat(format);

		String str = del_T.format(dou);

		return str;
	}

}
