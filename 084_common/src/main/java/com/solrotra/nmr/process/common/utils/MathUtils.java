/*
 * Numeric helpers for logarithms, scientific and fixed-decimal text, exponent finding,
 * power-of-two sizing and simple statistics over float arrays. All methods are static and
 * independent of each other. The formatting methods build a new DecimalFormat on each call, so
 * they use the default locale's symbols.
 */
package com.solrotra.nmr.process.common.utils;

import java.text.DecimalFormat;

public class MathUtils {

	/**
	 * Digits after the dot set the fraction digits, and zeros after E set the minimum exponent
	 * width, so "0.00E00" formats 1234 as "1.23E03".
	 */
	public static final String DECIMAL_PATTERN_01 = "0E0";
	public static final String DECIMAL_PATTERN_11 = "0.0E0";
	public static final String DECIMAL_PATTERN_21 = "0.00E0";
	public static final String DECIMAL_PATTERN_22 = "0.00E00";
	public static final String DECIMAL_PATTERN_42 = "0.0000E00";

	public static double log(double value, double base) {
		if (base == 0) {
			throw new IllegalArgumentException("base must not be zero.");
		}
		return (Math.log(value) / Math.log(base));
	}

	public static int log2(int n) {
		double dou = log(n, 2);
		// Rounds up, so 1000 gives 10 because log2(1000) is about 9.97.
		return (int) Math.ceil(dou);
	}

	public static String getENotation(double source, String pattern) {

		DecimalFormat df = new DecimalFormat(pattern);
		return df.format(source);

	}

	public static String toENotation(double source, int length, String pattern) {
		String s = String.valueOf(source);
		String result;
		// The plain string is kept when it is short enough. 12345.678 prints as "12345.678" (9
		// characters), so with length 6 and "0.00E0" it becomes "1.23E4".
		if (s.length() > length) {
			result = getENotation(source, pattern);
		} else {
			result = String.valueOf(source);
		}
		return result;
	}

	public static int getE(float source) {
		int exp = 0;
		if (Double.compare(source, 0) < 0) {
			source = -1 * source;
		} else if (Double.compare(source, 0) == 0) {
			return 0;
		}
		// Multiplies values below 1 and divides values of 10 or more by ten, counting each step,
		// until the value is near 1 to 10: 0.05 gives -2, 250 gives 2, and a negative sign is
		// dropped first.
		while ((double) 1 - source > 0.000001) {
			source = source * 10;
			exp--;
		}
		while (Double.compare(source, 10) >= 0) {
			source = source / 10;
			exp++;
		}

		return exp;
	}

	/**
	 * 保留指定位数的小数 Deprecated
	 * 
	 * @param sour
	 * @param deciPlace
	 * @return
	 */
	@Deprecated
	public static float keepNDecimal(final float sour, int deciPlace) {
		// Rounds by formatting with "#0." plus deciPlace zeros and parsing the text back, e.g.
		// 3.14159f with 2 gives 3.14f.
		StringBuffer sb = new StringBuffer("#0.");
		for (int i = 0; i < deciPlace; i++) {
			sb.append("0");
		}
		DecimalFormat df = new DecimalFormat(sb.toString());
		String s = df.format(sour);
		return Float.valueOf(s);
	}

	public static String getStrForNDecimal(final float sour, int deciPlace) {

		// NaN is returned as its plain string form
		if (Float.isNaN(sour)) {
			return Float.toString(sour);
		}
		// Zero places bypasses DecimalFormat and rounds half up to a whole number, so 2.5f gives
		// "3"; otherwise 3.14159f with 2 gives "3.14".
		if (deciPlace == 0) {
			return String.valueOf(Math.round(sour));
		}
		StringBuffer sb = new StringBuffer("#0.");
		for (int i = 0; i < deciPlace; i++) {
			sb.append("0");
		}
		DecimalFormat df = new DecimalFormat(sb.toString());
		return df.format(sour);
	}

