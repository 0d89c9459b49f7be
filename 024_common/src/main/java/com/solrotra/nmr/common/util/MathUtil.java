/*
 * Numeric helpers. They format a float to a fixed number of decimals, round a double through
 * BigDecimal, and tidy decimal strings that end in long runs of 9s or 0s. They also test whether a
 * value lies in an interval with a 1e-9 tolerance at each end, and build an MD5 digest as
 * lowercase hex. The methods are independent and keep no state apart from the hex digit table.
 */
package com.solrotra.nmr.common.util;

import com.solrotra.nmr.common.system.NmrLog4j;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

public class MathUtil {
	/**
	 * Lowercase hex digits indexed 0 to 15, looked up by byteToArrayString for each half of a
	 * byte.
	 */
	private static final String strDigits[] = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d",
			"e", "f" };

	/**
	 * 保留小数位数
	 * 
	 * @param sour
	 * @param precision
	 * @return
	 */
	public static String getStrForNDecimal(float sour, int precision) {
		// NaN returns "NaN", and precision 0 rounds with Math.round, so 2.5f gives "3". Otherwise
		// the pattern is "#0." plus one zero per decimal place. Precision 2 gives "#0.00", and
		// 3.14159f formats as "3.14" under DecimalFormat's default half-even rounding.
		if (Float.isNaN(sour)) {
			return Float.toString(sour);
		}
		if (precision == 0) {
			return String.valueOf(Math.round(sour));
		}
		StringBuffer sb = new StringBuffer("#0.");
		for (int i = 0; i < precision; i++) {
			sb.append("0");
		}
		DecimalFormat df = new DecimalFormat(sb.toString());
		return df.format(sour);
	}

	/**
	 * 保留小数位数
	 * 
	 * @param d
	 * @param scale
	 * @param precision 舍入模式
	 * @return
	 */
	public static double getDigitsDouble(double d, int scale, int precision) {
		// new BigDecimal(double) keeps the exact binary value of d, and precision is a BigDecimal
		// rounding-mode constant such as BigDecimal.ROUND_HALF_UP.
		BigDecimal b = new BigDecimal(d);
		b = b.setScale(scale, precision);
		return b.doubleValue();
	}

	/**
	 * 默认舍入模式 ROUND_HALF_DOWN
	 * 
	 * @param d
	 * @param scale
	 * @return
	 */
	public static double getDigitsDouble(double d, int scale) {
		BigDecimal b = new BigDecimal(d);
		// Both inputs here are exact binary midpoints. With half-down rounding, 2.5 at scale 0
		// gives 2.0, and 1.25 at scale 1 gives 1.2.
		b = b.setScale(scale, BigDecimal.ROUND_HALF_DOWN);
		return b.doubleValue();
	}

	/**
	 * 修正小数末尾连续的9或0 eg:输入29.999999999x 得到30 x表示无限个9 输入28.9999999999x8
	 * 得到29
	 * 
	 * @param value
	 * @return
	 */
	public static String DoubleFromLittle(String value) {
		String exp1 = "[-]*[0-9]+[.][0-9]+[9][9][9][9]*";
		String exp2 = "[-]*[0-9]+[.][0-9]+[9][9][9][9]*[0-8]*";

		/**
		 * 正则化表达式 以[-]*开始 表示中括号内元素出现零次或多次 [0-9]+ 表示数字出现一次或多次
		 * [.] 表示点符号出现一次 [0-9]+ 表示数字出现一次或多次 [9][9][9][9]*表示9至少连续出现3次
		 */

		if (value.matches(exp2)) {
			String value_tmp;
			while (true) {
				value_tmp = value.substring(value.length() - 1, value.length());
				if (!value_tmp.equals("9")) {
					value = value.substring(0, value.length() - 1);
				} else {
					break;
				}
			}
		}

		// java语句中符号\表示转义 不需要在输入字符串前加\
		if (value.matches(exp1)) {
			// Second step: if every fraction digit is 9, the fraction is dropped and the integer
			// moves one away from zero, so "28.999999999" gives "29" and "-28.9999" gives "-29".
			// Otherwise the last digit that is not 9 is raised by one and the rest is cut, so
			// "1.2999" gives "1.3".
			int pos = value.indexOf(".");

			boolean flag = true;
			for (int i = pos + 1; i < value.length(); i++) {
				if (!value.substring(i, i + 1).equals("9")) {
					flag = false;
					break;
				}
			}

			if (flag) {
				value = value.substring(0, pos);
				int ivalue = Integer.valueOf(value);
				if (value.startsWith("-")) {
					ivalue--;
				} else {
					ivalue++;
				}
				value = String.valueOf(ivalue);
			} else {
				for (int i = value.length() - 1; i >= pos + 1; i--) {
					String num = value.substring(i, i + 1);
					int iNum = Integer.valueOf(num);
					if (iNum != 9) {
						iNum++;
						String newValue = String.valueOf(iNum);
						value = value.substring(0, i) + newValue;
						break;
					}
				}
			}
		}

		String exp3 = "[-]*[0-9]+[.][0-9]*[0][0][0][0][0][0]*";
		String exp4 = "[-]*[0-9]+[.][0-9]*[0][0][0][0][0][0][0]*[0-8]*";
		// Third step: after at least six 0s, trailing digits 0 to 8 are cut. Then a run of at
		// least five trailing 0s is trimmed along with a bare point. "1.2000000007" becomes
		// "1.200000000" and then "1.2", and "2.000000" becomes "2".
		if (value.matches(exp4)) {
			String value_tmp;
			while (true) {
				value_tmp = value.substring(value.length() - 1, value.length());
				if (!value_tmp.equals("0")) {
					value = value.substring(0, value.length() - 1);
				} else {
					break;
				}
			}
		}
		if (value.matches(exp3)) {
			String value_tmp;
			while (true) {
				value_tmp = value.substring(value.length() - 1, value.length());
				if (value_tmp.equals("0")) {
					value = value.substring(0, value.length() - 1);
				} else {
					break;
				}
			}
			if (value.endsWith(".")) {
				value = value.substring(0, value.length() - 1);
			}
		}
		return value;
	}

	public static final int DOUBLE_NONE = 1;// 都不包括
	public static final int DOUBLE_LEFT = 2;// 左包括
	public static final int DOUBLE_RIGHT = 3;// 右包括
	public static final int DOUBLE_LEFTANDRIGHT = 4;// 都包括

	/**
	 * Type chooses the endpoints: DOUBLE_LEFT includes min, DOUBLE_RIGHT includes max,
	 * DOUBLE_LEFTANDRIGHT includes both, and DOUBLE_NONE includes neither; any type outside 1 to 4
	 * gives false.
	 */
	public static boolean contains(double value, double min, double max, int type) {
		NmrLog4j.log().info("value = " + value + " min = " + min + " max = " + max);
		if (type <= 0 || type > 4) {
			NmrLog4j.log().error("cntains type error! type = " + type);
			return false;
		}
		// A value within 1e-9 of an endpoint counts as that endpoint. contains(1.0000000001, 1, 2,
		// DOUBLE_NONE) is false, but true with DOUBLE_LEFT. min is checked first, so it decides
		// when both endpoints are that close.
		double subofMin = Math.abs(value - min);
		double subofMax = Math.abs(value - max);
		double s = 0.000000001d;
		if (subofMin < s) {
			if ((type == DOUBLE_LEFT) || (type == DOUBLE_LEFTANDRIGHT)) {
				NmrLog4j.log().info("cntains true");
				return true;
			} else if ((type == DOUBLE_RIGHT) || (type == DOUBLE_NONE)) {
				NmrLog4j.log().info("cntains false");
				return false;
			}

		} else if (subofMax < s) {
			if ((type == DOUBLE_RIGHT) || (type == DOUBLE_LEFTANDRIGHT)) {
				NmrLog4j.log().info("cntains true");
				return true;
			} else if ((type == DOUBLE_LEFT) || (type == DOUBLE_NONE)) {
				NmrLog4j.log().info("cntains false");
				return false;
			}
		} else {
			// Away from both endpoints the test is strictly between min and max.
			boolean res = ((value > min) && (value < max));
			NmrLog4j.log().info("cntains " + res);
			return res;
		}
		NmrLog4j.log().info("cntains end false");
		return false;
	}

	/**
	 * 产生MD5 摘要码
	 * 
	 * @param strObj
	 *            作MD5 的字符串对像
	 * @return String 摘要码，不空时正常
	 */
	public static String getMD5Code(String strObj) {
		// The digest is taken over strObj.getBytes() in the platform default charset and returned
		// as 32 lowercase hex characters; if MD5 is unavailable, the input text itself is
		// returned.
		String resultString = null;// 最外层的声明
		try {
			resultString = new String(strObj);
			MessageDigest md = MessageDigest.getInstance("MD5");
			resultString = byteToString(md.digest(strObj.getBytes()));
		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		}
		return resultString;

	}

	/**
	 * 转换字节数组为16进制字串
	 * 
	 * @param bByte
	 *            字节数组
	 * @return 16进制字串
	 */
	private static String byteToString(byte[] bByte) {
		StringBuffer sBuffer = new StringBuffer();
		for (int i = 0; i < bByte.length; i++) {
			sBuffer.append(byteToArrayString(bByte[i]));
		}
		return sBuffer.toString();
	}

	private static String byteToArrayString(byte bByte) {
		int iRet = bByte;
		// Bytes are signed, so negatives are shifted into 0 to 255 first. Byte -86 becomes 170,
		// splits into 10 and 10, and gives "aa".
		if (iRet < 0) {
			iRet += 256;
		}
		int iD1 = iRet / 16;
		int iD2 = iRet % 16;
		return strDigits[iD1] + strDigits[iD2];
	}

}
