/*
 * Checks phone number text in a loose international mode or a strict mainland-mobile mode. Text
 * containing any letter is rejected, every character other than digits and "+" is removed, and the
 * rest must match the chosen pattern in full. main prints both results for a few sample numbers.
 */
package com.solrotra.nmr.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneValidator {
	 /**
     * 宽松模式正则表达式（支持国际化和多种格式）
     */
    private static final String LOOSE_REGEX = 
        "^\\+?\\d{1,3}[-\\s]?(\\$\\d{1,4}\\$|\\d{1,4})[-\\s]?\\d{3,4}[-\\s]?\\d{4}$";
    /**
     * Strict mode needs exactly 11 digits, starting with 1 and then 3 to 9. So "+86
     * 139-1234-5678", reduced to "+8613912345678", fails because of the leading "+" and country
     * code.
     */
    private static final String STRICT_CN_MOBILE_REGEX = "^1[3-9]\\d{9}$";
    /**
     * 校验电话号码合法性
     * @param phoneNumber 输入的电话号码
     * @param strict 是否严格校验中国大陆手机号
     * @return 校验结果
     */
    public static boolean validatePhoneNumber(String phoneNumber, boolean strict) {
        if (phoneNumber == null || phoneNumber.trim().isEmpty()) {
            return false;
        }
        
        // 含字母的号码判为非法
        if (phoneNumber.matches("(?s).*[A-Za-z].*")) {
            return false;
        }
        
        // 预处理：移除所有非数字和+号字符
        String processed = phoneNumber.replaceAll("[^+\\d]", "");
        
        // 选择验证模式
        Pattern pattern = strict ? 
            Pattern.compile(STRICT_CN_MOBILE_REGEX) : 
            Pattern.compile(LOOSE_REGEX);
            
        Matcher matcher = pattern.matcher(processed);
        return matcher.matches();
    }

    /**
     * 快速校验（宽松模式）
     */
    public static boolean validatePhoneNumber(String phoneNumber) {
        return validatePhoneNumber(phoneNumber, false);
    }

    // 测试用例
    public static void main(String[] args) {
        String[] testNumbers = {
            "+86 139-1234-5678",    // 带格式的中国大陆
            "(021)1234-5678",        // 带括号的上海座机
            "1-800-ALICE",           // 含字母（应判为非法）
            "13812345678",           // 严格模式合法
            "1234567890"             // 纯数字（宽松模式合法，严格模式非法）
        };

        for (String num : testNumbers) {
            boolean looseValid = validatePhoneNumber(num);
            boolean strictValid = validatePhoneNumber(num, true);
            System.out.printf("号码: %-20s → 宽松模式: %-5b | 严格模式: %-5b%n", 
                num, looseValid, strictValid);
        }
    }
}