	/**
	 * 获得float数据的当前精度 Deprecated
	 * 
	 * @param sour
	 * @return
	 */
	@Deprecated
	public static DecimalFormat getDecimalFormat(final float sour) {
		String str = String.valueOf(sour);
		// Counts the characters after the last dot of the float's string form, so 1.25f yields the
		// pattern "#0.00".
		int afterDeciCount = str.substring(str.lastIndexOf(".") + 1,
				str.length()).length();
		StringBuilder pattern = new StringBuilder("#0.");
		for (int i = 0; i < afterDeciCount; i++) {
			pattern.append("0");
		}
		return new DecimalFormat(pattern.toString());
	}

	/**
	 * 获取大于num的数组大小
	 * 
	 * @param num
	 * @return
	 */
	public static int getClosestZeroizeSize(int num) {
		// Rounds log2 to the nearest integer and adds one: 600 (log2 about 9.23) gives 1024, while
		// 1000 (about 9.97) gives 2048.
		int dou = (int) (Math.round(log(num, 2)) + 1);
		return (int) Math.pow(2, dou);
	}

	/**
	 * 浮点数取绝对值
	 * 
	 * @param sour
	 * @return
	 */
	public static float[] abs(float[] sour) {
		if (sour == null || sour.length == 0)
			throw new IllegalArgumentException("Source float array is null");
		// Changes the caller's array in place and returns that same array.
		for (int i = 0; i < sour.length; i++) {
			sour[i] = Math.abs(sour[i]);
		}
		return sour;
	}

	/**
	 * 向上取整
	 * 
	 * @param value
	 * @return
	 */
	public static int ceil(float value) {
		int intPart = Float.valueOf(value).intValue();
		// intValue truncates toward zero, so one is added only when a positive fraction was cut
		// off: 2.3 gives 3, -2.5 gives -2.
		if (intPart < value) {
			return ++intPart;
		}
		return intPart;
	}

	/**
	 * 获取数组最大值
	 * 
	 * @param data
	 * @return
	 */
	public static float max(float[] data) {
		if (data == null || data.length == 0)
			return 0;
		float max = -Float.MAX_VALUE;
		for (float d : data) {
			max = max < d ? d : max;
		}
		return max;
	}

	/**
	 * 获取数组的最大值和最小值
	 * 
	 * @param data
	 * @return float[]{max,min}
	 */
	public static float[] maxMin(float[] data) {
		// Returns null for null or empty input, otherwise {max, min} in that order.
		if (data == null || data.length == 0)
			return null;
		float max = -Float.MAX_VALUE;
		float min = Float.MAX_VALUE;
		for (float d : data) {
			max = max < d ? d : max;
			min = min > d ? d : min;
		}
		return new float[] { max, min };
	}

	public static int getMultiple(double sour, int num) {
		int res = 1;
		// Truncates the quotient toward zero on both sides: 7 by 3 gives 2, -7 by 3 gives -2.
		if (sour < 0) {
			res = (int) Math.ceil(sour / (double) num);
		} else {
			res = (int) Math.floor(sour / (double) num);
		}
		return res;
	}

	public static float[] subtract(float[] minuend, float[] subtractor) {
		if (minuend.length != subtractor.length) {
			throw new IllegalArgumentException(
					"operand's length is not equal.");
		}
		float[] res = new float[subtractor.length];
		for (int i = 0; i < minuend.length; i++) {
			res[i] = minuend[i] - subtractor[i];
		}
		return res;
	}

	public static float average(float[] data) {
		// Float.MAX_VALUE marks an empty array instead of a division by zero.
		if (data.length == 0)
			return Float.MAX_VALUE;
		float sum = 0;
		for (float d : data) {
			sum += d;
		}
		return sum / data.length;
	}

	public static float calculateSTD(float[] data) {
		if (data.length == 0)
			return Float.MAX_VALUE;
		float sum = 0;
		float avg = average(data);
		for (float d : data) {
			sum += (d - avg) * (d - avg);
		}
		// Uses the sample form with n - 1; a one-element array divides zero by zero and returns
		// NaN.
		return (float) Math.sqrt(sum / (data.length - 1));
	}

	public static int doubleToInteger(double d) {
		// The tiny offset lets a value just under a whole number floor to it: 2.9999999995 gives 3
		// instead of 2.
		return (int) Math.floor(d + 0.000000001);
	}
}
