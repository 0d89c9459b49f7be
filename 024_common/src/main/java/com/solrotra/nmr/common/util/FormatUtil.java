package com.solrotra.nmr.common.util;

import java.text.DecimalFormat;

/**
 * Number-to-text formatting for parameter fields.
 */
public class FormatUtil {
	/**
	 * Exactly afterDecimal fraction digits, no grouping: 1234.5 with 2 gives "1234.50".
	 */
	public static String doubleToString(double dou, int afterDecimal) {
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(afterDecimal);
		df.setMinimumFractionDigits(afterDecimal);
		df.setGroupingUsed(false);
		return df.format(dou);
	}

	/**
	 * sour with precision decimals and a leading zero ("#0.00" for 2); precision 0 rounds to a
	 * whole number. NaN is returned as "NaN".
	 */
	public static String getStrForNDecimal(double sour, int precision) {
		if (Double.isNaN(sour)) {
			return Double.toString(sour);
		}
		if (precision == 0) {
			return String.valueOf(Math.round(sour));
		}
		StringBuilder sb = new StringBuilder("#0.");
		for (int i = 0; i < precision; i++) {
			sb.append("0");
		}
		return new DecimalFormat(sb.toString()).format(sour);
	}
}
