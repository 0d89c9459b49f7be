/*
 * Keeps the automation user's details as mutable static strings shared by the whole process. Each
 * starts empty except dataEncryption, which starts as "0".
 */
package com.solrotra.nmr.common.system;

public class AutomationUser {
	public static String userId = "";
	public static String username = "";
	public static String password = "";
	public static String nmrfilePasswd = "";// nmr文件解密密码
	public static String dataEncryption = "0";
	public static String userGroupId = "";
	public static String userGroupName = "";
	public static String phoneNum = "";
	public static String dataDir = "";
	public static String roleId = "";
}
