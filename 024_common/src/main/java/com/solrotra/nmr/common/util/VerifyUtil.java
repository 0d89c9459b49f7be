/*
 * Checks file names against forbidden characters, checks email addresses with JavaMail, and builds
 * an OSGi service property dictionary keyed by moduleName.
 */
package com.solrotra.nmr.common.util;

import java.util.Dictionary;
import java.util.Hashtable;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public class VerifyUtil {

	/**
	 * 校验文件名称是否合法
	 * @return
	 */
	public static boolean verifyFileName(String fileName) {
		// Plain substring checks against RegExp.windows_filenames; the first forbidden character
		// found rejects the name.
		for (String reg : RegExp.windows_filenames) {
			if (fileName.contains(reg)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 校验邮箱
	 * @param email
	 * @return
	 */
	public static boolean isEmailValid(String email) {
        if (email == null || email.trim().isEmpty()) { 
            return false; 
        }
        
		try {
			InternetAddress address = new InternetAddress(email);
			// Throws AddressException for a malformed address, which maps to false.
			address.validate();
			return true;
		} catch (AddressException e) {
			return false;
		}
	}
	
	public static Dictionary<String, String> getSyncServiceFilter(String moduleName) {
		Dictionary<String, String> properties = new Hashtable<>();
		properties.put("moduleName", moduleName);
		return properties;
	}
}
