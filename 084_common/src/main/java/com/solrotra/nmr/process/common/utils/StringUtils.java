package com.solrotra.nmr.process.common.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	/**
	 * 判断字符串是否是数字（整数或小数）
	 * @param str 字符串
	 * @return 是否是数字
	 */
	public static boolean isNumeric(String str) {
	     
		// Accepts an optional leading minus only. "+1", ".5", "1." and "1e3" are rejected, and ""
		// gives false. A null str throws NullPointerException.
		String regEx = "^-?[0-9]+$";//包含正负的正则表达式的数字
	    String decimalEx ="^-?[0-9]+\\.{1}[0-9]+$";
	    
	    Pattern pat = Pattern.compile(regEx);
	    Matcher mat = pat.matcher(str);
	    // Without MULTILINE, $ also matches before a final line terminator, so "12\n" counts as
	    // numeric.
	    if(mat.find()) {
	      return true;
	    }
	    
	    pat=Pattern.compile(decimalEx);
	    mat=pat.matcher(str);
	    if(mat.find()) {
	      return true;
	    }
	    
	    return false;
	}

	/**
	 * 判断字符串是否包含某个字段
	 * @param sourStr 源字符串
	 * @param str 想判断的字符串
	 * @return 是否包含
	 */
	public static boolean isContains(String sourStr, String str) {
		// An empty str always gives true. Either argument being null throws NullPointerException.
		return sourStr.toUpperCase().contains(str.toUpperCase());
	}
	/**
	 * 字符串转化为double数组
	 * @param input 逗号分隔的字符串
	 * @return double数组，输入为null时返回null
	 */
	public static double[] getStringToArrayDouble(String input) {
		if(input==null)
			return null;
		// split drops trailing empty fields, so "," yields an empty array and the method returns
		// null.
		String[] vs = input.split(",");
		if(vs.length<=0)
			return null;
		double[] res = new double[vs.length];
		// Blank fields stay 0.0, so "1,,3" gives [1.0, 0.0, 3.0]. A non-number field throws
		// NumberFormatException.
		for(int i=0;i<vs.length;i++)
			if(vs[i]!=null && !vs[i].trim().equals("")) 
				res[i] = Double.parseDouble(vs[i].trim());
		return res;
	}
	/**
	 * 把形如 1H转换 为 H1
	 * @param sour 源字符串
	 * @return 转换后的字符串，不符合数字加字母格式时原样返回
	 */
	public static String changeCharaterNum(String sour) {
		String regEx = "([0-9]+)([a-zA-Z]+)";//数字加字母
		
		// The whole string must match, so "13C" becomes "C13" while "1H2" is returned unchanged.
		if(sour.matches(regEx)) {
			Pattern pat = Pattern.compile(regEx);
		    Matcher mat = pat.matcher(sour);
		    if(mat.find()) {
		    	String num = mat.group(1);
		    	String word = mat.group(2);
		    	return word + num;
		    }
		}

		return sour;
	}
	
	/**
	 * 字符串首字母大写
	 * @param inStr 源字符串
	 * @return 处理后的字符串
	 */
	public static String firstCharUp(String inStr){
		String outStr = null;
		
		if (inStr != null) {
			// The empty string comes back as "".
			if (inStr.length() <= 1) {
				outStr = inStr.toUpperCase();
			} else {
				outStr = inStr.substring(0, 1).toUpperCase() + inStr.substring(1);
			}
		}
		
		return outStr;
	}
	
	/**
	 * 替换字符串内容
	 * @param inputStr 输入字符串
	 * @param replacement 替换字符串
	 * @param startIndex 开始索引位置
	 * @param endIndex 结束索引位置
	 * @return 处理后的字符串
	 */
	public static String replace(String inputStr, String replacement, int startIndex, int endIndex) {
		// Replaces the half-open range [startIndex, endIndex), so ("abcdef","X",1,3) gives
		// "aXdef". Equal indices insert, and out-of-range indices return the input unchanged.
		if (((startIndex>=0) && (startIndex<=endIndex) && (endIndex<=inputStr.length()))) {
			String before = inputStr.substring(0, startIndex);
			String after = inputStr.substring(endIndex, inputStr.length());
			return before + replacement + after;
		}
		
		return inputStr;
	}
}
